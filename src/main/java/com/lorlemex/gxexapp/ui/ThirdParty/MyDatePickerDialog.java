package com.lorlemex.gxexapp.ui.ThirdParty;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选年月的日期对话框
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
    }
}
