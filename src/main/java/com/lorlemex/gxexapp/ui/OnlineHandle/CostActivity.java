/*
 * Shows the fee breakdown for an online notarization request, lets the user choose how the
 * certificate is received, and submits the request. The request arrives as an OnlineHandleEntity
 * extra. onCreate starts two GET requests, one for the user's default address and one for the list
 * of pick-up offices, and then binds the views. Those replies and the click handlers all write
 * into one shared Recipients object, which is also added to the entity's recipients list. The
 * addres flag records whether a receiving way has been chosen and gates submission. Submission
 * posts the entity as JSON and opens OnlineBidCostActivity on success.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lorlemex.gxexapp.entity.AddressEntity;
import com.lorlemex.gxexapp.entity.CertRequestCertItemEntity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.DefaultAddressEntity;
import com.lorlemex.gxexapp.entity.GXAddressEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.entity.Recipients;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.CostAdapter;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.GXAddressAdapter;
import com.lorlemex.gxexapp.ui.UserCenter.AddressActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CostActivity extends BaseActivity implements View.OnClickListener, BottomDialog.OnCenterItemClickListener {

    private ListView costListView;
    private BottomDialog mBottomDialog;
    /**
     * Request data read from the intent extra. Its certItemRoutes drive the fee list, the detail
     * dialog and the total, and the whole object is serialised on submit.
     */
    private OnlineHandleEntity onlineHandleEntity;
    private ImageView costBack;
    private TextView costTotal;
    private TextView costUserDefaultAddress;
    private TextView costPhoneForAddress;
    private TextView costNameForAddress;
    private ImageView mailForHome;
    private ImageView costGotoGX;
    private ImageView costAddressMore;
    private Button costIWantBT;
    private Intent mIntent;
    private TextView dailogName;
    private ListView costGXAddress;
    private FrameLayout costgotoGXLayout;
    private FrameLayout costMailLayout;
    private LinearLayout costForHomeAddress;
    private GXAddressAdapter addressAdapter;
    boolean GOTOGX=false;
    /**
     * isChanged and isChangeds hold the toggle state of the pick-up mark and the home-mail mark.
     * Each tap flips its flag, so the next tap on the same option takes the other branch of
     * onClick.
     */
    boolean isChanged=true;
    boolean isChangeds=false;
    /**
     * Request code for AddressActivity; onActivityResult only reacts to results carrying it.
     */
    private int REQUESTCODE=1;
    private String ent="null";
    private DefaultAddressEntity defaultaddressEntity;
    /**
     * Shared receiving details: name, phone, address and whether it is a delivery address. The
     * office list, the mail option, the default-address reply and the address picker all overwrite
     * these fields. It is also added to onlineHandleEntity.recipients in bandingViews.
     */
    private Recipients recipients;
    /**
     * Running sum of item fees. It starts at 0.0 and is added to only in bandingViews, which
     * onCreate calls once.
     */
    private Double total=0.0;
    private ScrollView costScrollView;
    /**
     * True once a receiving way has been chosen. The submit button checks it before it checks the
     * address.
     */
    private boolean addres=false;
    /**
     * Pick-up offices from the dictionary request. A reply replaces the whole list, and a new
     * GXAddressAdapter is built around it, so the tap handler always marks entries in the list
     * being shown.
     */
    private ArrayList<GXAddressEntity> mGXAddressEntityArrayList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost);
        mIntent=getIntent();
        onlineHandleEntity=(OnlineHandleEntity) mIntent.getSerializableExtra("onlineHandleEntity");
        // requestData runs before bandingViews. Its reply handlers use the text views and the
        // recipients object that bandingViews sets up, and the foreign-related preselection writes
        // to the first entry of the recipients list that bandingViews fills.
        requestData();
        bandingViews();
    }





    private void bandingViews() {
        costForHomeAddress=(LinearLayout)findViewById(R.id.costForHomeAddress);
        costBack=(ImageView)findViewById(R.id.costBack);
        costBack.setOnClickListener(this);
        costScrollView=(ScrollView)findViewById(R.id.costScrollView);
        costTotal=(TextView)findViewById(R.id.costTotal);
        costPhoneForAddress=(TextView)findViewById(R.id.costPhoneForAddress);
        costNameForAddress=(TextView)findViewById(R.id.costNameForAddress);
        costUserDefaultAddress=(TextView)findViewById(R.id.costUserDefaultAddress);
        costListView=(ListView)findViewById(R.id.costListView);
        costGotoGX=(ImageView)findViewById(R.id.costGotoGX);
        costGotoGX.setOnClickListener(this);
        mailForHome=(ImageView)findViewById(R.id.mailForHome);
        mailForHome.setOnClickListener(this);
        costAddressMore=(ImageView)findViewById(R.id.costAddressMore);
        costAddressMore.setOnClickListener(this);
        costIWantBT=(Button)findViewById(R.id.costIWantBT);
        costIWantBT.setOnClickListener(this);
        costgotoGXLayout=(FrameLayout)findViewById(R.id.costgotoGXLayout);
        costMailLayout=(FrameLayout)findViewById(R.id.costMailLayout);

        // One row per entry in onlineHandleEntity.certItemRoutes; the click handler below uses the
        // row position as the index into that same list.
        CostAdapter costAdapter=new CostAdapter(this,onlineHandleEntity);
        costListView.setAdapter(costAdapter);
        mBottomDialog = new BottomDialog(this, R.layout.dialog_buttom_layout_for_cost,
                new int[]{R.id.dailogName, R.id.dialogPrice, R.id.dialogCopyFee, R.id.dailogCopyNB, R.id.dialogTotal, R.id.closeDialog}, 0, "Bottom");
        mBottomDialog.setOnCentItemClickListener(this);
        costListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap inflates a fresh dialog layout, fills it from the tapped route and
                // installs it as the dialog content before showing it.
                mBottomDialog.create();
                View viewForDialog=LayoutInflater.from(CostActivity.this).inflate(R.layout.dialog_buttom_layout_for_cost,null);
                TextView dailogName=(TextView)viewForDialog.findViewById(R.id.dailogName);
                TextView dialogPrice=(TextView)viewForDialog.findViewById(R.id.dialogPrice);
                TextView dialogCopyFee=(TextView)viewForDialog.findViewById(R.id.dialogCopyFee);
                TextView dailogCopyNB=(TextView)viewForDialog.findViewById(R.id.dailogCopyNB);
                TextView dialogTotal=(TextView)viewForDialog.findViewById(R.id.dialogTotal);
                TextView closeDialog=(TextView)viewForDialog.findViewById(R.id.closeDialog);
                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomDialog.dismiss();
                    }
                });
                dailogName.setText(onlineHandleEntity.certItemRoutes.get(position).certName+":");
                dialogPrice.setText(onlineHandleEntity.certItemRoutes.get(position).singleFee);
                // The per-copy fee is shown only when at least one copy is ordered; with copys 0
                // the field reads 0.
                if(onlineHandleEntity.certItemRoutes.get(position).copys>0){
                    dialogCopyFee.setText(onlineHandleEntity.certItemRoutes.get(position).copyfee);
                }else {
                    dialogCopyFee.setText("0");
                }
                // Counts only the paid copies: copys 3 with freeCopys 1 shows x2.
                dailogCopyNB.setText("x"+(onlineHandleEntity.certItemRoutes.get(position).copys-onlineHandleEntity.certItemRoutes.get(position).freeCopys));
                dialogTotal.setText(onlineHandleEntity.certItemRoutes.get(position).fee.toString());
                mBottomDialog.setContentView(viewForDialog);
                mBottomDialog.show();
            }
        });
        Utils.setListViewHeightBasedOnChildren(costListView);
        costGXAddress=(ListView)findViewById(R.id.costGXAddress);



        // Adds each route's fee. For example, fees 30.0 and 20.0 make the label read ￥ 50.0.
        for(CertRequestCertItemEntity certRequestCertItemEntity:onlineHandleEntity.certItemRoutes){
            total=total+certRequestCertItemEntity.fee;
        }
        costTotal.setText("￥ "+total.toString());

        recipients=new Recipients();

        costGXAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every pick first so that only the tapped office stays marked. It then
                // switches recipients to pick-up: the current user's name and phone, the office
                // name as the address, and deliveryAddress false.
                for(GXAddressEntity gxAddressEntity:mGXAddressEntityArrayList){
                    gxAddressEntity.pick=false;
                }
                addres=true;
                recipients.name= SessionManager.getInstance().getCurrentUser().name;
                recipients.phone=SessionManager.getInstance().getCurrentUser().phone;
                mGXAddressEntityArrayList.get(position).pick=true;
                recipients.address=mGXAddressEntityArrayList.get(position).name;
                recipients.deliveryAddress=false;
                addressAdapter.notifyDataSetChanged();

            }
        });

        // Attaches the shared recipients object to the entity that sendDataToAPI serialises.
        onlineHandleEntity.recipients.add(recipients);
        // Both certificate types start in pick-up mode: the mail option is hidden, the pick-up
        // mark is shown, the office list is visible and the home address is hidden.
        if("涉外公证".equals(onlineHandleEntity.certType)){
            costMailLayout.setVisibility(View.GONE);
            costGotoGX.setImageDrawable(getResources().getDrawable(R.drawable.yes,null));
            // setOnClickListener makes a view clickable again, so this call has to come after it
            // for taps on the mark to be ignored.
            costGotoGX.setClickable(false);
            costGXAddress.setVisibility(View.VISIBLE);
            costForHomeAddress.setVisibility(View.GONE);
        }else {
            costMailLayout.setVisibility(View.GONE);
            costGotoGX.setImageDrawable(getResources().getDrawable(R.drawable.yes,null));
            costGotoGX.setClickable(false);
            costGXAddress.setVisibility(View.VISIBLE);
            costForHomeAddress.setVisibility(View.GONE);
        }

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.costBack:
                finish();
                break;
            case R.id.costGotoGX:
                // Switching the way of receiving clears the address, so the user must tap an
                // office again before submitting.
                recipients.address=null;
                GOTOGX=true;
                // When isChanged is true, this selects pick-up, unmarks home mail and sets
                // isChangeds so the next mail tap selects mail. When it is false, this only hides
                // the office list.
                if(isChanged){
                    costGotoGX.setImageDrawable(getResources().getDrawable(R.drawable.yes,null));
                    mailForHome.setImageDrawable(getResources().getDrawable(R.drawable.no,null));
                    isChangeds=true;
                    costGXAddress.setVisibility(View.VISIBLE);
                    costForHomeAddress.setVisibility(View.GONE);
                }else {
                    costGotoGX.setImageDrawable(getResources().getDrawable(R.drawable.no,null));
                    costGXAddress.setVisibility(View.GONE);
                }
                isChanged=!isChanged;
                break;
            case R.id.mailForHome:
                recipients.address=null;
                GOTOGX=false;
                addres=true;
                // When isChangeds is true, this selects home mail. It also resets isChanged so the
                // next pick-up tap selects pick-up again.
                if(isChangeds){
                    isChanged=true;
                    costGotoGX.setImageDrawable(getResources().getDrawable(R.drawable.no,null));
                    mailForHome.setImageDrawable(getResources().getDrawable(R.drawable.yes,null));
                    costGXAddress.setVisibility(View.GONE);
                    costForHomeAddress.setVisibility(View.VISIBLE);
                    // The placeholder text means no default address was found. In that case
                    // recipients keeps the null address set above, and submitting asks for a
                    // mailing address.
                    if("预留地址性息为空,请前往添加".equals(costUserDefaultAddress.getText())){}else{
                        recipients.name=defaultaddressEntity.name;
                        recipients.phone=defaultaddressEntity.phone;
                        recipients.address=defaultaddressEntity.province+defaultaddressEntity.city+defaultaddressEntity.county+defaultaddressEntity.detailAddress;


                    }

                }else {
                    mailForHome.setImageDrawable(getResources().getDrawable(R.drawable.no,null));
                    costForHomeAddress.setVisibility(View.GONE);
                }
                isChangeds=!isChangeds;
                break;
            case R.id.costAddressMore:
                // AddressActivity reports the chosen or changed address back through
                // onActivityResult with REQUESTCODE.
                Intent intent=new Intent(this,AddressActivity.class);
                intent.putExtra("addPartyActivity","addPartyActivity");
                startActivityForResult(intent,REQUESTCODE);
                break;
            case R.id.costIWantBT:
                // Submission needs a chosen way of receiving and a non-empty address;
                // TextUtils.isEmpty treats null as empty. Otherwise a toast asks for whichever is
                // missing.
                if(addres){
                    if(!TextUtils.isEmpty(recipients.address)){
                        sendDataToAPI();
                    }else {
                        Toast.makeText(this,"请选择邮寄地址",Toast.LENGTH_LONG).show();}
                }else {
                    Toast.makeText(this,"请选择领取方式",Toast.LENGTH_LONG).show();
                    }
                break;
        }
    }

    /**
     * Fires two independent GET requests whose replies may arrive in either order.
     * onActivityResult runs both again after result code 4.
     */
    private void requestData() {
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/UserAddress.action?verb=get&target=getUserDefaultAddressByUserId" +
                "&userId=" + SessionManager.getInstance().getCurrentUser().id, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                Gson gson = new Gson();
                // The server sends the text null in ent when the user has no default address.
                if(!"null".equals(clientResult.getParams().get("ent"))) {
                    ent="ent";
                    defaultaddressEntity = gson.fromJson(clientResult.getParams().get("ent"), DefaultAddressEntity.class);
                    costUserDefaultAddress.setText(defaultaddressEntity.province + defaultaddressEntity.city + defaultaddressEntity.county + defaultaddressEntity.detailAddress);
                    costPhoneForAddress.setText(defaultaddressEntity.phone);
                    costNameForAddress.setText(defaultaddressEntity.name);
                    // Only while no way of receiving is chosen: a tapped office or the foreign-related
                    // preselection (whose reply may arrive first) is not replaced by the home address.
                    if(!addres){
                    recipients.name=defaultaddressEntity.name;
                    recipients.phone=defaultaddressEntity.phone;
                    recipients.address=defaultaddressEntity.province + defaultaddressEntity.city + defaultaddressEntity.county + defaultaddressEntity.detailAddress;
                    recipients.deliveryAddress=true;
                    }
                }else {
                    // Without a default address, the placeholder text is shown, which the mail
                    // option checks for. addres is also reset, so submit asks for a way of
                    // receiving.
                    costUserDefaultAddress.setText("预留地址性息为空,请前往添加");
                    costPhoneForAddress.setText("");
                    costNameForAddress.setText("");
                    addres=false;

                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {

            }
        });
        final String finalUrl;
        // Foreign-related requests load their own pick-up office dictionary; every other type uses
        // the general certificate pick-up dictionary.
        if("涉外公证".equals(onlineHandleEntity.certType)){
            finalUrl="${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=GXExApp.国信涉外领证地址";
        }else {
            finalUrl="${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=GX.证书领取地址";
        }
        RequestCenter.sendRequestWithGET(finalUrl,null,new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if(clientResult.isSuccess()){
                    Type type=new TypeToken<ArrayList<GXAddressEntity>>(){}.getType();
                    Gson gson=new Gson();
                    mGXAddressEntityArrayList=gson.fromJson(clientResult.getParams().get("dictionary"),type);
                    // Foreign-related certificates are picked up at the first listed office by default
                    if(finalUrl.equals("${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=GXExApp.国信涉外领证地址")){
                        addres=true;
                        // Expects at least one office; an empty dictionary list makes get(0) throw
                        // IndexOutOfBoundsException.
                        mGXAddressEntityArrayList.get(0).pick=true;
                        // Entry 0 is the recipients object added in bandingViews when the entity's
                        // list started empty. It is filled with the current user and the first
                        // office.
                        onlineHandleEntity.recipients.get(0).phone= SessionManager.getInstance().getCurrentUser().phone;
                        onlineHandleEntity.recipients.get(0).name= SessionManager.getInstance().getCurrentUser().name;
                        onlineHandleEntity.recipients.get(0).address=mGXAddressEntityArrayList.get(0).name;
                        onlineHandleEntity.recipients.get(0).deliveryAddress=false;

                    }
                    addressAdapter=new GXAddressAdapter(CostActivity.this,mGXAddressEntityArrayList);
                    costGXAddress.setAdapter(addressAdapter);
                    Utils.setListViewHeightBasedOnChildren(costGXAddress);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                LogCat.e("ClientResult"+clientResult.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 4 reruns both requests, which refreshes the default address and rebuilds the
        // office list. For foreign-related requests it also marks the first office again.
        if (resultCode == 4 && requestCode == REQUESTCODE) {
            requestData();
        }
        // Result code 1 carries the chosen AddressEntity. It becomes the home-mail address and
        // marks a way of receiving as chosen.
        if (resultCode == 1 && requestCode == REQUESTCODE) {
            AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("addressEntity");
            costUserDefaultAddress.setText(addressEntity.province + addressEntity.city + addressEntity.county + addressEntity.detailAddress);
            costPhoneForAddress.setText(addressEntity.phone);
            costNameForAddress.setText(addressEntity.name);
            recipients.phone=addressEntity.phone;
            recipients.name=addressEntity.name;
            recipients.address=addressEntity.province + addressEntity.city + addressEntity.county + addressEntity.detailAddress;
            recipients.deliveryAddress=true;
            addres=true;


        }
    }

    private void sendDataToAPI() {
        // Turn the per-copy fee into the total fee for the paid copies
        String[] copyfees=new String[onlineHandleEntity.certItemRoutes.size()];
        for(int i=0;i<onlineHandleEntity.certItemRoutes.size();i++){
           // Rewrites copyfee in place from a per-copy price string to the total for the paid
           // copies. For example, copys 3, freeCopys 1 and "5.0" give "10.0". The per-copy prices
           // are put back once the request is built, so submitting again starts from them; a
           // non-numeric copyfee throws NumberFormatException.
           copyfees[i]=onlineHandleEntity.certItemRoutes.get(i).copyfee;
           onlineHandleEntity.certItemRoutes.get(i).copyfee=""+(onlineHandleEntity.certItemRoutes.get(i).copys-onlineHandleEntity.certItemRoutes.get(i).freeCopys)*Double.parseDouble(onlineHandleEntity.certItemRoutes.get(i).copyfee);
        }
        RequestParams params = new RequestParams();
        Gson gson=new Gson();
        // json is taken while copyfee holds the paid-copy totals, so the request carries those
        // totals even though the loop below restores the prices.
        String json=gson.toJson(onlineHandleEntity);
        for(int i=0;i<copyfees.length;i++){
           onlineHandleEntity.certItemRoutes.get(i).copyfee=copyfees[i];
        }
        // The single entity parameter carries the whole request, including the recipients list and
        // the rewritten copy fees.
        params.put("entity",json);
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppCertRequest.action?verb=put&target=applyCertRequest",
                params, new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult clientResult) {
                        // Only a successful result leaves the screen; a reply that is not
                        // successful shows nothing and leaves the user on this screen.
                        if (clientResult.isSuccess()) {
                            startActivity(new Intent(CostActivity.this,OnlineBidCostActivity.class));
                            onlineHandleEntity=null;
                            finish();

                        }

                    }

                    @Override
                    public void onFailure(final ClientResult clientResult) {
                        // Posts the toast to the UI thread, showing the failure result's text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CostActivity.this, clientResult.toString(), Toast.LENGTH_LONG).show();

                                       }
                        });
                    }
                });

    }

    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {
        // Closes the fee detail dialog when its close view is reported.
        if(view.getId()==R.id.closeDialog){
            mBottomDialog.dismiss();
            dialog.dismiss();
        }
    }
}
