/*
 * Builds the notarization application screen: it creates or restores an OnlineHandleEntity, labels
 * it with certType from the "key" extra, and hands that one entity to two MySelfHandleFragment
 * tabs, one per applyMode. The tab listener keeps applyMode in step with the visible page, and the
 * submit button checks the entity's parties and usage fields before passing it to
 * NotarizationActivity. Setup order in onCreate is fixed: views first, then the entity, then the
 * fragments and the adapter, and only then the optional jump to the second tab. The back button
 * clears the entity's objects list and drops the entity before finishing.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AppCertRequestEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.OnlineHandle.Fragment.MySelfHandleFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请公证
 */

public class OnlineBidActivity extends BaseActivity implements View.OnClickListener {

    private TextView onlineBidTitle;
    private ImageView onlineBidBack;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private List<String> mTitle;
    private Button BTonlineBid;
    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Obtained when the activity object is constructed, before onCreate runs, and used only to
     * build the pager adapter.
     */
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * Either 国内公证 or any other value, which this screen treats as 涉外公证; it is also given to both
     * fragments' constructors.
     */
    public String key;
    private ArrayList<String> returns = new ArrayList<>();
    /**
     * The single entity the screen edits: created in onCreate or taken from the edit-again extra,
     * shared with both tabs, written by the page listener, read on submit and set to null by the
     * back button.
     */
    private OnlineHandleEntity onlineHandleEntity;
    private MySelfHandleFragment mySelfHandleFragment;
    /**
     * Same fragment class as mySelfHandleFragment; it sits on page 1 and differs only by the 代人申办
     * mode passed to its constructor.
     */
    private MySelfHandleFragment onBehalfHandleFragment;
    /**
     * Set only on the edit-again path; onCreate later reads its applyMode to choose the starting
     * tab.
     */
    public AppCertRequestEntity editAgainOnlineHandleEntity;
    private ImageView activityTopIV;
    private TextView activityTopTV;
    private FrameLayout activity_top_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_bid);
        initView();
        Intent intent = getIntent();
        // Null when the extra is missing, which falls into the 涉外公证 branch below.
        key = intent.getStringExtra("key");
        //申请公证的实体
        onlineHandleEntity = new OnlineHandleEntity();

        if (intent.getBooleanExtra("ifEditAgain", false)) {
            /*
             * 再次编辑：直接使用传入的在线申办实体
             */
            editAgainOnlineHandleEntity = (AppCertRequestEntity) intent.getSerializableExtra("editAgain");
            // Replaces the fresh entity created above, so the edited entity's applyMode and other
            // fields carry over, while webUserId is overwritten with the logged-in user's id.
            onlineHandleEntity = editAgainOnlineHandleEntity.appCertRequest;
            // parseInt throws NumberFormatException unless the session user's id is a decimal
            // integer string, e.g. "1024" becomes 1024.
            onlineHandleEntity.webUserId = Integer.parseInt(SessionManager.getInstance().getCurrentUser().id);
        } else {
            //申请人信息
            onlineHandleEntity.webUserId = Integer.parseInt(SessionManager.getInstance().getCurrentUser().id);
            //本人申办
            onlineHandleEntity.applyMode = "本人申办";
        }

        //国内公证或者涉外公证
        if ("国内公证".equals(key)) {
            onlineBidTitle.setText("国内公证");
            // Overwrites any certType carried by an edited entity, so the key extra always decides
            // the type.
            onlineHandleEntity.certType = "国内公证";
        } else {
            onlineBidTitle.setText("涉外公证");
            onlineHandleEntity.certType = "涉外公证";
        }

        // Order matters. certType, applyMode and webUserId must be set before the entity goes into
        // the fragments' arguments, and mFragments must be filled before the adapter reads it.
        initViewPagerDate();//viewPager数据
        setViewPagerAdapter();

        // In edit-again mode a stored applyMode other than 本人申办 opens tab 1; the page listener is
        // already attached, so moving from page 0 to 1 runs onPageSelected(1), which sets
        // applyMode to 代人申办.
        if(intent.getBooleanExtra("ifEditAgain", false) && "本人申办".equals(editAgainOnlineHandleEntity.appCertRequest.applyMode) == false){
            mViewPager.setCurrentItem(1);
        }

    }

    //初始化
    private void initView() {

        onlineBidTitle = (TextView) findViewById(R.id.onlineBidTitle);
        onlineBidBack = (ImageView) findViewById(R.id.onlineBidBack);
        onlineBidBack.setOnClickListener(this);
        BTonlineBid = (Button) findViewById(R.id.BTonlineBid);
        BTonlineBid.setOnClickListener(this);
        mTabLayout = (TabLayout) findViewById(R.id.TLonlineBig);
        mViewPager = (ViewPager) findViewById(R.id.VPonlineBid);
    }

    /**
     * 设置ViewPagerAdapter
     */
    private void setViewPagerAdapter() {
        // Pages and titles are read from mFragments and mTitle by the same index, so both lists
        // must keep the same order and length.
        fragmentPagerAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitle.get(position);
            }
        };
        mViewPager.setAdapter(fragmentPagerAdapter);
        // Creates one tab per page from getPageTitle, so the tab labels are the mTitle strings.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // applyMode follows the visible tab. onStart is called directly so the selected
                // fragment runs its start logic again on each switch; only on a fragment that is
                // added, as a recreated screen's pager shows the fragments the system restored.
                if (position == 1) {
                    onlineHandleEntity.applyMode = "代人申办";
                    if (onBehalfHandleFragment.isAdded()) {
                        onBehalfHandleFragment.onStart();
                    }
                } else {
                    onlineHandleEntity.applyMode = "本人申办";
                    if (mySelfHandleFragment.isAdded()) {
                        mySelfHandleFragment.onStart();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // The lists are already filled at this point, so the refresh reports a page count of 2.
        fragmentPagerAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化ViewPagerDate
     */
    private void initViewPagerDate() {
        mySelfHandleFragment = new MySelfHandleFragment(key, "本人申办");
        onBehalfHandleFragment = new MySelfHandleFragment(key, "代人申办");
        // Both fragments' arguments, which already hold their key and type, receive the same
        // onlineHandleEntity reference.
        mySelfHandleFragment.getArguments().putSerializable("onlineHandleEntity", onlineHandleEntity);
        onBehalfHandleFragment.getArguments().putSerializable("onlineHandleEntity", onlineHandleEntity);

        //初始化数据
        mTitle = new ArrayList<>();
        // Titles match the fragments' modes and the applyMode values set in onPageSelected, in
        // page order 0 then 1.
        mTitle.add("本人申办");
        mTitle.add("代人申办");

        mFragments = new ArrayList<>();
        mFragments.add(mySelfHandleFragment);

        mFragments.add(onBehalfHandleFragment);

    }

    /**
     * 设置Tablayout下划线大小
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reaches the TabLayout's private mTabStrip field by reflection to get the LinearLayout
        // that holds the tab views.
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display metrics; e.g. 10 dip at density 2.0 gives
        // 20 px, and the int cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Each tab gets width 0 and weight 1, so all tabs share the strip equally, with the
            // given pixel margins on both sides and no padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onlineBidBack:
                // Empties the party list before dropping the entity; the null checks cover an
                // entity or list that was never created.
                if (onlineHandleEntity != null && onlineHandleEntity.objects != null) {
                    onlineHandleEntity.objects.clear();
                }
                onlineHandleEntity = null;
                finish();
                break;
            case R.id.BTonlineBid:
                //提交申请
                if (onlineHandleEntity.objects.size() <= 0) {
                    Toast.makeText(this, "请添加当事人", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Counts parties whose dirty value is 9 and stops submission only when every entry
                // has it; e.g. with three parties all at 9 the count reaches 3 at i = 2 and the
                // toast shows, while one party with another value lets the loop finish.
                int deletedCount = 0;
                for (int i = 0; i < onlineHandleEntity.objects.size(); i++) {
                    if (onlineHandleEntity.objects.get(i).dirty == 9) {
                        deletedCount++;
                        if (deletedCount == onlineHandleEntity.objects.size()) {
                            Toast.makeText(this, "请添加当事人", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // Domestic requests with isGAT set need usage, a use location and, for language
                // 其他, a translation requirement; the first missing field shows its toast and
                // returns.
                if ("国内公证".equals(onlineBidTitle.getText()) && onlineHandleEntity.isGAT) {
                    // usage of "0", "" or only spaces counts as missing; the null test comes
                    // first, and since | binds tighter than ||, trim never runs on null.
                    if (onlineHandleEntity.usage == null || "0".equals(onlineHandleEntity.usage) | "".equals(onlineHandleEntity.usage)
                            | onlineHandleEntity.usage.trim().isEmpty()) {
                        Toast.makeText(this, "请填写公证用途", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (onlineHandleEntity.applyLocation == null || "0".equals(onlineHandleEntity.applyLocation) | "".equals(onlineHandleEntity.applyLocation)) {
                        Toast.makeText(this, "请选择使用地", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //翻译语种
                    else if ("其他".equals(onlineHandleEntity.transLanguage) && "".equals(onlineHandleEntity.transRequirement) && onlineHandleEntity.transRequirement.trim().isEmpty()) {
                        Toast.makeText(this, "请填写翻译语种", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, NotarizationActivity.class);
                        intent.putExtra("onlineHandleEntity", onlineHandleEntity);
                        startActivity(intent);
                    }
                } else if ("国内公证".equals(onlineBidTitle.getText()) && !onlineHandleEntity.isGAT) {
                    // Domestic requests without isGAT skip all field checks, and
                    // NotarizationActivity receives translation language, location and usage
                    // cleared.
                    onlineHandleEntity.transLanguage = null;
                    onlineHandleEntity.applyLocation = null;
                    onlineHandleEntity.usage = "";
                    Intent intent = new Intent(this, NotarizationActivity.class);
                    intent.putExtra("onlineHandleEntity", onlineHandleEntity);
                    startActivity(intent);
                }

                // Only the 涉外公证 title reaches here, since the domestic branches above never change
                // the title; usage and use location are always required.
                if ("涉外公证".equals(onlineBidTitle.getText())) {
                    if (onlineHandleEntity.usage == null) {
                        Toast.makeText(this, "请填写公证用途", Toast.LENGTH_SHORT).show();
                        return;
                    } else if ("0".equals(onlineHandleEntity.usage) | "".equals(onlineHandleEntity.usage) | onlineHandleEntity.usage.trim().isEmpty()) {
                        Toast.makeText(this, "请填写公证用途", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (onlineHandleEntity.applyLocation == null || "0".equals(onlineHandleEntity.applyLocation) | "".equals(onlineHandleEntity.applyLocation)) {
                        Toast.makeText(BaseApplication.getContext(), "请填写使用地", Toast.LENGTH_LONG).show();
                        return;
                    } else if (("其他".equals(onlineHandleEntity.transLanguage) && "".equals(onlineHandleEntity.transRequirement))) {
                        Toast.makeText(this, "请填写翻译语种", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //翻译语种
                    else if ("其他".equals(onlineHandleEntity.transLanguage) & onlineHandleEntity.transRequirement != null && onlineHandleEntity.transRequirement.trim().isEmpty()) {
                        Toast.makeText(this, "请填写翻译语种", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, NotarizationActivity.class);
                        intent.putExtra("onlineHandleEntity", onlineHandleEntity);
                        startActivity(intent);
                    }
                }

        }
    }
}
