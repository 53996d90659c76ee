/*
 * Loads the current user's delivery addresses from the server, parses the "list" parameter with
 * Gson, and shows them through AddressListAdapter, whose callbacks report an action string and a
 * position. Adding or editing opens AddressItemEditActivity, and when that returns result code 3
 * the list is cleared and fetched again. Tapping an item returns that address to the caller with
 * result code 1, and the back button returns code 4; both use the launching intent.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AddressEntity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.UserCenter.adapter.AddressListAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddressActivity extends BaseActivity implements View.OnClickListener, AddressListAdapter.AddressListAdapterCallBack {
    private ImageView addressBack;
    private Button BTAddress;
    private ListView addressListView;
    private Intent intent;
    /**
     * Starts empty so the empty-state check works before the first successful load. Each
     * successful fetch replaces it with a new list.
     */
    private ArrayList<AddressEntity> addressEntityList = new ArrayList<>();
    private ImageView address_null_IV;
    /**
     * The two request codes tell add and edit apart, although onActivityResult refreshes the same
     * way for both.
     */
    private int EDIT_REQUESTCODE = 1;
    private int ADD_REQUESTCODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        // The launching intent is kept so results can be returned on it.
        intent = getIntent();
        initView();//获取UI
        getAddressList();
    }

    /**
     * 获取收货地址管理列表
     */
    private void getAddressList() {
        // A missing user or an empty id is reported as a caught exception, and the method returns
        // without a request, leaving the shown list unchanged.
        if (SessionManager.getInstance().getCurrentUser() != null) {
            if (TextUtils.isEmpty(SessionManager.getInstance().getCurrentUser().id)){
                CrashReport.postCatchedException(new Throwable("AddressActivity.SessionManager.getInstance().getCurrentUser().id==null || SessionManager.getInstance().getCurrentUser()==null"));
                return;
            }
            RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/UserAddress.action?verb=list&target=getUserAddressListByUserId&userId=" + SessionManager.getInstance().getCurrentUser().id, null, new DisposeDataListener() {
                @Override
                public void onSuccess(ClientResult result) {
                    if (result.isSuccess()) {//判断请求是否成功
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<AddressEntity>>() {
                        }.getType();
                        // The "list" parameter is a JSON string. TypeToken keeps the generic
                        // element type so Gson builds AddressEntity objects instead of maps.
                        addressEntityList = gson.fromJson(result.getParams().get("list"), listType);
                        setAdapterList();
                    }

                    // This also runs when the request did not succeed, so the empty-state icon
                    // then reflects the list already held.
                    if (addressEntityList.size() != 0) {
                        address_null_IV.setVisibility(View.GONE);
                    } else {
                        address_null_IV.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(ClientResult result) {
                }
            });

        } else {
            CrashReport.postCatchedException(new Throwable("AddressActivity.SessionManager.getInstance().getCurrentUser().id==null || SessionManager.getInstance().getCurrentUser()==null"));
        }
    }

    private void setAdapterList() {
        // A new adapter is built over the current list object each time, because refreshes replace
        // or clear that list.
        AddressListAdapter addressListAdapter = new AddressListAdapter(this, addressEntityList, this);
        addressListView.setAdapter(addressListAdapter);
        addressListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 3 means the edit screen saved something; other results, such as backing
        // out, leave the list as it is. Clearing and rebinding first shows an empty list until the
        // refetch arrives.
        if (resultCode == 3) {//判断返回结果状态，请求成功后更新数据
            if (requestCode == EDIT_REQUESTCODE) {
// 修改
                addressEntityList.clear();
                setAdapterList();
                getAddressList();
            }

            if (requestCode == ADD_REQUESTCODE) {
// 新增
                addressEntityList.clear();
                setAdapterList();
                getAddressList();
            }
        }

    }

    /**
     * 绑定控件
     */
    private void initView() {

        address_null_IV = (ImageView) findViewById(R.id.address_null_IV);
        addressListView = (ListView) findViewById(R.id.addressListView);
        BTAddress = (Button) findViewById(R.id.BTAddress);
        BTAddress.setOnClickListener(this);
        addressBack = (ImageView) findViewById(R.id.AddressBack);
        addressBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.AddressBack://点击返回
                // The caller sees code 4 for a plain back, as opposed to code 1 for a selected
                // address.
                setResult(4, intent);//设置请求结果编号，用于判断请求情况
                finish();
                break;

            case R.id.BTAddress://点击创建
                startActivityForResult(new Intent(BaseApplication.getContext(), AddressItemEditActivity.class), ADD_REQUESTCODE);
                break;
        }
    }

    @Override
    public void addressListAdapterCallBack(View view, int position, String action) {
        // The action strings come from AddressListAdapter. Any other value is ignored.
        switch (action) {
            case "edit":
                Intent intent1 = new Intent(BaseApplication.getContext(), AddressItemEditActivity.class);
                intent1.putExtra("AddressEntity", addressEntityList.get(position));//将地址实体传给修改页面
                intent1.putExtra("title", "编辑");//将标题传给修改页面
                startActivityForResult(intent1, EDIT_REQUESTCODE);
                break;
            case "ChilkItem":
                AddressEntity addressEntity = addressEntityList.get(position);
                // The chosen entity goes back on the original launching intent with result code 1.
                intent.putExtra("addressEntity", addressEntity);
                setResult(1, intent);//设置请求结果编号，用于判断请求情况
                finish();
                break;
        }
    }


}
