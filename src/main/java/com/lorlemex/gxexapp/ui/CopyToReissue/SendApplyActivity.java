/*
 * Lets the user apply for a reissued copy of a certificate item whose IDs, name, location and copy
 * time arrive as extras on the launching Intent. onCreate binds the views and preselects in-person
 * pickup. It then fires two GET requests: one for the user's default mailing address, and one for
 * the makeCopyArgs settings, which give the unit price, the mail notice and the pickup contact
 * addresses. Click handlers change the copy count and fee, switch between pickup and mail
 * delivery, and open the address picker, whose result comes back through onActivityResult. All of
 * these paths write into one shared AddUserBookingOrder, which submit serializes to JSON and posts
 * as the "entity" parameter.
 */
package com.lorlemex.gxexapp.ui.CopyToReissue;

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

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AddUserBookingOrder;
import com.lorlemex.gxexapp.entity.AddressEntity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.Contacts;
import com.lorlemex.gxexapp.entity.DefaultAddressEntity;
import com.lorlemex.gxexapp.entity.GXAddressEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.GXAddressAdapter;
import com.lorlemex.gxexapp.ui.UserCenter.AddressActivity;
import com.lorlemex.gxexapp.utils.Utils;
import com.lorlemex.gxexapp.utils.gaia.AlertDialogUtils;

import java.util.ArrayList;

