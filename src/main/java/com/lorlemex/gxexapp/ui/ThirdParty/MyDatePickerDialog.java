package com.lorlemex.gxexapp.ui.ThirdParty;

/**
 * 选年月的日期对话框
 */
public class MyDatePickerDialog {
}
