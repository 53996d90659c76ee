/*
 * Feeds a ListView with one row per supervision plan from the list passed to the constructor. The
 * list is kept by reference, so the owner changes it and then calls notifyDataSetChanged. getView
 * inflates a row only once and caches its six TextViews in a ViewHole stored as the view's tag.
 * Recycled rows reuse that holder and have only their text rewritten.
 */
package com.lorlemex.gxexapp.ui.MyFinRegulatory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.MyFinRequlatoryEntity;

import java.util.ArrayList;

/**
 * 我的资金监管列表，一行一个监管计划。
 */
public class MyFinRequlatoryAdapter extends BaseAdapter {
    private LayoutInflater Inflater;
    private ArrayList<MyFinRequlatoryEntity> mList;

    public MyFinRequlatoryAdapter(Context context, ArrayList<MyFinRequlatoryEntity> datalist) {
        mList = datalist;
        Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHole viewHole;
        if (convertView == null) {
            viewHole = new ViewHole();
            convertView = Inflater.inflate(R.layout.item_my_fin_requlatory, parent, false);
            viewHole.finCertName = convertView.findViewById(R.id.finCertName);
            viewHole.finCreateDate = convertView.findViewById(R.id.finCreateDate);
            viewHole.finPerson = convertView.findViewById(R.id.finPerson);
            viewHole.finAmount = convertView.findViewById(R.id.finAmount);
            viewHole.finReason = convertView.findViewById(R.id.finReason);
            viewHole.finUndertaker = convertView.findViewById(R.id.finUndertaker);
            convertView.setTag(viewHole);
        } else {
            viewHole = (ViewHole) convertView.getTag();
        }
        // Every TextView is rewritten on each bind, so a recycled row never keeps text from the
        // item it showed before.
        MyFinRequlatoryEntity entity = mList.get(position);
        viewHole.finCertName.setText(entity.certName);
        viewHole.finCreateDate.setText(entity.createDate);
        viewHole.finPerson.setText("监管人:" + entity.personName + "  " + entity.personIdcardNo);
        // Values are joined by string concatenation, so a null field appears as the text "null",
        // e.g. "已入账:null" when incomeAmount is missing.
        viewHole.finAmount.setText("监管金额:" + entity.transferAmount + "  已入账:" + entity.incomeAmount + "  余额:" + entity.balance);
        viewHole.finReason.setText("监管原因:" + entity.reason);
        viewHole.finUndertaker.setText("承办人:" + entity.lkup_undertaker);
        return convertView;
    }

    /**
     * Per-row view cache kept in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHole {
        TextView finCertName, finCreateDate, finPerson, finAmount, finReason, finUndertaker;
    }
}
