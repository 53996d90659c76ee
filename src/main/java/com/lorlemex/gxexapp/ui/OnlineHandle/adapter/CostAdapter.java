/*
 * Lists the cost lines of an application, one row per entry in the entity's certItemRoutes. Each
 * row shows the item's certName and its fee prefixed with a yuan sign. The count, the items and
 * the row text are all read from the live list, so the row count always matches that list at the
 * time it is read.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.CertRequestCertItemEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;

public class CostAdapter extends BaseAdapter {
    private Context mContext;
    private OnlineHandleEntity mOnlineHandleEntity;
    private LayoutInflater Inflater;
    /**
     * This field is reused to hold the entry for the row currently being bound. It carries no
     * state between calls.
     */
    private CertRequestCertItemEntity certRequestCertItemEntity;

    public CostAdapter(Context mContext, OnlineHandleEntity mOnlineHandleEntity) {
        this.mOnlineHandleEntity = mOnlineHandleEntity;
        this.mContext = mContext;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mOnlineHandleEntity.certItemRoutes.size();
    }

    @Override
    public Object getItem(int position) {
        return mOnlineHandleEntity.certItemRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            // The row is inflated without a parent, and the holder is stored in the view's tag so
            // recycled views skip the lookups.
            convertView = Inflater.inflate(R.layout.item_cost, null);

            viewHold.costItemTotal = (TextView) convertView.findViewById(R.id.costItemTotal);
            viewHold.notarizationName = (TextView) convertView.findViewById(R.id.notarizationName);

            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        certRequestCertItemEntity = mOnlineHandleEntity.certItemRoutes.get(position);
        viewHold.notarizationName.setText(certRequestCertItemEntity.certName);
        // The fee is rendered by its own toString, so a fee printing as 120.5 shows "￥ 120.5", and
        // a null fee throws here.
        viewHold.costItemTotal.setText("￥ "+certRequestCertItemEntity.fee.toString());


        return convertView;

    }

    class ViewHold {
        private TextView costItemTotal;
        private TextView notarizationName;
    }
}
