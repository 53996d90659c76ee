/*
 * Lets the signed-in user submit a booking order. The order is either for a house-viewing entry
 * passed in as a serializable "bookingEntity" extra, or for a business item described by string
 * extras. onCreate binds the views and fills in the user's name and phone from the session, then
 * requestData loads the user's default address and the pickup-address list from the server. Two
 * image toggles choose between pickup at a listed address (service way "1") and home service at
 * the default address (way "2"); onClick keeps their tick state in isChanged/isChangeds and the
 * last-tapped way in GOTOGX/Forhome. The submit button runs sendAddUserBookingOrder, which checks
 * that choice, serializes the shared AddUserBookingOrder to JSON and posts it, and on success
 * closes this screen and the WebViewActivity instance. An address picked in AddressActivity comes
 * back through onActivityResult.
 */
package com.lorlemex.gxexapp.ui.Resercation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AddUserBookingOrder;
import com.lorlemex.gxexapp.entity.AddressEntity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.DefaultAddressEntity;
import com.lorlemex.gxexapp.entity.GXAddressEntity;
import com.lorlemex.gxexapp.entity.Recipients;
import com.lorlemex.gxexapp.entity.bookingEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.GXAddressAdapter;
import com.lorlemex.gxexapp.ui.UserCenter.AddressActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.StringUtils;
import com.lorlemex.gxexapp.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IWantReservationActivity extends BaseActivity implements View.OnClickListener {
    private TextView iwantName;
    private TextView iwantName2;
    private TextView iwantPhone;
    private TextView iwantPhone2;
    private TextView iwantDescription;
    private TextView iwantHowMuch;
    private TextView iwantTitle;
    private TextView UserDefaultAddress;
    private TextView GXAddress;
    private ImageView iwantBack;
    private LinearLayout forHomeAddress;
    private EditText iwantET;
    private ListView iwantGXAddress;
    private Button IWantBT;
    private ScrollView chilkSV;//滑动截获事件
    private ImageView AddressMore;
    private ImageView gotoGX;
    private ImageView forHome;
    private FrameLayout bookingType;
    private LinearLayout iwantHowMuchLayout;
    private FrameLayout iwantgotoGXLayout;
    private FrameLayout iwantforHomeLayout;
    private LinearLayout handlerType;
    private Recipients recipients;
    private bookingEntity bookingEntity;
    private TextView reservationDesc;
    /**
     * isChanged: true means the next tap on gotoGX ticks that option; each tap flips it, and
     * ticking home service resets it to true so pickup can be ticked again.
     */
    boolean isChanged = true;
    /**
     * GOTOGX and Forhome record the option tapped last, set on ticking and unticking alike; each
     * tap sets one and clears the other.
     */
    boolean GOTOGX = false;
    boolean Forhome = false;
    /**
     * isChangeds follows the same rule for the forHome toggle; ticking pickup resets it to true.
     */
    boolean isChangeds = true;
    private Intent intent;
    /**
     * Request code for AddressActivity; onActivityResult acts only on replies that carry it.
     */
    private int REQUESTCODE = 1;
    private GXAddressAdapter addressAdapter;
    private DefaultAddressEntity defaultaddressEntity;
    private AddUserBookingOrder addUserBookingOrder;
    /**
     * Starts as the text "null" and becomes "ent" once requestData has parsed a default address.
     */
    private String ent = "null";
    /**
     * Replaced by each pickup-address reply in requestData; the item click listener reads this
     * field, so it indexes whichever list was assigned last.
     */
    private ArrayList<GXAddressEntity> mGXAddressEntityArrayList = new ArrayList<GXAddressEntity>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iwant_reservation);
        // The intent must be stored before bindingViews, which reads its extras to pick between
        // house-viewing and ordinary mode.
        intent = getIntent();
        bindingViews();
        requestData();
    }

    private void bindingViews() {
        // One order object serves the whole activity: list clicks and sendAddUserBookingOrder fill
        // it, so fields set in one attempt remain for the next.
        addUserBookingOrder = new AddUserBookingOrder();
        iwantGXAddress = this.findViewById(R.id.iwantGXAddress);
        // Picking a row marks it as the only picked entry, copies its name into serviceAddress for
        // way "1", and redraws the list so the adapter shows the new mark.
        iwantGXAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (GXAddressEntity entity : mGXAddressEntityArrayList) {//遍历集合获得数据
                    entity.pick = false;
                }
                mGXAddressEntityArrayList.get(position).pick = true;//其他为false，ture为选中状态
                addUserBookingOrder.serviceAddress = mGXAddressEntityArrayList.get(position).name;
                // recipients is created at the end of this method, and rows can only be clicked
                // after onCreate returns, so it exists by then.
                recipients.deliveryAddress = false;
                addressAdapter.notifyDataSetChanged();
            }
        });
        reservationDesc = this.findViewById(R.id.reservationDesc);
        chilkSV = (ScrollView) this.findViewById(R.id.chilkSV);
        chilkSV.setOnClickListener(this);
        iwantHowMuchLayout = this.findViewById(R.id.iwantHowMuchLayout);
        IWantBT = this.findViewById(R.id.IWantBT);
        IWantBT.setOnClickListener(this);
        forHomeAddress = this.findViewById(R.id.forHomeAddress);
        forHomeAddress.setOnClickListener(this);
        UserDefaultAddress = this.findViewById(R.id.UserDefaultAddress);
        iwantName2 = this.findViewById(R.id.iwantName2);
        iwantPhone2 = this.findViewById(R.id.iwantPhone2);
        GXAddress = this.findViewById(R.id.GXAddress);
        iwantgotoGXLayout = this.findViewById(R.id.iwantgotoGXLayout);
        iwantforHomeLayout = this.findViewById(R.id.iwantforHomeLayout);
        gotoGX = this.findViewById(R.id.gotoGX);
        gotoGX.setOnClickListener(this);
        forHome = this.findViewById(R.id.forHome);
        forHome.setOnClickListener(this);
        iwantET = this.findViewById(R.id.iwantET);
        iwantPhone = this.findViewById(R.id.iwantPhone);
        // The main contact fields always show the session user; the home-service contact goes into
        // iwantName2 and iwantPhone2 instead.
        iwantPhone.setText(SessionManager.getInstance().getCurrentUser().phone);
        iwantName = this.findViewById(R.id.iwantName);
        iwantName.setText(SessionManager.getInstance().getCurrentUser().name);
        iwantHowMuch = this.findViewById(R.id.iwantHowMuch);
        iwantDescription = this.findViewById(R.id.desc);
        iwantBack = this.findViewById(R.id.iwantBack);
        iwantBack.setOnClickListener(this);
        iwantTitle = this.findViewById(R.id.copyTitle);
        bookingType = this.findViewById(R.id.bookingType);
        iwantTitle.setText(intent.getStringExtra("bizName"));
        handlerType = this.findViewById(R.id.handlerType);
        // House-viewing mode takes its title and remark from the entity and hides the price and
        // home-service rows. callOnClick runs the gotoGX case once, so pickup starts ticked and
        // isChanged becomes false.
        if (intent.getSerializableExtra("bookingEntity") != null) {
            reservationDesc.setText("看房需求:");
            bookingEntity = (bookingEntity) intent.getSerializableExtra("bookingEntity");
            iwantTitle.setText(bookingEntity.title);
            iwantDescription.setText(bookingEntity.remark);
            iwantHowMuchLayout.setVisibility(View.GONE);
            iwantforHomeLayout.setVisibility(View.GONE);
            gotoGX.callOnClick();
        } else {
            iwantTitle.setText(intent.getStringExtra("bizName"));
            iwantDescription.setText(intent.getStringExtra("desc"));
            // A non-empty gxmisUserId hides both way-choice sections; sendAddUserBookingOrder
            // skips the way and address checks on the same condition.
            if (!TextUtils.isEmpty((intent.getStringExtra("gxmisUserId")))) {
                bookingType.setVisibility(View.GONE);
                handlerType.setVisibility(View.GONE);
            }
            iwantHowMuch.setText(intent.getStringExtra("price"));
        }
        recipients = new Recipients();


    }

    @Override
    public void onClick(View v) {
        // Example from the start state (isChanged and isChangeds both true): tapping gotoGX ticks
        // it, leaving isChanged false and isChangeds true. Tapping forHome then ticks home
        // service, resets isChanged to true and leaves isChangeds false. Tapping forHome again
        // unticks it and sets isChangeds back to true.
        switch (v.getId()) {//等于点击控件的ID
            //回退键
            case R.id.iwantBack:
                finish();
                break;
            //给国信的地址被点击
            case R.id.gotoGX:
                GOTOGX = true;
                Forhome = false;
                //选择去国信领受时:
                if (isChanged) {
                    gotoGX.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));
                    forHome.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                    //未选择选项，参数未改变
                    isChangeds = true;
                    //显示GXAddress
                    iwantGXAddress.setVisibility(View.VISIBLE);
                    forHomeAddress.setVisibility(View.GONE);
                } else {
                    // Unticking hides the GXAddress text view and clears the tick, but keeps
                    // GOTOGX true; the list shown on ticking is left as it is.
                    GXAddress.setVisibility(View.GONE);
                    gotoGX.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                }
                isChanged = !isChanged;
                break;
            case R.id.forHome:
                GOTOGX = false;
                Forhome = true;
                //选择上门服务时:
                if (isChangeds) {
                    // Resetting isChanged lets the next gotoGX tap tick pickup again after home
                    // service was chosen.
                    isChanged = true;
                    gotoGX.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                    forHome.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));
                    iwantGXAddress.setVisibility(View.GONE);
                    forHomeAddress.setVisibility(View.VISIBLE);
                } else {
                    // Unticking hides the address row but keeps Forhome true.
                    forHome.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                    forHomeAddress.setVisibility(View.GONE);
                }
                isChangeds = !isChangeds;

                break;
            case R.id.forHomeAddress:
                // onActivityResult treats result code 1 as a picked address and result code 4 as a
                // reason to call requestData again.
                Intent i = new Intent(this, AddressActivity.class);
                i.putExtra("addPartyActivity", "addPartyActivity");
                startActivityForResult(i, REQUESTCODE);
                break;
            case R.id.chilkSV:
                // Tapping the scroll view gives the remark field focus and asks the window to keep
                // the soft keyboard shown.
                iwantET.setFocusable(true);
                //在使用之前将EditText 设置成为可点击的状态
                iwantET.setFocusableInTouchMode(true);
                //获取焦点
                iwantET.requestFocus();

                //键盘的动作（显示对应键盘）
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case R.id.IWantBT:
                //数据请求
                sendAddUserBookingOrder();
                break;
            default:
                break;
        }
    }

    private void sendAddUserBookingOrder() {
        // This method branches on the same bookingEntity extra as bindingViews. House-viewing
        // orders take bizId, title and price from the entity with bizSource "2"; other orders take
        // them from extras. Each branch returns early with a toast when a check fails, otherwise
        // it posts the order.
        if (intent.getSerializableExtra("bookingEntity") != null) {
            RequestParams params = new RequestParams();
            Gson gson = new Gson();
            addUserBookingOrder.name = SessionManager.getInstance().getCurrentUser().name;
            addUserBookingOrder.bizId = bookingEntity.bizId;
            addUserBookingOrder.phone = SessionManager.getInstance().getCurrentUser().phone;
            addUserBookingOrder.bizSource = "2";
            //预约类型写死
            addUserBookingOrder.title = bookingEntity.title;
            addUserBookingOrder.price = bookingEntity.price;
            //到国信领受地址
            if (GOTOGX && !Forhome) {
                addUserBookingOrder.serviceWay = "1";
                if (addUserBookingOrder.serviceAddress == null || TextUtils.isEmpty(addUserBookingOrder.serviceAddress)) {
                    Toast.makeText(BaseApplication.getContext(), "请选择到场服务地址", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (!GOTOGX && Forhome) {
                addUserBookingOrder.serviceWay = "2";

                // requestData writes this exact placeholder when the user has no default address,
                // so matching it marks the home address as missing.
                if ("预留地址信息为空,请前往添加".equals(UserDefaultAddress.getText())) {
                    Toast.makeText(BaseApplication.getContext(), "预留地址信息为空,请前往添加", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // For home service the order takes the address, name and phone shown in the
                    // home-address section, replacing the session name and phone set above.
                    addUserBookingOrder.serviceAddress = UserDefaultAddress.getText().toString();
                    addUserBookingOrder.name = iwantName2.getText().toString();
                    addUserBookingOrder.phone = iwantPhone2.getText().toString();
                }
            } else {
                // Reached only before either option has been tapped, since each tap sets one flag
                // and clears the other.
                Toast.makeText(BaseApplication.getContext(), "请选择预约方式和地址", Toast.LENGTH_LONG).show();
                return;
            }
            // In this branch the order is sent only when the last-tapped option is still ticked: a
            // tap that ticks an option leaves its flag false (as the preselect in bindingViews does
            // for isChanged), and a tap that clears the tick sets it true again.
            if (GOTOGX ? isChanged : isChangeds) {
                Toast.makeText(BaseApplication.getContext(), "请选择预约方式和地址", Toast.LENGTH_LONG).show();
                return;
            }
            addUserBookingOrder.remark = iwantET.getText().toString();
            addUserBookingOrder.userId = SessionManager.getInstance().getCurrentUser().id;
            // The whole order object is serialized to JSON and sent as the single "entity"
            // parameter.
            params.put("entity", gson.toJson(addUserBookingOrder));

            RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserBookingOrder.action?verb=put&target=addUserBookingOrder",
                    params, new DisposeDataListener() {
                        @Override
                        public void onSuccess(ClientResult clientResult) {
                            // A reply that arrives without success does nothing visible. On
                            // success both screens close; WebViewActivity.instance is a static
                            // reference held by that class.
                            if (clientResult.isSuccess()) {
                                Toast.makeText(IWantReservationActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                WebViewActivity.instance.finish();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(ClientResult clientResult) {
                            Toast.makeText(IWantReservationActivity.this, "失败原因:"+clientResult.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            RequestParams params = new RequestParams();
            Gson gson = new Gson();
            addUserBookingOrder.name = SessionManager.getInstance().getCurrentUser().name;
            addUserBookingOrder.bizId = intent.getStringExtra("id");
            addUserBookingOrder.phone = SessionManager.getInstance().getCurrentUser().phone;
            // bizSource is sent as text; a missing int extra gives "1".
            addUserBookingOrder.bizSource = intent.getIntExtra("bizSource", 1) + "";
            addUserBookingOrder.title = intent.getStringExtra("bizName");
            addUserBookingOrder.price = intent.getStringExtra("price");
            addUserBookingOrder.userId = SessionManager.getInstance().getCurrentUser().id;
            addUserBookingOrder.gxmisUserId = intent.getStringExtra("gxmisUserId");
            // Way and address are checked unless gxmisUserId hid their sections (requestBooking).
            if (StringUtils.isNullOrEmpty(intent.getStringExtra("gxmisUserId"))) {
                if (GOTOGX && !Forhome) {
                    addUserBookingOrder.serviceWay = "1";
                    // TextUtils.isEmpty is also true for null, so an order with no picked row
                    // stops here.
                    if (TextUtils.isEmpty(addUserBookingOrder.serviceAddress) | addUserBookingOrder.serviceAddress == null) {
                        Toast.makeText(BaseApplication.getContext(), "请选择到场服务地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!GOTOGX && Forhome) {
                    addUserBookingOrder.serviceWay = "2";
                    if ("预留地址信息为空,请前往添加".equals(UserDefaultAddress.getText())) {
                        Toast.makeText(BaseApplication.getContext(), "预留地址信息为空,请前往添加", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        addUserBookingOrder.serviceAddress = UserDefaultAddress.getText().toString();
                        addUserBookingOrder.name = iwantName2.getText().toString();
                        addUserBookingOrder.phone = iwantPhone2.getText().toString();
                    }
                } else {
                    Toast.makeText(BaseApplication.getContext(), "请选择预约方式和地址", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            addUserBookingOrder.remark = iwantET.getText().toString();
            addUserBookingOrder.userId = SessionManager.getInstance().getCurrentUser().id;
            params.put("entity", gson.toJson(addUserBookingOrder));

            RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserBookingOrder.action?verb=put&target=addUserBookingOrder",
                    params, new DisposeDataListener() {
                        @Override
                        public void onSuccess(ClientResult clientResult) {
                            if (clientResult.isSuccess()) {
                                Toast.makeText(IWantReservationActivity.this, "预约成功", Toast.LENGTH_LONG).show();
                                // Orders with bizSource "5" close only this screen and leave
                                // WebViewActivity open.
                                if (!"5".equals(addUserBookingOrder.bizSource))
                                    WebViewActivity.instance.finish();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(final ClientResult clientResult) {
                            // This branch posts its failure toast through runOnUiThread, whereas
                            // the house-viewing branch shows it directly.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(IWantReservationActivity.this, "失败原因:"+clientResult.toString(), Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                    });
        }
    }

    /**
     * Sends two independent GETs for the current user. The default address fills the home-service
     * section and the pickup-address dictionary fills the list. A failure in either is ignored and
     * leaves the previous contents on screen. This method runs again when AddressActivity returns
     * result code 4.
     */
    private void requestData() {
        // Clearing empties the list that the item click listener indexes until the dictionary
        // reply replaces it.
        mGXAddressEntityArrayList.clear();
        //获取预留地址
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/UserAddress.action?verb=get&target=getUserDefaultAddressByUserId&userId="
                + SessionManager.getInstance().getCurrentUser().id
                , null, new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult clientResult) {
                        Gson gson = new Gson();
                        // An "ent" value of the text "null" is treated as no default address; any
                        // other value is parsed as a DefaultAddressEntity.
                        if (!clientResult.getParams().get("ent").equals("null")) {
                            ent = "ent";
                            defaultaddressEntity = gson.fromJson(clientResult.getParams().get("ent"), DefaultAddressEntity.class);
                            // The address line joins province, city, county and detail with no
                            // separator, and sendAddUserBookingOrder sends this exact text as the
                            // home-service address.
                            UserDefaultAddress.setText(defaultaddressEntity.province + defaultaddressEntity.city + defaultaddressEntity.county + defaultaddressEntity.detailAddress);
                            iwantPhone2.setText(defaultaddressEntity.phone);
                            iwantName2.setText(defaultaddressEntity.name);
                        } else {
                            // sendAddUserBookingOrder compares against this exact text to refuse
                            // home service.
                            UserDefaultAddress.setText("预留地址信息为空,请前往添加");
                            iwantPhone2.setText("");
                            iwantName2.setText("");
                        }
                    }

                    @Override
                    public void onFailure(ClientResult clientResult) {

                    }
                });

        //获取国信地址
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=GX.证书领取地址",
                null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    final Type listType = new TypeToken<ArrayList<GXAddressEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The parsed list replaces the field rather than refilling the old one, and a
                    // new adapter is built over it.
                    mGXAddressEntityArrayList = gson.fromJson(clientResult.getParams().get("dictionary"), listType);
                    addressAdapter = new GXAddressAdapter(IWantReservationActivity.this, mGXAddressEntityArrayList);
                    iwantGXAddress.setAdapter(addressAdapter);
                    Utils.setListViewHeightBasedOnChildren(iwantGXAddress);

                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 reloads both server lists; result code 1 carries the picked AddressEntity
        // in the "addressEntity" extra.
        if (resultCode == 4 && requestCode == REQUESTCODE) {
            requestData();
        }
        if (resultCode == 1 && requestCode == REQUESTCODE) {
            // The picked address only fills the home-service fields on screen; the next submission
            // sends those texts.
            AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("addressEntity");
            UserDefaultAddress.setText(addressEntity.province + addressEntity.city + addressEntity.county + addressEntity.detailAddress);
            iwantPhone2.setText(addressEntity.phone);
            iwantName2.setText(addressEntity.name);
        }
    }
}
