/*
 * Shows a single-choice dialog listing the entry names of one named dictionary. Callers fill a
 * DictionaryPickerBuilder, call build, then popup. popup asks DictionaryManager for the dictionary
 * and builds the dialog inside the callback, so nothing appears until the data arrives. Tapping a
 * row hands the matching DictionaryData to the builder's IPickItem and closes the dialog.
 */
package com.lorlemex.gxexapp.utils.gaia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorlemex.gxexapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典选择器的客户端封装
 */
public final class DictionaryPicker {
    private final DictionaryPickerBuilder builder;

    private DictionaryPicker(DictionaryPickerBuilder builder){
        this.builder = builder;
    }

    public void popup(){
        // One-slot array so the anonymous callback can store the loaded entries; a captured local
        // must be effectively final and cannot be reassigned.
        final Dictionary.DictionaryData[][] datas = new Dictionary.DictionaryData[1][0];

        DictionaryManager.getInstance().getDictionary(this.builder.dictionaryName, new DictionaryManager.Callback() {
            @Override
            public void dictionaryGot(Dictionary dictionary) {
                datas[0] = dictionary.toArray();
                List<String> list = new ArrayList<String>();
                // The names come from the same array that the click handler indexes, so row i
                // always maps to datas[0][i].
                for(Dictionary.DictionaryData data : datas[0])
                    list.add(data.name);
                // This local shadows the field, so the picker's settings are read through
                // DictionaryPicker.this.builder.
                AlertDialog.Builder builder = new AlertDialog.Builder(DictionaryPicker.this.builder.context);
                if(!StringUtils.isNullOrEmpty(DictionaryPicker.this.builder.title))
                    builder.setTitle(DictionaryPicker.this.builder.title);
                // Passing -1 opens the dialog with no row checked.
                builder.setSingleChoiceItems(list.toArray(new String[0]), -1, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Without an IPickItem, a tap only moves the check mark and the dialog
                        // stays open.
                        if(DictionaryPicker.this.builder.pickItem != null){
                            DictionaryPicker.this.builder.pickItem.onPickup(datas[0][i]);
                            dialogInterface.dismiss();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    public interface IPickItem {
        void onPickup(Dictionary.DictionaryData data);
    }

    /**
     * Each setter returns the builder for chaining; context must be set before popup because
     * AlertDialog.Builder needs it.
     */
    public static class DictionaryPickerBuilder {
        private Context context;
        private String dictionaryName;
        private String title;
        private boolean filerable = true;
        private IPickItem pickItem;

        public DictionaryPickerBuilder setContext(Context context){
            this.context = context;
            return this;
        }

        public DictionaryPickerBuilder setDictionaryName(String dictionaryName){
            this.dictionaryName = dictionaryName;
            return this;
        }

        /**
         * 显示选择对话框时是否可以过滤选项，默认：true。
         * @param value 值。
         */
        public DictionaryPickerBuilder setFilterable(boolean value){
            this.filerable = value;
            return this;
        }

        public DictionaryPickerBuilder setPickItem(IPickItem pickItem){
            this.pickItem = pickItem;
            return this;
        }

        public DictionaryPickerBuilder setTitle(String title){
            this.title = title;
            return this;
        }

        public DictionaryPicker build(){
            return new DictionaryPicker(this);
        }
    }
}
