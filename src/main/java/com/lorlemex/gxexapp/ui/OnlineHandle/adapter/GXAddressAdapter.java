/*
 * Lists selectable addresses, each with its name, its key and one of two status icons chosen by
 * the entity's pick flag. The list is read directly from the ArrayList passed in, so changes made
 * to it show up once the list is redrawn.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.GXAddressEntity;

import java.util.ArrayList;

public class GXAddressAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GXAddressEntity> mList;
    /**
     * This is scratch storage for the row being bound. It is overwritten on each getView call.
     */
    private GXAddressEntity mGXAddressEntity;
    private LayoutInflater Inflater;

    public GXAddressAdapter(Context mContext, ArrayList<GXAddressEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            // The holder keeps the four view lookups so that recycled rows reuse them.
            convertView = Inflater.inflate(R.layout.gx_address, null);

            viewHold.GXAddress = (TextView) convertView.findViewById(R.id.GXAddress);
            viewHold.gxAddressConfirm = (ImageView) convertView.findViewById(R.id.gxAddressConfirm);
            viewHold.gxAddressConfirmFalse = (ImageView) convertView.findViewById(R.id.gxAddressConfirmFalse);
            viewHold.GXkey=(TextView)convertView.findViewById(R.id.GXkey);

            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        mGXAddressEntity = mList.get(position);

        // When pick is false, gxAddressConfirm is shown and gxAddressConfirmFalse is hidden. When
        // pick is true, the reverse holds. Both visibilities are set on every bind because a
        // recycled row keeps whatever it showed last.
        if (!mGXAddressEntity.pick){
            viewHold.gxAddressConfirm.setVisibility(View.VISIBLE);
            viewHold.gxAddressConfirmFalse.setVisibility(View.GONE);
        }else {
            viewHold.gxAddressConfirm.setVisibility(View.GONE);
            viewHold.gxAddressConfirmFalse.setVisibility(View.VISIBLE);
        }
        viewHold.GXAddress.setText(mGXAddressEntity.name);
        // The key goes into a separate text view next to the address name.
        viewHold.GXkey.setText(mGXAddressEntity.key);

        return convertView;

    }

    class ViewHold {
        private TextView GXAddress,GXkey;
        private ImageView gxAddressConfirm,gxAddressConfirmFalse;
    }
}
