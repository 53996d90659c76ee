/*
 * Presents five services as a looping, zoomed carousel and lets a certified user book one.
 * onCreate fills two parallel lists, hands them to the endless-count adapter and keeps the
 * description text in step with the scroll position. The book button branches on the session
 * user's certification. Certified users get a confirm dialog that leads to sendDataToAPI; others
 * get a centered dialog that can open the certification screen. A successful booking replaces this
 * screen with the result screen.
 */
package com.lorlemex.gxexapp.ui.RXT;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.AddUserBookingOrder;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.OnlineHandle.OnlineBidCostActivity;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.LogCat;

import java.util.ArrayList;
import java.util.List;

public class NewRXTActivity extends AppCompatActivity implements View.OnClickListener, BottomDialog.OnCenterItemClickListener {

    private ViewPager pager;
    private List<String> titleList = new ArrayList<>();
    private List<Integer> groupList = new ArrayList<>();
    /**
     * Created anew by showDialog on each uncertified tap; OnCenterItemClick relies on it being set
     * before any of its items is tapped.
     */
    private BottomDialog mBottomDialog;

    private Button RXTBT;
    private ImageView RXTBack;
    private TextView RXTinit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rxt);

        pager = findViewById(R.id.RXTpager);
        RXTBack = findViewById(R.id.RXTBack);
        RXTBack.setOnClickListener(this);
        RXTBT = findViewById(R.id.RXTBT);
        RXTBT.setOnClickListener(this);
        RXTinit = findViewById(R.id.RXTinit);

        // titleList and groupList are parallel: index i of each describes the same page. The
        // adapter and the scroll listener both index them with the same modulo, so a page added
        // here needs an entry in both lists and a matching case in onPageScrolled.
        titleList.add("“信通”直通车");
        titleList.add("垫资赎证服务");
        titleList.add("推荐法拍房屋银行贷款服务");
        titleList.add("推荐评估服务");
        titleList.add("推荐银行贷款服务");
        groupList.add(R.mipmap.rxt01);
        groupList.add(R.mipmap.rxt02);
        groupList.add(R.mipmap.rxt03);
        groupList.add(R.mipmap.rxt04);
        groupList.add(R.mipmap.rxt05);


        //缩放比例
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages shrink by 20% per page of distance from center: position 0 gives scale
                // 1.0, a half-swiped page at 0.5 gives 0.9, and neighbours at plus or minus 1 give
                // 0.8.
                page.setScaleY(1.0F - (float) (Math.abs(position)*0.2));
                page.setScaleX(1.0F - (float) (Math.abs(position)*0.2));
            }
        });

        //设置适配器
        pager.setAdapter(new adapter(getSupportFragmentManager(), groupList, this, titleList));
        //设置从哪个页面开始
        pager.setCurrentItem(Integer.MAX_VALUE%titleList.size());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position here is the leftmost page in view during a scroll, so the text follows
                // that page rather than waiting for a selection; for example raw position 12 maps
                // to 12 % 5 = 2, the third description.
                int curr_position = position % groupList.size();//这里控制你要显示的内容为0 1 2 3 4
                switch (curr_position) {
                    case 0:
                        //执行你想要做的东西
                        RXTinit.setText("涵盖：咨询--查询产权土地信息--办理公证--代办过户--贷款办理--领取权证、票据等一系列产权交易程序。");
                        break;
                    case 1:
                        //执行你想要做的东西
                        RXTinit.setText("作为交易标的房屋，已谈妥交易条件，却因为房屋还有银行贷款没有结清，不能完成过户交易。我们推荐的垫资赎证服务，让第三方为您搭建垫资赎证的桥梁，顺利将产权证书取回，完成产权的交易过户；");
                        break;
                    case 2:
                        //执行你想要做的东西
                        RXTinit.setText("通过法院拍卖取得的房屋，也可以通过银行贷款，而且是享受住房按揭贷款的银行利率。");
                        break;
                    case 3:
                        //执行你想要做的东西
                        RXTinit.setText("根据客户的需求，为产权交易的各个环节提供咨询保障，我们提供推荐评估机构的服务。");
                        break;
                    case 4:
                        //执行你想要做的东西
                        RXTinit.setText("a.二手房按揭贷款金融服务：根据买房人的需求及实际情况，提前就银行额度、准入条件、放款方式等加以说明和预估，并推荐适合的银行提供一对一的签约服务\n"
                        +"b.快贷金融服务：在房屋交易中，买方通过银行贷款支付房款，而卖方则要求在规定时间内收到尾款。您可以咨询我们推荐的快贷业务，促成交易双方在买卖房屋交易时，特殊要求的实现；\n"
                        +"c.经营性贷款金融服务：企业在正常经营过程中，需要资金的支持，可以咨询我们的经营性贷款银行推荐；\n"
                        +"d.其他类金融服务；");
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // getCurrentUser() is dereferenced without a check here and in sendDataToAPI, so this
        // screen expects a logged-in session user.
        switch (v.getId()) {
            case R.id.RXTBT:
                if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    showDialogNow();

                } else {
                    showDialog();
                }
                break;
            case R.id.RXTBack:
                finish();
                break;
        }
    }

    /**
     * Not cancelable, so back or an outside tap cannot close it; only confirm, which sends the
     * booking, or cancel ends it.
     */
    private void showDialogNow() {
        AlertDialog.Builder goInfo = new AlertDialog.Builder(this);
        goInfo.setMessage("您是否确定办理该业务");
        goInfo.setCancelable(false);
        goInfo.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDataToAPI();
                dialog.dismiss();
            }
        });
        goInfo.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        goInfo.show();
    }

    // 数据发送至API
    private void sendDataToAPI() {
        if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
            RequestParams mRequestParams = new RequestParams();
            Gson gson = new Gson();
            AddUserBookingOrder addUserBookingOrder = new AddUserBookingOrder();
            addUserBookingOrder.name = SessionManager.getInstance().getCurrentUser().name;
            addUserBookingOrder.bizId = "0";
            addUserBookingOrder.phone = SessionManager.getInstance().getCurrentUser().phone;
            addUserBookingOrder.bizSource = "3";
            addUserBookingOrder.title = "融信通预约";
            addUserBookingOrder.price = "0";
            addUserBookingOrder.serviceWay = "1";
            addUserBookingOrder.userId = SessionManager.getInstance().getCurrentUser().id;

            mRequestParams.put("entity", gson.toJson(addUserBookingOrder));
            RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserBookingOrder.action?verb=put&target=addUserBookingOrder",
                    mRequestParams, new DisposeDataListener() {
                        @Override
                        public void onSuccess(ClientResult mClientResult) {
                            // Only a success flag opens the result screen and closes this one; a
                            // reply with the flag false shows nothing.
                            if (mClientResult.isSuccess()) {
                                startActivity(new Intent(NewRXTActivity.this, OnlineBidCostActivity.class)
                                        .putExtra("name", "提交预约成功")
                                        .putExtra("title", "预约成功"));
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(ClientResult mClientResult) {
                            // A failed request is only logged; the screen stays open and the user
                            // sees no message.
                            LogCat.e(mClientResult.toString());
                        }
                    });
        }
    }

    /**
     * Only the certify item opens the certification screen, and it leaves the dialog showing.
     * Every other registered id, here the close item, dismisses it. mBottomDialog is set here
     * because showDialog registers this listener right after creating it.
     */
    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {

        switch (view.getId()) {
            case R.id.toCertifcate:
                startActivity(new Intent(this, CertificateUserActivity.class));
                break;
            default:
                mBottomDialog.dismiss();
                break;
        }
    }

    /**
     * Each call builds a new dialog and overwrites mBottomDialog; only the two ids passed below
     * are routed to OnCenterItemClick.
     */
    private void showDialog() {

        // 显示 底部 或者 中间 对话
        // 参数1 上下文、参数2 为 资源 、参数3 为 所在资源个 的 id ， 参数4 为 Ui 宽度、参数5 为 显示位置
        mBottomDialog = new BottomDialog(this, R.layout.dialog_to_certifcate, new int[]{R.id.toCertifcate, R.id.toCertifcateCloss}, ViewGroup.LayoutParams.MATCH_PARENT, "center");
        mBottomDialog.setOnCentItemClickListener(this);
        mBottomDialog.show();
    }
}
