/*
 * Binds a list of AddressEntity records to item_address rows, each showing the name, phone, a
 * joined address line and a badge for the default address. Rows are recycled through a ViewHole
 * kept in each view's tag, so getView inflates a row only when no old one is handed in. Taps on
 * the row body or its edit area are not handled here; both go to the AddressListAdapterCallBack
 * given at construction, with the row position and a source string.
 */
package com.lorlemex.gxexapp.ui.UserCenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.AddressEntity;

import java.util.List;

/**
 * 地址列表; 用户选择或编辑地址
 */
public class AddressListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list object itself is kept, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    private List<AddressEntity> mList;
    private LayoutInflater Inflater;
    /**
     * Scratch slot for the entry being bound; getView overwrites it on every call and nothing else
     * reads it.
     */
    private AddressEntity addressEntity;
    private AddressListAdapterCallBack mAddressListAdapterCallBack;

    public AddressListAdapter(Context mContext, List<AddressEntity> mList, AddressListAdapterCallBack mAddressListAdapterCallBack) {
        this.mContext = mContext;
        this.mList = mList;
        this.mAddressListAdapterCallBack = mAddressListAdapterCallBack;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHole viewHole = null;
        // A null view means no recycled row is available, so one is inflated and its child views
        // are cached in a ViewHole tag; later binds of that row skip findViewById.
        if (view == null) {
            viewHole = new ViewHole();
            view = Inflater.inflate(R.layout.item_address, null);
            viewHole.addressChilkItem = (LinearLayout) view.findViewById(R.id.addressChilkItem);
            viewHole.item_address_name = (TextView) view.findViewById(R.id.item_address_name);
            viewHole.item_address_default = (TextView) view.findViewById(R.id.item_address_default);
            viewHole.item_address_phoneNumber = (TextView) view.findViewById(R.id.item_address_phoneNumber);
            viewHole.item_address_address = (TextView) view.findViewById(R.id.item_address_address);
            viewHole.item_address_edit = (LinearLayout) view.findViewById(R.id.item_address_edit);


            view.setTag(viewHole);
        } else {
            viewHole = (ViewHole) view.getTag();
        }
        addressEntity = mList.get(position);
        viewHole.item_address_name.setText(addressEntity.name);
        //是否默认地址
        if (addressEntity.ifDefaultAddress) {
            viewHole.item_address_default.setVisibility(View.VISIBLE);
        } else {
            viewHole.item_address_default.setVisibility(View.GONE);
        }

        //点击条目
        viewHole.addressChilkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners are set again on every bind because a recycled row must report
                // its current position, not the one it was first built for.
                mAddressListAdapterCallBack.addressListAdapterCallBack(view, position, "ChilkItem");
            }
        });
        //编辑
        viewHole.item_address_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddressListAdapterCallBack.addressListAdapterCallBack(view, position, "edit");
            }
        });
        viewHole.item_address_phoneNumber.setText(addressEntity.phone);
        // The parts are joined with no separator: province A, city B, county C and detail D give
        // ABCD, and a null part shows as the text null.
        viewHole.item_address_address.setText(addressEntity.province + addressEntity.city + addressEntity.county + addressEntity.detailAddress);

        return view;
    }

    class ViewHole {
        private LinearLayout addressChilkItem;
        private LinearLayout item_address_edit;
        private TextView item_address_name;
        private TextView item_address_default;
        private TextView item_address_phoneNumber;
        private TextView item_address_address;
    }

    /**
     * Implemented by the screen that owns the list; both kinds of row tap arrive through this one
     * method, so the receiver must branch on the source string and look up the entry by position.
     */
    public interface AddressListAdapterCallBack {
        /**
         * @param view
         * @param position
         * @param Source   "ChilkItem": 点击条目
         *                 "edit": 编辑
         */
        void addressListAdapterCallBack(View view, int position, String Source);
    }
}
