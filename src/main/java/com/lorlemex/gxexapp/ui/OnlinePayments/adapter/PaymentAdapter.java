/*
 * Binds PaymentEntity rows into item_payment views, each with a title, a price and a yes/no tick
 * image taken from the entity's click flag. Tapping the tick flips that entity's flag, swaps the
 * image at once and reports the position and new state to the callback. The callback may change
 * other rows and refresh the list. Row widgets are cached in a ViewHole kept as the view's tag.
 */
package com.lorlemex.gxexapp.ui.OnlinePayments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.PaymentEntity;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {
    private List<PaymentEntity> mList;
    private Context mContext;
    private LayoutInflater Inflater;
    private PaymentEntity mPaymentEntity;
    private PaymentAdapterCallback mPaymentAdapterCallback;
    /**
     * checked mirrors the flag of the most recently tapped row and is used only to pass that value
     * to the callback.
     */
    private boolean checked = false;

    public PaymentAdapter(Context mContext, List<PaymentEntity> mList, PaymentAdapterCallback mAdapterCallback) {
        this.mContext = mContext;
        this.mList = mList;
        this.mPaymentAdapterCallback = mAdapterCallback;
        this.Inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface PaymentAdapterCallback {
        void click(View v, int i,boolean ifClick);
    }

    @Override
    public int getCount() {
        return  mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHole VH = null;

        if (convertView == null){
            VH = new  ViewHole();
            convertView = Inflater.inflate(R.layout.item_payment, null);

            VH.IvPay = (ImageView) convertView.findViewById(R.id.IvPay);

            VH.TVPayInfo = (TextView) convertView.findViewById(R.id.TVPayInfo);

            VH.TVPayTitle = (TextView) convertView.findViewById(R.id.TVPayTitle);

            VH.TVPayPrice = (TextView) convertView.findViewById(R.id.TVPayPrice);

            convertView.setTag(VH);
        }else {
            VH =(ViewHole)convertView.getTag();
        }

        mPaymentEntity = mList.get(position);

        VH.TVPayTitle.setText(mPaymentEntity.requestBiz);

        VH.TVPayPrice.setText("￥"+mPaymentEntity.amount);

        // The info text is cleared on every bind so a recycled row never shows leftover text.
        VH.TVPayInfo.setText("");

        // The image follows the entity rather than the view, so a recycled row shows the tick
        // state of the row now bound to it.
        if (mPaymentEntity.click){
            VH.IvPay.setImageResource(R.drawable.yes);
        }else {
            VH.IvPay.setImageResource(R.drawable.no);
        }

        // A final copy lets the listener change this row's image directly, without waiting for a
        // refresh.
        final ViewHole finalViewHole = VH;
        VH.IvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // toggle the entity of this row, not the last one bound
                PaymentEntity clicked = mList.get(position);
                // For example, tapping an unticked row sets click to true, shows "yes" and calls
                // back with true; tapping it again sets click to false, shows "no" and calls back
                // with false.
                if (!clicked.click){
                    clicked.click = true;
                    checked = clicked.click;
                    finalViewHole.IvPay.setImageResource(R.drawable.yes);
                    mPaymentAdapterCallback.click(v,position,checked);
                }else {
                    clicked.click = false;
                    checked = clicked.click;
                    finalViewHole.IvPay.setImageResource(R.drawable.no);
                    mPaymentAdapterCallback.click(v,position,checked);
                }
            }
        });

        return convertView;
    }

    class ViewHole{
        private ImageView IvPay;
        private TextView TVPayInfo,TVPayTitle,TVPayPrice;
    }

}
