/*
 * Lets the user add a new shipping address or edit or delete an existing one, then posts the
 * change to the address service. The launching intent decides the mode: a "title" extra equal to
 * "编辑" carries a serialized AddressEntity to edit, and no title means adding. Edit mode changes
 * addressEntity in place, while newAddressEntity collects the add payload and always receives the
 * picker's province, city and county, which the submit check reads in both modes. Every successful
 * request sets result code 3 with the launch intent and finishes.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.AddressEntity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.SendAddressEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.Utils;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

/**
 * 用户中心地址Item的编辑和添加操作
 */
public class AddressItemEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView AddressItemEditBack;
    private LinearLayout addressItemEditLinLayout;
    private TextView TVuserAddress,address_item_title;
    private ImageView AddressItemDel;
    private Switch address_item_swith;
    private EditText address_item_UserName,address_item_UserPhone,address_item_userAddress;
    private Button BTAddress;


    /**
     * Created with the activity; init(this) in onCreate must run before showCityPicker, which is
     * only reached from a click.
     */
    private CityPickerView mPicker=new CityPickerView();//新建三级联动

    /**
     * The address being edited, read from the intent only in edit mode; it stays null when adding.
     */
    private AddressEntity addressEntity;
    /**
     * Mirrors the switch; the edit path copies it into addressEntity just before sending.
     */
    private boolean ifDefaultAddress = false;
    /**
     * Kept for the repeated title checks and handed back unchanged in every setResult call.
     */
    private Intent intent;

    /**
     * Add-mode payload; in edit mode it also holds copied values so the province check in onClick
     * passes without reopening the picker.
     */
    private SendAddressEntity newAddressEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_item_edit);

        // Done once here rather than per picker opening.
        mPicker.init(this);//init方法 一开始传入context做成一个属性使用

        initView();

    }

    /**
     * Binds views and listeners, then fills the form from the intent when in edit mode.
     */
    private void initView() {
        //点击监听
        TVuserAddress = (TextView) findViewById(R.id.TVuserAddress);

        addressItemEditLinLayout = (LinearLayout) findViewById(R.id.addressItemEditLinLayout);
        addressItemEditLinLayout.setOnClickListener(this);

        AddressItemDel = (ImageView) findViewById(R.id.AddressItemDel);
        AddressItemDel.setOnClickListener(this);

        address_item_swith = (Switch) findViewById(R.id.address_item_swith);
        address_item_UserPhone = (EditText) findViewById(R.id.address_item_UserPhone);
        address_item_userAddress = (EditText) findViewById(R.id.address_item_userAddress);
        address_item_UserName = (EditText) findViewById(R.id.address_item_UserName);

        BTAddress = (Button) findViewById(R.id.BTAddress);
        BTAddress.setOnClickListener(this);

        address_item_title = (TextView) findViewById(R.id.address_item_title);
        AddressItemEditBack = (ImageView) findViewById(R.id.AddressItemEditBack);
        AddressItemEditBack.setOnClickListener(this);

        //界面绑定数据
        intent = this.getIntent();
        newAddressEntity = new SendAddressEntity();
        // The null check comes first because add mode may launch with no title extra, and equals
        // on null would throw.
        if((intent.getStringExtra("title") != null) && (intent.getStringExtra("title").equals("编辑"))){
            address_item_title.setText(intent.getStringExtra("title"));

            addressEntity = (AddressEntity) intent.getSerializableExtra("AddressEntity");
            address_item_UserPhone.setText(addressEntity.phone);

            // Copies the existing fields so newAddressEntity.province is non-empty in edit mode
            // and the submit check accepts an unchanged address.
            newAddressEntity.phone = addressEntity.phone;
            newAddressEntity.name = addressEntity.name;
            newAddressEntity.province = addressEntity.province;
            newAddressEntity.city = addressEntity.city;
            newAddressEntity.county = addressEntity.county;
            newAddressEntity.detailAddress = addressEntity.detailAddress;

            address_item_UserName.setText(addressEntity.name);
            // Parts are joined with no separator, e.g. "云南省" + "昆明市" + county + detail gives one
            // continuous label.
            TVuserAddress.setText(addressEntity.province + addressEntity.city + addressEntity.county + addressEntity.detailAddress);
            // The delete icon is only made visible here, where addressEntity has been assigned.
            AddressItemDel.setVisibility(View.VISIBLE);
            ifDefaultAddress = addressEntity.ifDefaultAddress;
            address_item_swith.setChecked(ifDefaultAddress);
        }

        // Registered after setChecked, so the initial value from the intent does not fire it;
        // later toggles update both the flag and the add payload.
        address_item_swith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                if (ischeck) {
                    ifDefaultAddress = true;
                    newAddressEntity.ifDefaultAddress = true;
                } else {
                    newAddressEntity.ifDefaultAddress = false;
                    ifDefaultAddress = false;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AddressItemEditBack: {
                finish();
                break;
            }
            case R.id.addressItemEditLinLayout: {
                //强制隐藏键盘
                addressItemEditLinLayout.setFocusableInTouchMode(true);
                addressItemEditLinLayout.setFocusable(true);
                addressItemEditLinLayout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressItemEditLinLayout.getWindowToken(), 0);


                thisActivityShowCityPicker();
                break;
            }
            case R.id.AddressItemDel: {
                //调用接口.删除当前物理地址
                deleteUserAddressById();
                break;
            }
            case R.id.BTAddress: {
                // Checks run in order name, phone, detail, province, and only the first empty one
                // is reported; the province test reads newAddressEntity, which holds either the
                // picker choice or the copied value.
                if(!TextUtils.isEmpty(address_item_UserName.getText().toString())) {
                    if (!TextUtils.isEmpty(address_item_UserPhone.getText().toString())) {
                        if (!TextUtils.isEmpty(address_item_userAddress.getText().toString())) {
                            if (!TextUtils.isEmpty(newAddressEntity.province)) {
                                sendAddressToApi();
                            } else {
                                Toast.makeText(this, "请选择省市区信息", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "请选择和填写详细地址", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Uses addressEntity.id, so it needs edit mode, where addressEntity is set and the delete icon
     * is shown.
     */
    private void deleteUserAddressById() {

        RequestParams requestParams = new RequestParams();
        requestParams.put("id",addressEntity.id.toString());

        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserAddress.action?verb=remove&target=deleteUserAddressById", requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                Toast.makeText(AddressItemEditActivity.this,"删除成功!",Toast.LENGTH_LONG).show();
                // The caller gets result code 3 with the original launch intent, the same code the
                // save paths return.
                AddressItemEditActivity.this.setResult(3,intent);
                finish();
            }

            @Override
            public void onFailure(ClientResult failureResult) {
                // A failure is only logged; the screen stays open with its data intact.
                LogCat.e(failureResult.toString());
            }
        });
    }

    /**
     * Chooses the edit or add request from the title extra, validates the phone with
     * Utils.LegalNumber, and sends the entity as JSON under "entity".
     */
    private void sendAddressToApi() {
        if(intent.getStringExtra("title") != null){
            if(intent.getStringExtra("title").equals("编辑")) {
                RequestParams requestParams = new RequestParams();
                // Name is written into addressEntity before the phone check, so a rejected phone
                // returns with this field already changed.
                addressEntity.name = address_item_UserName.getText().toString();
                if (Utils.LegalNumber(address_item_UserPhone.getText().toString())) {
                    addressEntity.phone = address_item_UserPhone.getText().toString();
                } else {
                    Toast.makeText(AddressItemEditActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                addressEntity.detailAddress = address_item_userAddress.getText().toString();
                addressEntity.ifDefaultAddress = ifDefaultAddress;
                // The whole edited entity is serialized, including any province, city or county
                // changed through the picker.
                String address = new Gson().toJson(addressEntity);
                requestParams.put("entity", address);

                RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserAddress.action?verb=put&target=editUserAddress", requestParams, new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult clientResult) {
                        Toast.makeText(AddressItemEditActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                        AddressItemEditActivity.this.setResult(3, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(ClientResult failureResult) {
                        LogCat.e(failureResult.toString());
                    }
                });
            }
        }else{
            // Reached only when the intent has no title extra.
            RequestParams requestParams = new RequestParams();
            if(Utils.LegalNumber(address_item_UserPhone.getText().toString())){
                newAddressEntity.phone =address_item_UserPhone.getText().toString();
            }else {
                Toast.makeText(AddressItemEditActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                return;
            }
            newAddressEntity.name = address_item_UserName.getText().toString();
            newAddressEntity.detailAddress = address_item_userAddress.getText().toString();
            // The owner id comes from the session's current user, since a new address has no id of
            // its own yet.
            newAddressEntity.userId = SessionManager.getInstance().getCurrentUser().id;
            String address = new Gson().toJson(newAddressEntity);
            requestParams.put("entity", address);

            RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserAddress.action?verb=put&target=addUserAddress", requestParams, new DisposeDataListener() {
                @Override
                public void onSuccess(ClientResult clientResult) {
                    Toast.makeText(AddressItemEditActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                    AddressItemEditActivity.this.setResult(3,intent);
                    finish();
                }

                @Override
                public void onFailure(ClientResult failureResult) {
                    LogCat.e(failureResult.toString());
                }
            });
        }
    }

    /**
     * Builds the picker configuration and selection listener on each opening, then shows the
     * picker.
     */
    private void thisActivityShowCityPicker() {
        //构建省市区选择器
        CityConfig cityConfig = new CityConfig.Builder()
                .province("云南省")//默认选中的省
                .city("昆明市")//默认选中的市
                .setShowGAT(true)//是否展示港澳台
                .provinceCyclic(false)//省份滚轮是否可以循环滚动
                .cityCyclic(false)//城市滚轮是否可以循环滚动
                .districtCyclic(false)//区县滚轮是否循环滚动
                .build();

        // Config and listener are replaced each time the picker opens, so the last registered
        // listener is the one that writes the selection.
        mPicker.setConfig(cityConfig);
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                //省市区联动结束
                if(province != null) {
                    // In edit mode each part goes to both entities: the edit request sends
                    // addressEntity, while the submit check reads newAddressEntity.
                    if((intent.getStringExtra("title") != null) && (intent.getStringExtra("title").equals("编辑"))){
                        addressEntity.province = province.toString();
                    }
                    newAddressEntity.province = province.toString();
                }
                if(city != null) {
                    if((intent.getStringExtra("title") != null) && (intent.getStringExtra("title").equals("编辑"))){
                        addressEntity.city = city.toString();
                    }
                    newAddressEntity.city = city.toString();
                }
                if(district != null) {
                    if((intent.getStringExtra("title") != null) && (intent.getStringExtra("title").equals("编辑"))){
                        addressEntity.county = district.toString();
                    }
                    newAddressEntity.county = district.toString();
                }
                // Null parts become empty strings, e.g. a province and city with no district show
                // as those two names joined; this replaces the edit-mode label that also held the
                // detail address.
                TVuserAddress.setText((province != null?province.toString():"") + (city != null?city.toString():"") +(district != null?district.toString():""));
            }

            @Override
            public void onCancel() {
                // Cancelling only shows a toast; earlier picks stay in both entities.
                Toast.makeText(AddressItemEditActivity.this, "已取消", Toast.LENGTH_LONG).show();
            }
        });
        //显示
        mPicker.showCityPicker();
    }


}
