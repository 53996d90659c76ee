/*
 * Shows three notarization topics in a ViewPager whose side pages shrink. As the user scrolls, it
 * rewrites the title and explanatory text under the pager. titleList and groupList are filled in
 * parallel in onCreate before the adapter is built. Page positions are reduced modulo their size
 * to pick the matching text. The consult button opens XmppActivity for a certified user and
 * otherwise shows a BottomDialog leading to certification, with this activity handling both the
 * buttons and the dialog's item clicks.
 */
package com.lorlemex.gxexapp.ui.FamilyAffairs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.RXT.adapter;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class FamilyAffairsActivity extends BaseActivity implements View.OnClickListener, BottomDialog.OnCenterItemClickListener {

    private ViewPager pager;
    private Button familyBT;
    private ImageView familyBack;
    private TextView familyTextInit;
    private TextView familyTitle;
    /**
     * Indexes 0 to 2 of these two lists must stay in the same order as the three cases in
     * onPageScrolled, since all three are addressed by the same position modulo size.
     */
    private List<String> titleList = new ArrayList<>();
    private List<Integer> groupList = new ArrayList<>();
    /**
     * Null until showLoginDialog runs; OnCenterItemClick depends on that having happened first.
     */
    private BottomDialog mBottomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_affairs);
        pager = findViewById(R.id.familyPager);
        familyBack = findViewById(R.id.familyBack);
        familyBack.setOnClickListener(this);
        familyTitle = findViewById(R.id.familyTitle);
        familyBT = findViewById(R.id.familyBT);
        familyBT.setOnClickListener(this);
        familyTextInit = findViewById(R.id.familyTextInit);
        //添加数据
        titleList.add("继承公证");
        titleList.add("赠与,财产约定公证");
        titleList.add("遗嘱公证");
        groupList.add(R.mipmap.jicheng);
        groupList.add(R.mipmap.xieyi);
        groupList.add(R.mipmap.yizhu);

        //viewPager设置
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scale falls linearly with distance from the centre: the centred page (0) is full
                // size, a neighbour at ±1 is 0.8, and one at ±0.5 is 0.9.
                page.setScaleY(1.0F - (float) (Math.abs(position) * 0.2));
                page.setScaleX(1.0F - (float) (Math.abs(position) * 0.2));
            }
        });
        pager.setAdapter(new adapter(getSupportFragmentManager(), groupList, this, titleList));
        // Integer.MAX_VALUE is 2147483647, and 2147483647 % 3 = 1, so the pager opens on item 1.
        pager.setCurrentItem(Integer.MAX_VALUE % titleList.size());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs repeatedly while dragging, so the text switches as soon as the page being
                // reported changes; for example position 4 gives 4 % 3 = 1 and shows the second
                // topic.
                int newPosition = position % groupList.size();
                // With three entries the remainder is always 0, 1 or 2, so no default case is
                // reached.
                switch (newPosition) {
                    case 0:
                        familyTextInit.setText(
                                "        遗产是公民死亡时遗留的个人合法财产,包括:\n" +
                                        "(一)公民的收入;\n" +
                                        "(二)公民的房屋,储蓄和生活用品;\n" +
                                        "(三)公民的林木,牲畜和家禽;\n" +
                                        "(四)公民的文物,图书资料;\n" +
                                        "(五)法律应许公民所有的生产资料;\n" +
                                        "(六)公民的著作权,专利权重的财产权利;\n" +
                                        "(七)公民的其他合法财产.\n" +
                                        "        继承开始后,按照法定继承办理;有遗嘱的,按照遗嘱继承或者遗赠办理;有遗赠抚养协议的,按照协议办理.");
                        familyTitle.setText("继承公证:");
                        break;
                    case 1:
                        familyTextInit.setText(
                                "        夫妻可以约定婚姻关系续存期间所得的财产以及婚前财产归各自所有,共同所有或部分各自所有,部分共同所有.约定应当采用书面形式.\n" +
                                        "        夫妻对婚姻关系存续期间所得的财产以及婚前财产的约定,对双方具有约束力.\n" +
                                        "        婚姻法第十八条规定为夫妻一方所有的财产,不因婚姻关系而转化为夫妻共同财产.但当事人另有约定的除外.");
                        familyTitle.setText("财产约定:");
                        break;
                    case 2:
                        familyTextInit.setText(
                                "        遗嘱是遗嘱人生前在法律允许的范围内,按照法律规定的方式处分其个人财产或者处理其他事物,并在其死亡时发生效力的单方法律行为.\n" +
                                        "        公民可以依法立遗嘱处分个人财产,并可以指定遗嘱执行人.\n" +
                                        "        公民可以立遗嘱将个人财产指定由法定继承人的一人或者数人继承.\n" +
                                        "        公民可将自己的财产无偿给与受增人.");
                        familyTitle.setText("遗嘱公证:");
                        break;
                }
            }

            // Text updates happen only in onPageScrolled; these two callbacks are left empty.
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
        switch (v.getId()) {
            case R.id.familyBT:
                // Assumes a current user is present; only a certified user reaches the chat
                // screen, opened with the JSTCommand flag set.
                if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    this.startActivity(new Intent(this, XmppActivity.class).putExtra("JSTCommand", true));
                } else {
                    this.showLoginDialog();
                }
                break;

            case R.id.familyBack:
                finish();
                break;
        }
    }

    //显示弹窗
    private void showDialogNow() {
        // Not cancelable, so only the two buttons close it; confirming calls sendDataToAPI before
        // dismissing, while cancelling only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您是否确定办理该业务");
        builder.setCancelable(false); // 设置是否可以通过点击对话框外区域或者返回按键关闭对话框
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDataToAPI();
                dialog.dismiss(); // 关闭对话框
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭对话框
            }
        });
        // 显示对话框
        builder.show();
    }

    private void sendDataToAPI() {

    }

    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {
        // Choosing certification starts CertificateUserActivity and leaves the dialog open; any
        // other registered item, here the close item, dismisses it.
        if (view.getId() == R.id.toCertifcate) {
            startActivity(new Intent(this, CertificateUserActivity.class));
        } else {
            mBottomDialog.dismiss();
        }
    }

    private void showLoginDialog() {
        // A new dialog is built on each call and replaces the previous reference; the id array
        // lists the items whose clicks are reported to OnCenterItemClick.
        mBottomDialog = new BottomDialog(this, R.layout.dialog_to_certifcate, new int[]
                {R.id.toCertifcate, R.id.toCertifcateCloss}, ViewGroup.LayoutParams.MATCH_PARENT, "center");
        //监听对话框点击事件
        mBottomDialog.setOnCentItemClickListener(this);
        mBottomDialog.show();
    }
}
