/*
 * Lets the signed-in user pick a time slot at one of an auction item's booking addresses and
 * submit a booking order. The bookingEntity intent extra supplies the title, price and bizId.
 * bindingViews fills the header from it and from the session user, then getBookingListData fetches
 * the item by bizId, drops addresses that are disabled or have no slots, and gives the rest to
 * BookingAddressAdapter. Tapping a slot calls bookingAdapterClickCallBack, which marks that slot
 * and copies its ids into the shared addUserBooking. The booking button then posts addUserBooking
 * as JSON, and on success closes this screen and WebViewActivity.instance.
 */
package com.lorlemex.gxexapp.ui.Auction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AddUserBooking;
import com.lorlemex.gxexapp.entity.AuctionBookingEntity;
import com.lorlemex.gxexapp.entity.BookingTimes;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.bookingEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.Auction.adapter.BookingAddressAdapter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.Utils;

import java.util.ArrayList;

public class BookingActivity extends AppCompatActivity implements View.OnClickListener, BookingAddressAdapter.BookingAdapterCallBack {

    private Button bookingBT;
    private ImageView bookingBack, BookingTitleImage;
    private TextView bookingTitle, desc, bookingName, bookingPhone, noData, toMap;
    private ListView BookingAddressList;
    private Intent mIntent;
    /**
     * Read from the "bookingEntity" intent extra; bindingViews dereferences it at once, so the
     * extra must be present.
     */
    private bookingEntity bookingEntity;
    private ArrayList<BookingTimes> mBookingTimesArrayList = new ArrayList<>();
    private BookingAddressAdapter adapter;
    /**
     * Set only by a successful fetch. The map link and the slot callback read it, so they depend
     * on that fetch having finished.
     */
    private AuctionBookingEntity auctionBookingEntity;
    /**
     * Order body built up across calls: the slot callback sets the address id, time id and time,
     * and sendAddUserBookingOrder fills in the rest and checks the ids.
     */
    private AddUserBooking addUserBooking;
    private LinearLayout snackbar_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking);
        bindingViews();

    }

    private void bindingViews() {
        addUserBooking = new AddUserBooking();
        mIntent = getIntent();
        BookingTitleImage = findViewById(R.id.BookingTitleImage);
        bookingEntity = (com.lorlemex.gxexapp.entity.bookingEntity) mIntent.getSerializableExtra("bookingEntity");
        snackbar_action = findViewById(R.id.snackbar_action);

        bookingBack = findViewById(R.id.bookingBack);
        bookingBack.setOnClickListener(this);
        bookingTitle = findViewById(R.id.bookingTitle);
        bookingTitle.setText(bookingEntity.title);
        desc = findViewById(R.id.desc);
        bookingName = findViewById(R.id.bookingName);
        // Requires a current user in SessionManager; the same name and phone are sent with the
        // order.
        bookingName.setText(SessionManager.getInstance().getCurrentUser().name);
        bookingPhone = findViewById(R.id.bookingPhone);
        bookingPhone.setText(SessionManager.getInstance().getCurrentUser().phone);
        BookingAddressList = findViewById(R.id.BookingAddressList);
        noData = findViewById(R.id.noData);
        bookingBT = findViewById(R.id.BookingBT);
        bookingBT.setOnClickListener(this);
        toMap = findViewById(R.id.toMap);
        toMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen opens only when latitude, longitude and address are all non-null;
                // the item name, price, cover image and type 0 are passed along with them.
                if (auctionBookingEntity.latitude != null &&
                        auctionBookingEntity.longitude != null && auctionBookingEntity.address != null) {
                    startActivity(new Intent(getApplicationContext(), AMapActivity.class)
                            .putExtra("latitude", auctionBookingEntity.latitude)
                            .putExtra("longitude", auctionBookingEntity.longitude)
                            .putExtra("title", auctionBookingEntity.name)
                            .putExtra("price", auctionBookingEntity.currentPrice)
                            .putExtra("type", 0)
                            .putExtra("coverLocation", auctionBookingEntity.coverLocation)
                            .putExtra("address", auctionBookingEntity.address));
                } else {
                    Toast.makeText(BookingActivity.this, "经纬度或地址信息有误,无法定位", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The fetch runs last so that its callback finds every view already bound.
        getBookingListData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bookingBack:
                finish();
                break;
            case R.id.BookingBT:
                sendAddUserBookingOrder();
                break;
        }
    }

    private void getBookingListData() {
        // Names of addresses to drop. Removal matches by name, so if two addresses are both named
        // X and one of them is disabled, both are removed.
        ArrayList<String> deleteItem = new ArrayList<>();
        mBookingTimesArrayList.clear();
        // The item is looked up by the bizId of the entity from the intent.
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=get&target=getJusticeAuctionGoodsById&id=" + bookingEntity.bizId,
                null,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult finalResult) {
                        try {
                            if (finalResult.isSuccess()) {
                                Gson gson = new Gson();
                                auctionBookingEntity = gson.fromJson(finalResult.getParams().get("entity"), AuctionBookingEntity.class);

                                // The map link is hidden when either coordinate is null or exactly
                                // 0.0.
                                if (auctionBookingEntity.latitude == null || auctionBookingEntity.latitude == 0.0 ||
                                        auctionBookingEntity.longitude == null || auctionBookingEntity.longitude == 0.0) {

                                    toMap.setVisibility(View.GONE);
                                } else {
                                    toMap.setVisibility(View.VISIBLE);
                                }

                                //移除未启用或没有预约时间的地址选项
                                if (auctionBookingEntity.bookingAddresses.size() > 0) {
                                    for (int i = 0; i < auctionBookingEntity.bookingAddresses.size(); i++
                                    ) {
                                        if (!auctionBookingEntity.bookingAddresses.get(i).enabled) {
                                            deleteItem.add(auctionBookingEntity.bookingAddresses.get(i).name);
                                        }
                                        // An address that is both disabled and without slots is
                                        // listed twice. The inner loop stops at the first match,
                                        // so the extra entry removes nothing more.
                                        if (auctionBookingEntity.bookingAddresses.get(i).bookingTimes.size() == 0) {
                                            deleteItem.add(auctionBookingEntity.bookingAddresses.get(i).name);
                                        }
                                    }
                                    // 倒序遍历，删除后不会跳过下一项
                                    for (int i = auctionBookingEntity.bookingAddresses.size() - 1; i >= 0; i--) {
                                        for (int j = 0; j < deleteItem.size(); j++) {
                                            if (auctionBookingEntity.bookingAddresses.get(i).name.equals(deleteItem.get(j))) {
                                                auctionBookingEntity.bookingAddresses.remove(i);
                                                break;
                                            }
                                        }
                                    }
//去除结束
                                }
                                Glide.with(BaseApplication.getContext())
                                        .load(auctionBookingEntity.coverLocation).into(BookingTitleImage);
                                // The adapter receives the filtered list, with this activity as
                                // the callback for slot taps.
                                adapter = new BookingAddressAdapter(BookingActivity.this, auctionBookingEntity.bookingAddresses, BookingActivity.this);
                                BookingAddressList.setAdapter(adapter);
                                Utils.setListViewHeightBasedOnChildren(BookingAddressList);
                            } else {
                                // A response whose result is not successful shows the no-data view
                                // and hides the list and the booking button, the same as
                                // onFailure.
                                noData.setVisibility(View.VISIBLE);
                                BookingAddressList.setVisibility(View.GONE);
                                bookingBT.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or binding is only logged, and the
                            // screen stays as it was.
                            LogCat.e(e.getMessage());
                        }


                    }

                    @Override
                    public void onFailure(ClientResult finalResult) {
                        try {
                            // On failure the view changes are posted with runOnUiThread; the
                            // success path changes views directly.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noData.setVisibility(View.VISIBLE);
                                    BookingAddressList.setVisibility(View.GONE);
                                    bookingBT.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            LogCat.e(e.getMessage());
                        }
                    }
                });
    }

    private void sendAddUserBookingOrder() {
        RequestParams params = new RequestParams();

        Gson gson = new Gson();
        // Name and phone are read again from the session on each submit.
        addUserBooking.name = SessionManager.getInstance().getCurrentUser().name;
        addUserBooking.bizId = bookingEntity.bizId;
        addUserBooking.phone = SessionManager.getInstance().getCurrentUser().phone;
        addUserBooking.title = bookingEntity.title;
        addUserBooking.price = bookingEntity.price;
        // Every order is sent with bizSource "2" and needSignIn true.
        addUserBooking.bizSource = "2";
        addUserBooking.needSignIn = true;

        // A 0 in either id means no slot has been picked through the callback. In that case only a
        // Snackbar is shown and nothing is sent.
        if (addUserBooking.bookingAddressId == 0 || addUserBooking.bookingTimeId == 0) {
            Snackbar.make(snackbar_action, "请选择预约时间!", Snackbar.LENGTH_LONG).show();
        } else {
            params.put("entity", gson.toJson(addUserBooking));
            RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserBookingOrder.action?verb=put&target=addUserBookingOrder",
                    params,
                    new DisposeDataListener() {
                        @Override
                        public void onSuccess(ClientResult finalResult) {
                            // A result that is not successful does nothing here. A successful one
                            // closes both WebViewActivity.instance and this activity.
                            if (finalResult.isSuccess()) {
                                Toast.makeText(BookingActivity.this, "预约提交成功", Toast.LENGTH_LONG).show();
                                WebViewActivity.instance.finish();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(final ClientResult finalResult) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure message shown is the result's toString.
                                    Snackbar.make(snackbar_action, finalResult.toString(), Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void bookingAdapterClickCallBack(int groupPosition, int timePosition) {
        // Every slot's pick flag is cleared first, so at most one slot is marked at a time.
        for (int i = 0; i < auctionBookingEntity.bookingAddresses.size(); i++) {
            for (int j = 0; j < auctionBookingEntity.bookingAddresses.get(i).bookingTimes.size(); j++
            ) {
                auctionBookingEntity.bookingAddresses.get(i).bookingTimes.get(j).pick = false;
            }

        }
        // After the reset the tapped slot's pick flag is false, so this sets it to true; tapping
        // the same slot again leaves it picked.
        if (!auctionBookingEntity.bookingAddresses.get(groupPosition).bookingTimes.get(timePosition).pick) {
            auctionBookingEntity.bookingAddresses.get(groupPosition).bookingTimes.get(timePosition).pick = true;
        } else {
            auctionBookingEntity.bookingAddresses.get(groupPosition).bookingTimes.get(timePosition).pick = false;
        }
        // The slot's string id is parsed to an int, and a non-numeric id throws
        // NumberFormatException. The address id is taken from the slot's addressId, not from
        // groupPosition.
        addUserBooking.bookingTimeId = Integer.parseInt(auctionBookingEntity.bookingAddresses.get(groupPosition).bookingTimes.get(timePosition).id);
        addUserBooking.bookingAddressId = auctionBookingEntity.bookingAddresses.get(groupPosition).bookingTimes.get(timePosition).addressId;
        addUserBooking.bookingTime = auctionBookingEntity.bookingAddresses.get(groupPosition).bookingTimes.get(timePosition).bookingTime;

        // Redraws the list so that only the newly picked slot shows as selected.
        adapter.notifyDataSetChanged();
    }


}
