/*
 * Binds a list of InquiryEntity bookings to rows of an AdapterView, shaping each row by a tab type
 * fixed at construction and by the entity's bizSource and bookingState strings. getView inflates
 * or reuses a row through the ViewHole holder, resets the two action views, then fills the texts:
 * entities with bizSource "2" show booking time and place, all others show accept time and
 * handler. Every bind also sets three click listeners: the progress view opens WebViewActivity on
 * a progress page for the row's id, and the complaint and check-in views pass the tap to the
 * IBookingAdapterCallback given at construction. The adapter keeps the caller's list reference, so
 * count and rows follow that list.
 */
package com.lorlemex.gxexapp.ui.Inquiry.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.InquiryEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import java.util.List;

/**
 * Row adapter whose layout per row depends on two inputs at once: the tab type held for the
 * adapter's lifetime and the fields of the entity at that position.
 */
public class MyBookingAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Overwritten at the start of each getView with the entity being bound, so it only means
     * anything during that call; the click listeners read mList.get(position) at tap time instead
     * of this field.
     */
    private InquiryEntity mInquiryEntity;
    /**
     * Held by reference, not copied; the caller's later changes show up once the list is redrawn,
     * and it must not be null because getCount reads its size.
     */
    private List<InquiryEntity> mList;

    /**
     * Tab selector read in getView: 1 binds every state, 2 only state "0", 3 only state "1", 4
     * states "2" and "3"; any other value skips all text binding and leaves only the visibility
     * reset and the listeners.
     */
    private int type;
    /**
     * Receives taps on the complaint and check-in views; it is called without a null check, so it
     * must be set whenever those views can be tapped.
     */
    private IBookingAdapterCallback mIBookingAdapterCallback;

    /**
     * Host-side handlers for a row's action views; the position argument is the adapter position
     * that was bound, and key is a fixed string telling which view fired.
     */
    public interface IBookingAdapterCallback {
        /**
         * Called by the complaint view with key "BookingComplaint".
         */
        void myBookingClick(View v, int position, String key);

        /**
         * Called by the check-in view with key "myBookingCheckIn".
         */
        void myBookingCheckIn(View v, int position, String key);
    }

    public MyBookingAdapter(Context mContext, List<InquiryEntity> mList,
                            int type, IBookingAdapterCallback mIBookingAdapterCallback) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.type = type;
        this.mIBookingAdapterCallback = mIBookingAdapterCallback;
    }

    @Override
    public int getCount() {
        // Row count is simply the list length, so an empty list yields no rows and getView is
        // never reached.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHole viewHole = null;
        // A null convertView means no row can be reused: inflate a fresh one and cache its child
        // views in a ViewHole tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            viewHole = new ViewHole();
            // Inflated with a null parent, so the root layout's own layout_ attributes are not
            // applied; the AdapterView gives the row default parameters instead.
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_mybooking_inquiry, null);
            viewHole.userName = (TextView) view.findViewById(R.id.userName);
            viewHole.item_myBookingProcess_title = (TextView) view
                    .findViewById(R.id.item_myBookingProcess_title);
            viewHole.myBookingProcess = (TextView) view
                    .findViewById(R.id.myBookingProcess);
            viewHole.BookingNo = (TextView) view.findViewById(R.id.BookingNo);
            viewHole.BookingHandleName = (TextView) view
                    .findViewById(R.id.BookingHandleName);
            viewHole.bookingTime = (TextView) view
                    .findViewById(R.id.bookingTime);
            viewHole.TVmyBookingCheckIn = (TextView) view
                    .findViewById(R.id.TVmyBookingCheckIn);
            viewHole.myBookingProgressInquiry = (TextView) view
                    .findViewById(R.id.myBookingProgressInquiry);
            viewHole.TVmyBookingComplaint = (TextView) view
                    .findViewById(R.id.TVmyBookingComplaint);
            // The holder travels with the view; the reuse branch below depends on every inflated
            // row carrying this tag.
            view.setTag(viewHole);
        } else {
            view = convertView;
            viewHole = (ViewHole) view.getTag();
        }
        // Position must be in range for mList, which holds as long as getCount and the list agree
        // when the view is drawn.
        mInquiryEntity = mList.get(position);
        // A recycled row still shows the actions of the row it showed last; start from the
        // layout's own (no check-in, cancel shown) and let each state below change them.
        viewHole.TVmyBookingCheckIn.setVisibility(View.GONE);
        viewHole.TVmyBookingComplaint.setVisibility(View.VISIBLE);

        // Splits rows by source: "2" rows describe the appointment itself (booking time and
        // place), every other source describes handling (accept time and handler name).
        if ("2".equals(mInquiryEntity.bizSource)) {

            // The all tab is the only one that sets title, applicant and create time outside the
            // state checks, so they are filled for any state.
            if (1 == type) { // 1. 全部 ：
                // Booking time is shown as its first 10 characters, three spaces, then characters
                // 11 to 15, so index 10 is dropped; bookingTime needs at least 16 characters or
                // substring throws StringIndexOutOfBoundsException.
                if ("0".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("待受理");
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);

                }
                // Accepted bookings hide the complaint view and may show check-in instead.
                if ("1".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已受理");
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    // Check-in appears only when canSignIn is "1"; canSignIn is dereferenced
                    // directly, so it must not be null for accepted rows.
                    if (mInquiryEntity.canSignIn.equals("1")
                            && "2".equals(mInquiryEntity.bizSource)) {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.GONE);
                    }
                }
                // Rejected and cancelled rows hide the complaint view and leave check-in at its
                // reset value of GONE.
                if ("2".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已拒绝");
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);

                }
                if ("3".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已取消");
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                }
                viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                // Create time keeps only its first 10 characters, so createTime needs at least
                // that many or substring throws.
                viewHole.bookingTime.setText("申请时间:  "
                        + mInquiryEntity.createTime.substring(0, 10));
            } else if (2 == type) {// 2.待受理 ：
                if ("0".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("待受理");
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.bookingTime.setText("申请时间:  "
                            + mInquiryEntity.createTime.substring(0, 10));
                }

            } else if (3 == type) { // 3.已受理 ：
                // Accepted tab repeats the all-tab rule: complaint hidden, check-in decided by
                // canSignIn.
                if ("1".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已受理");
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.bookingTime.setText("申请时间:  "
                            + mInquiryEntity.createTime.substring(0, 10));

                    if (mInquiryEntity.canSignIn.equals("1")
                            && "2".equals(mInquiryEntity.bizSource)) {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.GONE);
                    }

                }
            } else if (4 == type) { // 4.已结束 ：
                // The ended tab covers both cancelled ("3") and rejected ("2"); neither shows an
                // action view.
                if ("3".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已取消");
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.bookingTime.setText("申请时间:  "
                            + mInquiryEntity.createTime.substring(0, 10));
                } else if ("2".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已拒绝");
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingHandleName.setText("预约时间:"
                            + mInquiryEntity.bookingTime.substring(0, 10)
                            + "   "
                            + mInquiryEntity.bookingTime.substring(11, 16));
                    viewHole.BookingNo.setText("预约地点:"
                            + mInquiryEntity.bookingAddress);
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.bookingTime
                            .setText("申请时间:  "
                                    + mInquiryEntity.createTime
                                    .substring(0, 10));
                }

            }

        } else {
            // Non-"2" sources show acceptTime cut to its first 16 characters and lkup_handleUser
            // in place of the booking time and address used above.
            if (1 == type) {
                if ("0".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("待受理");
                    // acceptTime must have at least 16 characters, even for bookings still
                    // pending, or substring throws.
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16)); // 受理时间
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    // Pending rows keep the complaint view visible; each later state hides it.
                    viewHole.TVmyBookingComplaint.setVisibility(View.VISIBLE);
                } else if ("1".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已受理");
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16));
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    if (mInquiryEntity.canSignIn.equals("1")
                            && "2".equals(mInquiryEntity.bizSource)) {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.GONE);
                    }
                } else if ("2".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已拒绝");
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16));
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);

                } else if ("3".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已取消");
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16));
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                }
                viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                viewHole.bookingTime
                        .setText("申请时间:  "
                                + mInquiryEntity.createTime.substring(0, 10));

            }

            else if (2 == type) {
                // Pending tab for handled sources: same fields as the all tab's pending case, with
                // title, applicant and create time set inside the state check.
                if ("0".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("待受理");
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16)); // 受理时间
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    viewHole.bookingTime
                            .setText("申请时间:  "
                                    + mInquiryEntity.createTime.substring(0, 10));
                    viewHole.TVmyBookingComplaint.setVisibility(View.VISIBLE);
                }

            } else if (3 == type) { // 已受理
                // Same accepted-state rules as the bizSource "2" branch, with handler fields in
                // place of booking fields.
                if ("1".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已受理");
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16));
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    viewHole.bookingTime
                            .setText("申请时间:  "
                                    + mInquiryEntity.createTime.substring(0, 10));

                    if (mInquiryEntity.canSignIn.equals("1")
                            && "2".equals(mInquiryEntity.bizSource)) {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        viewHole.TVmyBookingCheckIn.setVisibility(View.GONE);
                    }

                }

            } else if (4 == type) { // 已结束
                // Ended tab for handled sources; cancelled and rejected rows differ only in the
                // status label.
                if ("3".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已取消");
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16));
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    viewHole.bookingTime
                            .setText("申请时间:  "
                                    + mInquiryEntity.createTime.substring(0, 10));
                } else if ("2".equals(mInquiryEntity.bookingState)) {
                    viewHole.myBookingProcess.setText("已拒绝");
                    viewHole.TVmyBookingComplaint.setVisibility(View.GONE);
                    viewHole.item_myBookingProcess_title.setText(mInquiryEntity.title);
                    viewHole.BookingNo.setText("受理时间:"
                            + mInquiryEntity.acceptTime.substring(0, 16));
                    viewHole.userName.setText("申请人:" + mInquiryEntity.name);
                    viewHole.BookingHandleName.setText("受理人:"
                            + mInquiryEntity.lkup_handleUser);
                    viewHole.bookingTime
                            .setText("申请时间:  "
                                    + mInquiryEntity.createTime.substring(0, 10));
                }

            }
        }

        // Listeners are set again on every bind, replacing the previous row's, so each handler
        // captures the position being bound now.
        viewHole.myBookingProgressInquiry
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the progress page in WebViewActivity with a fixed title and button
                        // set to false; the id is read from the list at tap time, and the URL
                        // template with ${webroot} is passed through
                        // RequestCenter.replaceURLWithSession before it goes into the intent.
                        mContext.startActivity(new Intent(mContext,
                                WebViewActivity.class).putExtra("title", "预约进度查询")
                                .putExtra("button", false)
                                .putExtra("url", RequestCenter
                                        .replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=my_booking_progress_view&varId="
                                                + mList.get(position).id)));
                    }
                });
        // The complaint tap is only forwarded; what happens next is decided by the callback owner.
        viewHole.TVmyBookingComplaint
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mIBookingAdapterCallback.myBookingClick(v, position,
                                "BookingComplaint");
                    }
                });

        // Set even while the view is GONE, so the tap can reach the callback only after a state
        // above made it visible.
        viewHole.TVmyBookingCheckIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIBookingAdapterCallback.myBookingCheckIn(v, position,
                        "myBookingCheckIn");
            }
        });
        // The returned view is either the new inflated row or the reused convertView, both now
        // bound to this position.
        return view;
    }

    /**
     * Per-row cache of child views, stored as the row's tag so a reused row skips the lookups; it
     * holds references only, no row state.
     */
    class ViewHole {
        private TextView userName;
        private TextView item_myBookingProcess_title; // 预约主题
        private TextView myBookingProcess; // 预约进度
        /**
         * Despite its name, shows the booking place for bizSource "2" and the accept time
         * otherwise.
         */
        private TextView BookingNo;
        /**
         * Shows the booking time for bizSource "2" and the handler name otherwise.
         */
        private TextView BookingHandleName;
        private TextView bookingTime;
        private TextView TVmyBookingCheckIn; // 签到
        private TextView myBookingProgressInquiry; //预约进度查询
        /**
         * Reset to visible on each bind and hidden again by every non-pending state.
         */
        private TextView TVmyBookingComplaint;
    }
}
