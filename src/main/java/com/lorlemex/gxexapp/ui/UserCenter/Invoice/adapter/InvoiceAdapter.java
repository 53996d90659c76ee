/*
 * Adapts a list of InvoiceEntity rows for a list widget, inflating item_user_invoice only for new
 * views and caching its TextViews in a ViewHole tag. The type given to the constructor selects the
 * mode: -1 renders every row by its state, while 0, 1 or 2 fill a row only when its state string
 * equals that number. Each row's look and apply buttons report a tap to the caller's clickListener
 * with the row position and a tag string.
 */
package com.lorlemex.gxexapp.ui.UserCenter.Invoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.InvoiceEntity;

import java.util.ArrayList;

public class InvoiceAdapter extends BaseAdapter {

    private clickListener mClickListener;
    private Context mContext;
    private LayoutInflater Inflater;
    private ArrayList<InvoiceEntity> mList;
    /**
     * Holds the row being bound by the most recent getView call and is overwritten on each call.
     */
    private InvoiceEntity mInvoiceEntity;
    /**
     * Display mode: -1 shows all states, and 0, 1 or 2 restrict binding to rows with that state.
     */
    private int type;

    public InvoiceAdapter(Context mContext, ArrayList<InvoiceEntity> mList, int type, clickListener mClickListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.type = type;
        this.mClickListener = mClickListener;
        Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position itself serves as the id, so an id follows the slot in the list rather than
        // the entity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHole hole = null;
        View temp = convertView;

        // Only a new view is inflated and has its children looked up; a recycled view gets its
        // holder back from the tag.
        if (temp == null) {
            hole = new ViewHole();

            temp = Inflater.inflate(R.layout.item_user_invoice, null);
            hole.invoiceTime = (TextView) temp.findViewById(R.id.invoiceTime);
            hole.invoiceState = (TextView) temp.findViewById(R.id.invoiceState);
            hole.invoiceTitle = (TextView) temp.findViewById(R.id.invoiceTitle);
            hole.invoicePrice = (TextView) temp.findViewById(R.id.invoicePrice);
            hole.canInvoicePirce = (TextView) temp.findViewById(R.id.canInvoicePirce);
            hole.lookInvoice = (TextView) temp.findViewById(R.id.lookInvoice);
            hole.incoiceApply = (TextView) temp.findViewById(R.id.incoiceApply);
            temp.setTag(hole);
        } else {
            hole = (ViewHole) temp.getTag();
        }
        mInvoiceEntity = mList.get(position);
        // In show-all mode the state picks the label and buttons: "0" shows apply only, "1" hides
        // both, and "2" shows look only.
        if (-1 == type) {
            if ("0".equals(mInvoiceEntity.state)){
                hole.invoiceState.setText("可申请");
                hole.incoiceApply.setVisibility(View.VISIBLE);
                hole.lookInvoice.setVisibility(View.GONE);
            }

            if ("1".equals(mInvoiceEntity.state)){
                hole.invoiceState.setText("申请中");
                hole.incoiceApply.setVisibility(View.GONE);
                hole.lookInvoice.setVisibility(View.GONE);
            }

            if ("2".equals(mInvoiceEntity.state)){
                hole.invoiceState.setText("已开票");
                hole.lookInvoice.setVisibility(View.VISIBLE);
                hole.incoiceApply.setVisibility(View.GONE);
            }

            // Keeps the first 16 characters of the timestamp, so stamp must be at least that long
            // or substring throws.
            hole.invoiceTime.setText(mInvoiceEntity.stamp.substring(0,16));
            hole.invoiceTitle.setText(mInvoiceEntity.bizName);
            // The amount string is shown as received, after a yuan sign.
            hole.invoicePrice.setText("￥" + mInvoiceEntity.amount);
        }

        // In the filtered modes a row is written only when its state matches type; for example,
        // type 1 with state "1" shows the in-progress label with both buttons hidden.
        if (type == 0) {
            if ("0".equals(mInvoiceEntity.state)) {
                hole.invoiceState.setText("可申请");
                hole.incoiceApply.setVisibility(View.VISIBLE);
                hole.lookInvoice.setVisibility(View.GONE);

                hole.invoiceTime.setText(mInvoiceEntity.stamp.substring(0,16));
                hole.invoiceTitle.setText(mInvoiceEntity.bizName);
                hole.invoicePrice.setText("￥" + mInvoiceEntity.amount);
            }
        }

        if (1 == type) {
            if ("1".equals(mInvoiceEntity.state)){
                hole.invoiceState.setText("申请中");
                hole.incoiceApply.setVisibility(View.GONE);
                hole.lookInvoice.setVisibility(View.GONE);

                hole.invoiceTime.setText(mInvoiceEntity.stamp.substring(0,16));
                hole.invoiceTitle.setText(mInvoiceEntity.bizName);
                hole.invoicePrice.setText("￥" + mInvoiceEntity.amount);
            }
        }

        if (2 == type) {
            if ("2".equals(mInvoiceEntity.state)){
                hole.invoiceState.setText("已开票");
                hole.lookInvoice.setVisibility(View.VISIBLE);
                hole.incoiceApply.setVisibility(View.GONE);

                hole.invoiceTime.setText(mInvoiceEntity.stamp.substring(0,16));
                hole.invoiceTitle.setText(mInvoiceEntity.bizName);
                hole.invoicePrice.setText("￥" + mInvoiceEntity.amount);
            }
        }


        // The listeners are replaced on every bind, so a recycled view reports the position it is
        // bound to now, not the one it was created for.
        hole.lookInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.click(v,position,"look");

            }
        });

        hole.incoiceApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.click(v,position,"apply");
            }
        });
        return temp;
    }

    /**
     * Caches a row's TextViews on the row view so getView skips findViewById for recycled rows.
     */
    class ViewHole {
        private TextView invoiceTime,             //交易时间
                invoiceState,            //交易状态
                invoiceTitle,            //订单名称
                invoicePrice,            //发票金额
                canInvoicePirce;         //可开票金额

        private TextView lookInvoice,             //查看发票
                incoiceApply;

    }

    /**
     * The tag is "look" for the view-invoice button and "apply" for the apply button, and position
     * indexes the adapter's list.
     */
    public interface clickListener{
        public void click(View v,int position,String tag);
    }
}
