/*
 * Lets the user build the list of notarization items held in the OnlineHandleEntity passed in the
 * intent, then passes the entity on to SendMaterialOfNotarizationActivity. On creation, each
 * existing route of the entity becomes a row entity in the list. New items come back from
 * SelectListOfNotarizationActivity through onActivityResult and are appended both as rows and as
 * routes. Three lists share row positions (mNotarizationEntityList, idList, nameList), but
 * certItemRoutes can still hold deleted routes, so the adapter callback first maps a row position
 * to a route index and only then edits copies, fees or deletion state. Routes with a nonzero id
 * are marked dirty 2 when changed and dirty 9 when deleted, instead of being removed.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.CertRequestCertItemEntity;
import com.lorlemex.gxexapp.entity.NotarizationEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.NotarizationListAdapter;
import com.lorlemex.gxexapp.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公证页面
 */
public class NotarizationActivity extends BaseActivity implements View.OnClickListener, NotarizationListAdapter.NotarizationListAdapterCallback {
    private ListView notarizationListView;
    private TextView addNewNotarization;
    private Intent mIntent;
    private ImageView NotarizationActivityBack;
    private Button BTNotarization;
    /**
     * Request code for the selection screen; onActivityResult acts only on a result that carries
     * both this code and result code 9.
     */
    private int REQEUESTCODE = 1;
    private FrameLayout addnotarizationItemEdit;
    private OnlineHandleEntity onlineHandleEntity;
    /**
     * paidCopiesFee is scratch for the "add" callback: the number of copies beyond the free count,
     * times the fee per copy.
     */
    private Double price, paidCopiesFee;
    private CertRequestCertItemEntity certRequestCertItemEntity;
    private NotarizationListAdapter adapter;
    /**
     * Working values for the adapter callback; "add" sets initPrice and "less" sets totalPrice
     * from the row before reading them, so no value carries over from one row to another.
     */
    private Double totalPrice = 0.00;
    private int initCopys = 0;
    private Double initPrice = 0.00;

    /**
     * Holds one row entity per visible row; the adapter is built over this list and is refreshed
     * with notifyDataSetChanged after each change.
     */
    private List<NotarizationEntity> mNotarizationEntityList = new ArrayList<>();

    /**
     * idList and nameList run parallel to mNotarizationEntityList, index for index; "del" removes
     * the same position from all three, and the submit button checks idList's size to tell whether
     * any item is chosen.
     */
    private ArrayList<Integer> idList = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();

