/*
 * Lists the booking times of one address: each row shows the time and one of two icons chosen by
 * the entry's pick flag, and a tap reports the fixed address index plus the row's position through
 * BookingTimeAdapterCallBack. The tap handler does not change pick itself, so the receiver must
 * update the data and refresh the list for a new selection to show.
 */
package com.lorlemex.gxexapp.ui.Auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.BookingTimes;

import java.util.ArrayList;

/**
 * 预约时间适配器
 */
public class BookingTimeAdapter extends BaseAdapter  {

    /**
     * Fixed at construction to the owning address row and sent with every tap.
     */
    private int addressPosition;//地址位置
    private LayoutInflater Inflater;
    private Context mContext;
    private ArrayList<BookingTimes> mList;//预约时间集合
    /**
     * Holds the entry last bound in getView; it is not a selection.
     */
    private BookingTimes mBookingTimes;
    private BookingTimeAdapterCallBack mBookingTimeAdapterCallBack;
    public BookingTimeAdapter(Context mContext, ArrayList<BookingTimes> mList, BookingTimeAdapterCallBack bookingTimeAdapterCallBack, int position) {
        this.addressPosition=position;
        this.mContext = mContext;
        this.mList = mList;
        this.mBookingTimeAdapterCallBack=bookingTimeAdapterCallBack;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface BookingTimeAdapterCallBack{
        void bookingAdapterClickCallBack(int addressPosition,int timePosition);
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
            view = Inflater.inflate(R.layout.booking_time_item, null);
            viewHold.bookingConfirm = view.findViewById(R.id.bookingConfirm);
            viewHold.bookingConfirmFalse = view.findViewById(R.id.bookingConfirmFalse);
            viewHold.bookingTime = view.findViewById(R.id.bookingTime);
            viewHold.bookingTimeLayout = view.findViewById(R.id.bookingTimeLayout);
            view.setTag(viewHold);
        } else
            viewHold = (ViewHold) view.getTag();
        mBookingTimes=mList.get(position);
        // bookingTime needs at least 16 characters: characters 0 to 9 and 11 to 15 are kept with
        // three spaces between them, dropping the character at index 10, so a value shaped like
        // "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd   HH:mm".
        viewHold.bookingTime.setText(mBookingTimes.bookingTime.substring(0,10)+"   "+mBookingTimes.bookingTime.substring(11,16));//设置具体预约时间
        // pick true hides bookingConfirm and shows bookingConfirmFalse, and false does the
        // reverse; both are set on every bind because rows are recycled.
        if(mBookingTimes.pick){//设置预约时间是否选中
            viewHold.bookingConfirm.setVisibility(View.GONE);
            viewHold.bookingConfirmFalse.setVisibility(View.VISIBLE);
        }else{
            viewHold.bookingConfirm.setVisibility(View.VISIBLE);
            viewHold.bookingConfirmFalse.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind, so the recycled row reports the position it
        // shows now.
        viewHold.bookingTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the indexes; the receiver decides what changes.
                mBookingTimeAdapterCallBack.bookingAdapterClickCallBack(addressPosition,position);
            }
        });
        return view;
    }

    class ViewHold {
        private TextView bookingTime;//预约时间
        private ImageView bookingConfirm;//预约位置图标
        private ImageView bookingConfirmFalse;//已选位置图标
        private LinearLayout bookingTimeLayout;//预约位置布局
    }
}
