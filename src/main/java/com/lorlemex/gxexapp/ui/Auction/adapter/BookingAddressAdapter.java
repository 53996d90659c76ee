/*
 * Lists booking addresses, each row nesting a ListView of that address's booking times driven by a
 * new BookingTimeAdapter. A tap on a time runs from the time adapter's listener to this adapter,
 * which implements the time adapter's callback, and on to the BookingAdapterCallBack given at
 * construction, carrying both the address index and the time index. A map icon shows only for
 * addresses with nonzero coordinates and a name, and opens AMapActivity with those values.
 */
package com.lorlemex.gxexapp.ui.Auction.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.BookingAddresses;
import com.lorlemex.gxexapp.ui.Auction.AMapActivity;
import com.lorlemex.gxexapp.utils.Utils;

import java.util.ArrayList;

/**
 * 预约地址适配器
 */
public class BookingAddressAdapter extends BaseAdapter implements BookingTimeAdapter.BookingTimeAdapterCallBack {

    private LayoutInflater Inflater;
    private Context mContext;
    private ArrayList<BookingAddresses> mList; //预约地址集合
    /**
     * Overwritten on every getView with the address being bound; it does not track a selection.
     */
    private BookingAddresses mBookingAddresses;
    /**
     * Final receiver of time taps; this adapter only relays them.
     */
    private BookingAdapterCallBack mBookingAdapterCallBack;
    public BookingAddressAdapter(Context mContext, ArrayList<BookingAddresses> mList, BookingAdapterCallBack mBookingAdapterCallBack) {
        this.mContext = mContext;
        this.mList = mList;
        this.mBookingAdapterCallBack=mBookingAdapterCallBack;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    //预约时间地址回调
    @Override
    public void bookingAdapterClickCallBack(int addressPosition, int position) {
        // Passes both indexes on unchanged; a tap on the third time under the second address
        // arrives as (1, 2).
        mBookingAdapterCallBack.bookingAdapterClickCallBack(addressPosition,position);
    }

    //预约时间地址回调接口
    public interface BookingAdapterCallBack{
        void bookingAdapterClickCallBack(int addressPosition,int position);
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
        return i;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHold viewHold = null;
        View view = convertView;
        if (view == null) {
            viewHold = new ViewHold();
            view = Inflater.inflate(R.layout.booking_address_item, null);
            viewHold.bookingAddressMap = view.findViewById(R.id.bookingAddressMap);
            viewHold.bookingAddressTitle = view.findViewById(R.id.bookingAddressTitle);
            viewHold.bookingTimeList = view.findViewById(R.id.bookingTimeList);
            view.setTag(viewHold);
        } else
            viewHold = (ViewHold) view.getTag();
        mBookingAddresses=mList.get(position);
        viewHold.bookingAddressTitle.setText(mBookingAddresses.name);
        // The boxed coordinates must be non-null before they are compared with 0; a zero latitude
        // or longitude, or a null name, hides the map icon.
        if(mList.get(position).latitude!=null&&mList.get(position).latitude!=0&&mList.get(position).longitude!=null&&mList.get(position).longitude!=0&&mList.get(position).name!=null){
            viewHold.bookingAddressMap.setVisibility(View.VISIBLE);
        }else{
            viewHold.bookingAddressMap.setVisibility(View.GONE);
        }

        // Set even when the icon is hidden, and reads the address from the list at click time
        // using the captured position.
        viewHold.bookingAddressMap.setOnClickListener(new View.OnClickListener() {//进入预约点地图
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(BaseApplication.getContext(), AMapActivity.class)//调用地图界面将预约地址
                .putExtra("latitude",mList.get(position).latitude)//地址纬度
                .putExtra("longitude",mList.get(position).longitude)//地址经度
                .putExtra("address",mList.get(position).name)//地址名称
                        .putExtra("type",1)
                );


            }
        });
        // A new time adapter is created on every bind and told this row's position, so its taps
        // report the right address index and this adapter as the relay.
        viewHold.bookingTimeList.setAdapter(new BookingTimeAdapter(mContext, mList.get(position).bookingTimes,this,position));//设置预约时间适配器
        // Called after setAdapter so the helper works from this address's time rows.
        Utils.setListViewHeightBasedOnChildren(viewHold.bookingTimeList);
        return view;
    }

    class ViewHold {
        private ImageView bookingAddressMap;//显示地图
        private TextView bookingAddressTitle;//预约地址
        private ListView bookingTimeList;//预约时间列表
    }
}