        if (mNotarizationEntityList.size() != 0) {
            mNotarizationEntityList.clear();
        }
        // The entity must be present in the intent, because backFill reads its certItemRoutes
        // without a null check.
        onlineHandleEntity = (OnlineHandleEntity) mIntent.getSerializableExtra("onlineHandleEntity");
        setContentView(R.layout.activity_notarization);
        // bandingViews must run before backFill, since backFill refreshes the adapter that
        // bandingViews creates.
        bandingViews();
        backFill();
    }

    /**
     * 回填已有的公证事项数据
     */
    private void backFill() {
        // Each route becomes a row whose rawData stores numbers as strings; the adapter callback
        // parses them back, so every numeric key written here must stay parseable.
        for (CertRequestCertItemEntity entity : onlineHandleEntity.certItemRoutes) {
            NotarizationEntity tempNotarizationEntity = new NotarizationEntity();

            tempNotarizationEntity.rawData = new HashMap<>();
            tempNotarizationEntity.rawData.put("id",
                    entity.certItemId);
            tempNotarizationEntity.rawData.put("price",
                    "" + entity.fee);
            tempNotarizationEntity.rawData.put("name",
                    entity.name);
            tempNotarizationEntity.rawData.put("copyfee",
                    "" + entity.copyReapplyFee);
            tempNotarizationEntity.rawData.put("copys",
                    "" + entity.copys);
            tempNotarizationEntity.rawData.put("desc",
                    entity.desc);
            // freeCopys and freecount carry the same value; the "add" and "less" callbacks read
            // only "freecount".
            tempNotarizationEntity.rawData.put("freeCopys", "" + entity.freeCopys);
            tempNotarizationEntity.rawData.put("freecount",
                    "" + entity.freeCopys);
            // fee is the route's total, paid copies included; "initPrice" keeps the base that
            // "add" adds the paid copies to, e.g. 140 with copys 3, freeCopys 1 and 20 a copy gives 100.
            tempNotarizationEntity.rawData.put("initPrice",
                    "" + (entity.fee - Math.max(0, entity.copys - entity.freeCopys) * entity.copyReapplyFee));

            // Integer.parseInt throws NumberFormatException when certItemId is null or not
            // numeric, which aborts the screen's creation.
            int tempNotarizationEntityId = Integer.parseInt
                    (tempNotarizationEntity.rawData.get("id"));

            // 回填时记录已添加的公证事项ID,提交时据此判断是否已选择公证事项
            idList.add(tempNotarizationEntityId);
            mNotarizationEntityList.add(tempNotarizationEntity);

            adapter.notifyDataSetChanged();
            Utils.setListViewHeightBasedOnChildren(notarizationListView);
        }

        // Fills the string fields (copyfee, singleFee, certName) that newly added routes get in
        // onActivityResult, so restored and new routes carry the same fields; singleFee is the
        // base price, as for a new route.
        for (int i = 0; i < onlineHandleEntity.certItemRoutes.size(); i++) {
            onlineHandleEntity.certItemRoutes.get(i).copyfee = "" + onlineHandleEntity.certItemRoutes.get(i).copyReapplyFee;
            // Row i belongs to route i, because the first loop walked certItemRoutes in the same
            // order.
            onlineHandleEntity.certItemRoutes.get(i).singleFee = mNotarizationEntityList.get(i).rawData.get("initPrice");
            onlineHandleEntity.certItemRoutes.get(i).certName = onlineHandleEntity.certItemRoutes.get(i).name;
            nameList.add(onlineHandleEntity.certItemRoutes.get(i).name);
        }
    }

    /**
     * Wires the three clickable views to onClick and attaches the adapter; passing this activity
     * as the callback sends row button taps to notarizationListAdapterClickCallBack.
     */
    private void bandingViews() {
        notarizationListView = (ListView) findViewById(R.id.notarizationListView);
        addNewNotarization = (TextView) findViewById(R.id.addNewNotarization);
        addNewNotarization.setOnClickListener(this);
        NotarizationActivityBack = (ImageView) findViewById(R.id.NotarizationActivityBack);
        NotarizationActivityBack.setOnClickListener(this);
        BTNotarization = (Button) findViewById(R.id.BTNotarization);
        BTNotarization.setOnClickListener(this);

        // 上方数据
        adapter = new NotarizationListAdapter(this,
                mNotarizationEntityList, this);
        notarizationListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(notarizationListView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.NotarizationActivityBack:
                finish();
                break;

            case R.id.BTNotarization:
                // Submitting needs at least one visible row; the extras carry the whole entity,
                // including routes marked dirty 9, plus the ids and names of the visible rows
                // only.
                if (idList.size() > 0) {
                    // 保存数据,并跳转下一页
                    startActivity(new Intent(this, SendMaterialOfNotarizationActivity.class).putExtra("onlineHandleEntity", onlineHandleEntity).putIntegerArrayListExtra("idlist", idList).putStringArrayListExtra("nameList", nameList));
                } else {
                    // 如果没有公证事项,提示必须添加公证事项
                    Toast.makeText(this, "请选择公证事项", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.addNewNotarization:
                // A fresh route object is made before each selection, so every picked item is
                // appended as its own CertRequestCertItemEntity.
                certRequestCertItemEntity = new CertRequestCertItemEntity();
                startActivityForResult(new Intent(this, SelectListOfNotarizationActivity.class).putExtra("onlineHandleEntity", onlineHandleEntity), REQEUESTCODE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancelled selection, leaves all lists unchanged.
        if (resultCode == 9 && requestCode == REQEUESTCODE) {
            // A screen recreated while the selection was open has no entity from the click yet.
            if (certRequestCertItemEntity == null) {
                certRequestCertItemEntity = new CertRequestCertItemEntity();
            }
            // 点击添加后的公证事项
            NotarizationEntity tempNotarizationEntity = (NotarizationEntity) data.getSerializableExtra("NotarizationEntity");
            int tempNotarizationEntityId = Integer
                    .parseInt(tempNotarizationEntity.rawData.get("id"));
            idList.add(tempNotarizationEntityId);
            mNotarizationEntityList.add(tempNotarizationEntity);

            // Each field is copied only when the picked value is non-empty, so the new route keeps
            // its defaults otherwise; copys falls back to 1.
            if (!TextUtils.isEmpty(tempNotarizationEntity.rawData.get("id")))
                certRequestCertItemEntity.certItemId = tempNotarizationEntity.rawData.get("id");

            if (!TextUtils.isEmpty(tempNotarizationEntity.rawData.get("price")))
                certRequestCertItemEntity.fee = Double.parseDouble(tempNotarizationEntity.rawData.get("price"));

            if (!TextUtils.isEmpty(tempNotarizationEntity.rawData.get("name")))
                certRequestCertItemEntity.certName = tempNotarizationEntity.rawData.get("name");

            if (!TextUtils.isEmpty(tempNotarizationEntity.rawData.get("copyfee")))
                certRequestCertItemEntity.copyfee = tempNotarizationEntity.rawData.get("copyfee");

            // singleFee holds the item's base price, just as backFill gives restored routes their
            // initPrice.
            if (!TextUtils.isEmpty(tempNotarizationEntity.rawData.get("price")))
                certRequestCertItemEntity.singleFee = tempNotarizationEntity.rawData.get("price");

            if (!TextUtils.isEmpty(tempNotarizationEntity.rawData.get("freecount"))) {
                certRequestCertItemEntity.freecount = Integer
                        .parseInt(tempNotarizationEntity.rawData.get("freecount"));
                certRequestCertItemEntity.freeCopys = Integer
                        .parseInt(tempNotarizationEntity.rawData.get("freecount"));
            }

            if (!TextUtils.isEmpty(tempNotarizationEntity.rawData.get("copys")))
                certRequestCertItemEntity.copys = Integer.parseInt(tempNotarizationEntity.rawData.get("copys"));
            else
                certRequestCertItemEntity.copys = 1;

            // The name comes from the entity's name field, while backFill takes names from the
            // routes.
            nameList.add(tempNotarizationEntity.name);

            // The route is appended last, so new routes follow row order, with deleted saved
            // routes still in between.
            onlineHandleEntity.certItemRoutes.add(certRequestCertItemEntity);

            // 添加事项后刷新ListView的数据
            adapter.notifyDataSetChanged();
            Utils.setListViewHeightBasedOnChildren(notarizationListView);
        }
    }

    /**
     * 事件回调方法
     *
     * @param viewHold  Item容器View
     * @param position  Item的位置
     * @param viewParam 携带view的参数
     */
    @Override
    public void notarizationListAdapterClickCallBack(NotarizationListAdapter.ViewHold viewHold, int position, String viewParam) {
        // Deleted saved routes stay in certItemRoutes (dirty 9) but leave the rows, so the row's
        // route is found by skipping them.
        int route = position;
        // Raising route inside the loop also extends its bound. Example: routes [A dirty 9, B, C]
        // and position 1: at i=0, A is deleted so route becomes 2; B and C are not, so row 1 maps
        // to C.
        for (int i = 0; i <= route; i++) {
            if (onlineHandleEntity.certItemRoutes.get(i).dirty == 9) {
                route++;
            }
        }
        switch (viewParam) {
            //添加
            case "add":
                TextView add_num = viewHold.spacer;
                // On the first "add" of a newly picked item, the original "price" is kept as
                // "initPrice" before "price" starts holding the running total (backFill sets it for
                // restored items). Every later total is computed from that base.
                if (mNotarizationEntityList.get(position).rawData.get("initPrice") == null) {
                    mNotarizationEntityList.get(position).rawData.put("initPrice", mNotarizationEntityList.get(position).rawData.get("price"));
                    initPrice = Double.parseDouble(mNotarizationEntityList.get(position).rawData.get("initPrice"));

                } else {
                    initPrice = Double.parseDouble(mNotarizationEntityList.get(position).rawData.get("initPrice"));
                }

                // The row's copy count lives in the spacer TextView; it is read, incremented and
                // written back before the fee is computed from it.
                add_num.setText(String.valueOf(Integer.parseInt(add_num.getText().toString()) + 1));

                // 超出免费份数的份数*每份副本费
                paidCopiesFee = (Integer.parseInt(add_num.getText().toString()) - Integer.parseInt(mNotarizationEntityList.get(position).rawData.get("freecount"))) * Double.parseDouble(mNotarizationEntityList.get(position).rawData.get("copyfee"));
                // When the copies do not exceed the free count, the paid part is zero or negative
                // and the price stays at the base.
                if (paidCopiesFee > 0) {
                    totalPrice = initPrice + paidCopiesFee;
                } else {
                    totalPrice = initPrice;
                }

                // Shown with Double's default text, e.g. "140.0元".
                viewHold.item_much.setText(totalPrice + "元");
                mNotarizationEntityList.get(position).rawData.put("copys", add_num.getText().toString());
                mNotarizationEntityList.get(position).rawData.put("price", totalPrice + "");

                // 每次按加后更新onlineHandleEntity中的数据
                onlineHandleEntity.certItemRoutes.get(route).fee = totalPrice;

                // Only routes with a nonzero id are flagged dirty 2; routes added on this screen
                // keep their flag.
                if (onlineHandleEntity.certItemRoutes.get(route).id != 0) {
                    onlineHandleEntity.certItemRoutes.get(route).dirty = 2;
                }

                onlineHandleEntity.certItemRoutes.get(route).copys = Integer.parseInt(add_num.getText().toString());
                break;

            case "del":
                // idList.remove(int) removes by index, not by value, because position is a
                // primitive int.
                mNotarizationEntityList.remove(position);
                idList.remove(position);
                nameList.remove(position);

                // route was computed before any row was removed, so it still points to this row's
                // route; a saved route stays and is marked 9 so later lookups skip it, while a new
                // route is dropped outright.
                if (onlineHandleEntity.certItemRoutes.get(route).id != 0) {
                    onlineHandleEntity.certItemRoutes.get(route).dirty = 9;
                } else {
                    onlineHandleEntity.certItemRoutes.remove(route);
                }

                adapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(notarizationListView);
                break;

            //减少
            case "less":
                TextView less_num = viewHold.spacer;
                // The count never drops below 1.
                if (Integer.parseInt(less_num.getText().toString()) > 1) {
                    less_num.setText((Integer.parseInt(less_num.getText().toString()) - 1) + "");
                    mNotarizationEntityList.get(position).rawData.put("copys", less_num.getText().toString());

                    // Decreasing works from the current running total, not from the base price.
                    totalPrice = Double.parseDouble(mNotarizationEntityList.get(position).rawData.get("price"));
                    // Example: price 140, freecount 1, copyfee 20 and a count going from 3 to 2
                    // gives 2 ≥ 1, so the price becomes 120; with freecount 2 and a count going
                    // from 2 to 1, the removed copy was free and the price stays.
                    if (Integer.parseInt(less_num.getText().toString()) >= Integer.parseInt(mNotarizationEntityList.get(position).rawData.get("freecount"))) {
                        Double lessPrice = totalPrice - Double.parseDouble(mNotarizationEntityList.get(position).rawData.get("copyfee"));
                        // Unlike "add", the price is shown with two decimals.
                        String shownPrice = new DecimalFormat("0.00").format(lessPrice);
                        viewHold.item_much.setText(shownPrice + "元");
                        mNotarizationEntityList.get(position).rawData.put("price", lessPrice + "");

                        // 每次按减后更新onlineHandleEntity中的数据
                        onlineHandleEntity.certItemRoutes.get(route).fee = lessPrice;
                    }
                    // dirty and copys are updated even when the price branch above was skipped.
                    if (onlineHandleEntity.certItemRoutes.get(route).id != 0) {
                        onlineHandleEntity.certItemRoutes.get(route).dirty = 2;
                    }
                    onlineHandleEntity.certItemRoutes.get(route).copys = Integer.parseInt(less_num.getText().toString());
                }
                break;
        }
    }
}