public class SendApplyActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView sendApplyBack;
    private TextView copyTitle;

    /**
     * The order is filled in over time: a list tap sets mailAddress, requestData and
     * onActivityResult set name, phone and mailAddress, and sendCopyReapplyOrder fills or
     * overwrites the rest just before posting.
     */
    private AddUserBookingOrder addUserBookingOrder;

    /**
     * The launching Intent is kept so that the makeCopyArgs request and submit can read
     * certItemId, certRequestId and bizName after onCreate.
     */
    private Intent intent;

    private ImageView btn_less;
    private TextView spacer;
    private ImageView btn_add;

    private TextView sendHowMuch;

    private ImageView ivGotoGX;
    private ImageView forHome;

    private EditText iwantET;
    private TextView iwantPhone;
    private TextView iwantName;

    private ImageView AddressMore;
    private TextView desc;
    private Button btnSubmit;
    private LinearLayout forHomeAddress;
    private TextView UserDefaultAddress;
    private TextView iwantPhone2;
    private TextView iwantName2;

    private TextView MailText;

    private TextView upDataTime;
    private TextView propertyLayout;

    private FrameLayout iwantgotoGXLayout;
    private FrameLayout iwantforHomeLayout;
    private ScrollView chilkSV;

    private DefaultAddressEntity defaultaddressEntity;
    /**
     * Holds the parsed makeCopyArgs entity and stays null until that request succeeds; the count
     * buttons check for null because the fee needs its price.
     */
    private GXAddressEntity gxAddressEntity;
    private ArrayList<Contacts> contactList;
    /**
     * isChanged flips on every tap of the pickup option and isChangeds on every tap of the mail
     * option; a true value means the next tap selects that option. GOTOGX records which option was
     * tapped last, and submit uses it to choose the delivery mode.
     */
    boolean isChanged = true;
    boolean GOTOGX = false;
    boolean isChangeds = true;
    /**
     * The request code for the address picker; onActivityResult handles only results carrying this
     * same code.
     */
    private int REQUESTCODE = 1;
    private String ent = "null";

    private ListView sendapplyGXAddress;
    private GXAddressAdapter addressAdapter;
    /**
     * One row per pickup contact from makeCopyArgs: the contact's address goes in name and its
     * phoneNo in key, and the pick flag marks the single selected row.
     */
    private ArrayList<GXAddressEntity> addressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_apply);
        // contactList and addUserBookingOrder must exist before bindingViews, because bindingViews
        // triggers the pickup click handler, which writes addUserBookingOrder.mailAddress.
        contactList = new ArrayList<Contacts>();
        // Read before bindingViews, which sets the title, location and time labels from this
        // Intent's extras.
        intent = getIntent();
        addUserBookingOrder = new AddUserBookingOrder();
        bindingViews();
        requestData();
    }

    private void bindingViews(){
        propertyLayout = (TextView)findViewById(R.id.propertyLayout);
        sendapplyGXAddress = (ListView)findViewById(R.id.sendapplyGXAddress);
        // Keeps exactly one row selected: every pick flag is cleared, the tapped row is flagged,
        // and its address text becomes the pickup mail address. notifyDataSetChanged then redraws
        // the marks.
        sendapplyGXAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(GXAddressEntity entry:addressList){
                    entry.pick = false;
                }
                addressList.get(position).pick = true;
                addUserBookingOrder.mailAddress = addressList.get(position).name;
                addressAdapter.notifyDataSetChanged();
            }
        });
        spacer = (TextView)findViewById(R.id.spacer);
        btn_add = (ImageView)findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        btn_less = (ImageView)findViewById(R.id.btn_less);
        btn_less.setOnClickListener(this);

        upDataTime = (TextView)findViewById(R.id.upDataTime);

        chilkSV = (ScrollView)findViewById(R.id.chilkSV);
        chilkSV.setOnClickListener(this);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        forHomeAddress = (LinearLayout)findViewById(R.id.forHomeAddress);
        forHomeAddress.setOnClickListener(this);
        UserDefaultAddress = (TextView)findViewById(R.id.UserDefaultAddress);
        iwantName2 = (TextView)findViewById(R.id.iwantName2);
        iwantPhone2 =  (TextView)findViewById(R.id.iwantPhone2);
        MailText = (TextView)findViewById(R.id.MailText);
        iwantgotoGXLayout = (FrameLayout)findViewById(R.id.iwantgotoGXLayout);
        iwantforHomeLayout = (FrameLayout)findViewById(R.id.iwantforHomeLayout);

        ivGotoGX = (ImageView)findViewById(R.id.copygotoGX);
        ivGotoGX.setOnClickListener(this);
        forHome = (ImageView)findViewById(R.id.copyforHome);
        forHome.setOnClickListener(this);
        iwantET = (EditText)findViewById(R.id.iwantET);
        iwantPhone = (TextView) findViewById(R.id.iwantPhone);
        // The pickup contact shown here is the logged-in session user, and submit sends this same
        // name and phone for pickup orders.
        iwantPhone.setText(SessionManager.getInstance().getCurrentUser().phone);
        iwantName = (TextView)findViewById(R.id.iwantName);
        iwantName.setText(SessionManager.getInstance().getCurrentUser().name);
        sendHowMuch = (TextView)findViewById(R.id.sendHowMuch);
        sendApplyBack = (ImageView)findViewById(R.id.sendApplyBack);
        sendApplyBack.setOnClickListener(this);
        copyTitle = (TextView)findViewById(R.id.copyTitle);
        copyTitle.setText(intent.getStringExtra("bizName"));
        // Simulates a tap on the pickup option, so its listener (set a few lines above) runs now.
        // With isChanged starting true, this selects pickup, sets GOTOGX to true and leaves
        // isChanged false.
        ivGotoGX.callOnClick();
        propertyLayout.setText("坐落: "+intent.getStringExtra("propertyLayout"));
        upDataTime.setText(intent.getStringExtra("copyTime"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sendApplyBack:
                finish();
                break;
            // Copy count goes up by one and the fee shown is unit price times count. For example,
            // price 20.0 and count 3 show "60.0". The price comes from the makeCopyArgs response,
            // so neither button does anything until it has arrived; spacer must hold integer text.
            case R.id.btn_add:
                if (gxAddressEntity == null) {
                    break;
                }
                int nm = Integer.parseInt(spacer.getText().toString());
                nm += 1;
                spacer.setText(""+nm);
                Double money = gxAddressEntity.price;
                // The count is parsed again from the text just written, so num equals nm here.
                int num = Integer.parseInt(spacer.getText().toString());
                sendHowMuch.setText(""+money*num);
                break;
            case R.id.btn_less:
                if (gxAddressEntity == null) {
                    break;
                }
                int nm2 = Integer.parseInt(spacer.getText().toString());
                // A count of 1 is the floor: at 1 this button leaves both the count and the fee
                // unchanged.
                if(nm2>1){
                    nm2 -= 1;
                    spacer.setText(""+nm2);
                    Double money2 = gxAddressEntity.price;
                    int num2 = Integer.parseInt(spacer.getText().toString());
                    sendHowMuch.setText(""+money2*num2);
                }
                break;
            // A tap on the scroll view moves focus to the purpose field and asks for the soft
            // keyboard to stay visible.
            case R.id.chilkSV:
                iwantET.setFocusable(true);
                iwantET.setFocusableInTouchMode(true);
                iwantET.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case R.id.copygotoGX:
                GOTOGX = true;
                // Clearing the address means a pickup row must be tapped again after switching
                // modes, or submit stops at its pickup-address check.
                addUserBookingOrder.mailAddress = null;

                // When isChanged is true, pickup is selected: its icon is marked, the mail icon is
                // unmarked, the pickup list replaces the mail section, and isChangeds is reset so
                // a later mail tap selects mail. When it is false, only the pickup icon is
                // unmarked and GOTOGX stays true.
                if (isChanged) {
                    ivGotoGX.setImageDrawable(getResources().getDrawable(
                            R.drawable.yes, null));
                    forHome.setImageDrawable(getResources().getDrawable(
                            R.drawable.no, null));
                    isChangeds = true;
                    sendapplyGXAddress.setVisibility(View.VISIBLE);
                    forHomeAddress.setVisibility(View.GONE);
                    MailText.setVisibility(View.GONE);
                    // The list height is recomputed from its rows once the list is visible again.
                    Utils.setListViewHeightBasedOnChildren(sendapplyGXAddress);
                } else {
                    ivGotoGX.setImageDrawable(getResources().getDrawable(
                            R.drawable.no, null));
                }
                isChanged = !isChanged;
                break;
            case R.id.copyforHome:
                GOTOGX = false;
                // Mirrors the pickup branch. Setting isChanged to true makes the next pickup tap
                // select pickup again.
                if (isChangeds) {
                    isChanged = true;
                    ivGotoGX.setImageDrawable(getResources().getDrawable(
                            R.drawable.no, null));
                    forHome.setImageDrawable(getResources().getDrawable(
                            R.drawable.yes, null));
                    sendapplyGXAddress.setVisibility(View.GONE);
                    MailText.setVisibility(View.VISIBLE);
                    forHomeAddress.setVisibility(View.VISIBLE);
                } else {
                    forHome.setImageDrawable(getResources().getDrawable(
                            R.drawable.no, null));
                }
                isChangeds = !isChangeds;
                break;
            case R.id.forHomeAddress:
                // Opens the address manager with the "addPartyActivity" extra. Its result, either
                // a chosen address or a code meaning "reload", is handled in onActivityResult
                // under REQUESTCODE.
                startActivityForResult(new Intent(this, AddressActivity.class).putExtra("addPartyActivity", "addPartyActivity"), REQUESTCODE);
                break;
            case R.id.btn_submit:
                sendCopyReapplyOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the shared order from the Intent extras and the current views, checks the fields the
     * chosen mode needs, and posts only if a purpose was typed. Any early return leaves the fields
     * already written in addUserBookingOrder. The fee is sent as the displayed text, such as
     * "60.0", and copyAmount is the parsed spacer count.
     */
    private void sendCopyReapplyOrder(){
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        addUserBookingOrder.certRequestId = intent.getStringExtra("certRequestId");
        addUserBookingOrder.certName = intent.getStringExtra("bizName");
        addUserBookingOrder.fee = sendHowMuch.getText().toString();
        addUserBookingOrder.certItemId = intent.getStringExtra("certItemId");
        addUserBookingOrder.copyAmount = Integer.parseInt(spacer.getText().toString());

        // Pickup sends ifNeedMail 0 and needs a tapped pickup row. The recipient is the session
        // user rather than the default-address contact.
        if(GOTOGX) {
            addUserBookingOrder.ifNeedMail = 0;
            if( addUserBookingOrder.mailAddress==null || TextUtils.isEmpty(addUserBookingOrder.mailAddress )){
                Toast.makeText(BaseApplication.getContext(), "请选择到场领取地址", Toast.LENGTH_LONG).show();
                return;
            }
            addUserBookingOrder.name = SessionManager.getInstance().getCurrentUser().name;
            addUserBookingOrder.phone = SessionManager.getInstance().getCurrentUser().phone;
        }
        else{
            // Mail sends ifNeedMail 1. The address label is compared with the placeholder text
            // that requestData writes when no default address exists. Otherwise the label, name
            // and phone are sent as shown, whether they came from the default address or from a
            // picker result.
            addUserBookingOrder.ifNeedMail = 1;
            if ("预留地址信息为空,请前往添加".equals(UserDefaultAddress.getText())){
                Toast.makeText(BaseApplication.getContext(), "预留地址信息为空,请前往添加", Toast.LENGTH_LONG).show();
                return;
            }
            addUserBookingOrder.mailAddress = UserDefaultAddress.getText().toString();
            addUserBookingOrder.name = iwantName2.getText().toString();
            addUserBookingOrder.phone = iwantPhone2.getText().toString();
        }
        // The purpose text is required, and the same text is sent as both remark and purpose.
        if (!TextUtils.isEmpty(iwantET.getText().toString())){
            addUserBookingOrder.remark = iwantET.getText().toString();
            addUserBookingOrder.purpose = iwantET.getText().toString();
            params.put("entity", gson.toJson(addUserBookingOrder));
            RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=put&target=addCertRequestCopyReapply", params, new DisposeDataListener() {
                @Override
                public void onSuccess(ClientResult response) {
                    // The screen closes only when the server reports success; a response that is
                    // not a success shows nothing here.
                    if(response.isSuccess()){
                        Toast.makeText(SendApplyActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(ClientResult response) {
                    // A failed request shows a dialog with the server's message appended.
                    AlertDialogUtils.show(SendApplyActivity.this, "提交失败", "副本补办提交失败，原因："+response.getMessage());
                }
            });
        }
        else{
            Toast.makeText(this, "请填写补办目的", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends two independent GET requests whose callbacks can finish in either order. The list is
     * cleared first, so a repeat call (made when the picker returns code 4) rebuilds the pickup
     * rows instead of appending to the old ones.
     */
    private void requestData(){
        addressList.clear();
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/UserAddress.action?verb=get&target=getUserDefaultAddressByUserId&userId=" + SessionManager.getInstance().getCurrentUser().id, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult response) {
                Gson gson = new Gson();
                // The "ent" parameter holds either the address JSON or the literal string "null"
                // when the user has no default address.
                if(!response.getParams().get("ent").equals("null")) {
                    ent = "ent";
                    defaultaddressEntity = gson.fromJson(response.getParams().get("ent"), DefaultAddressEntity.class);
                    // The parts are joined with no separators in the order province, city, county,
                    // detail; onActivityResult uses the same format.
                    UserDefaultAddress.setText(defaultaddressEntity.province + defaultaddressEntity.city + defaultaddressEntity.county + defaultaddressEntity.detailAddress);
                    iwantPhone2.setText(defaultaddressEntity.phone);
                    iwantName2.setText(defaultaddressEntity.name);
                    // Prefills the mail contact on the order, although mail-mode submit overwrites
                    // these values from the labels.
                    addUserBookingOrder.name = defaultaddressEntity.name;
                    addUserBookingOrder.phone = defaultaddressEntity.phone;
                } else {
                    UserDefaultAddress.setText("预留地址信息为空,请前往添加");
                    iwantPhone2.setText("");
                    iwantName2.setText("");
                }
            }

            @Override
            public void onFailure(ClientResult response) {

            }

        });

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=get&target=makeCopyArgs&certItemId=" + intent.getStringExtra("certItemId"), null, new DisposeDataListener(){
            @Override
            public void onSuccess(ClientResult response) {
                if(response.isSuccess()){
                    Gson gson = new Gson();
                    // The makeCopyArgs entity supplies the unit price (also the starting fee for a
                    // count of one), the notice shown in the mail section, and the contact list.
                    gxAddressEntity = gson.fromJson(response.getParams().get("entity"), GXAddressEntity.class);
                    contactList = gxAddressEntity.contacts;
                    sendHowMuch.setText(""+gxAddressEntity.price);
                    MailText.setText(gxAddressEntity.makeCopyNotice);
                    // Each contact becomes a selectable pickup row holding only an address and a
                    // phone number.
                    for(Contacts contacts:contactList){
                        GXAddressEntity address = new GXAddressEntity();
                        address.name = contacts.address;
                        address.key = contacts.phoneNo;
                        addressList.add(address);
                    }
                    // A new adapter is created on every successful load and given to the list,
                    // whose height is then recomputed for the new row count.
                    addressAdapter = new GXAddressAdapter(SendApplyActivity.this, addressList);
                    sendapplyGXAddress.setAdapter(addressAdapter);
                    Utils.setListViewHeightBasedOnChildren(sendapplyGXAddress);
                }
                else{
                    Toast.makeText(BaseApplication.getContext(), "由于系统配置有误无法提供该公证的在线补办，请与系统管理员联系。", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(ClientResult response) {
                // The failure toast is posted through runOnUiThread.
                SendApplyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplication.getContext(), "由于系统配置有误无法提供该公证的在线补办，请与系统管理员联系。", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Result code 1 carries the chosen AddressEntity in the "addressEntity" extra. It replaces the
     * shown mail address, name and phone and writes them onto the order, using the same joined
     * address format as requestData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 4: address list changed, reload the default address
        if (resultCode == 4 && requestCode == REQUESTCODE) {
            requestData();
        }
        if (resultCode == 1 && requestCode == REQUESTCODE) {
            // Assumes the picker returned a non-null Intent containing this serializable extra
            // whenever it replies with code 1.
            AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("addressEntity");
            UserDefaultAddress.setText(addressEntity.province + addressEntity.city + addressEntity.county + addressEntity.detailAddress);
            iwantPhone2.setText(addressEntity.phone);
            iwantName2.setText(addressEntity.name);
            addUserBookingOrder.mailAddress = addressEntity.province + addressEntity.city + addressEntity.county + addressEntity.detailAddress;
            addUserBookingOrder.name = addressEntity.name;
            addUserBookingOrder.phone = addressEntity.phone;
        }
    }
}
