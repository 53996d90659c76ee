/*
 * Shows the user's bills in four swipeable tabs, each a MyBillFragment given a bill type and a
 * status string. The titles and fragments are kept in two parallel lists indexed by page position.
 * An anonymous FragmentPagerAdapter serves both lists to the ViewPager, and the TabLayout builds
 * its tabs from that pager.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.ui.MyBill.MyBillFragment;

import java.util.ArrayList;
import java.util.List;

public class MyBillActivity extends BaseActivity {
    private TabLayout tabLayoutCategory;
    private ViewPager viewPager;
    /**
     * Parallel to mTitle: the fragment at position i is shown under the title at position i, so
     * the two lists must keep the same length and order.
     */
    private List<Fragment> mFragments;
    private ArrayList<String> mTitle;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        bandingViews();
    }

    private void bandingViews() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayoutCategory = findViewById(R.id.tab_layout_category);
        viewPager = findViewById(R.id.view_pager);
        setupViewPagers();
    }

    private void setupViewPagers() {
        mFragments = new ArrayList<>();
        mTitle = new ArrayList<>();
        mTitle.add("全部");
        mTitle.add("待支付");
        mTitle.add("已支付");
        mTitle.add("退费账单");
        // The second and third pages share the "pay_order" type and differ only in the status
        // argument, "0" versus "1". The first and last pages pass an empty status.
        mFragments.add(new MyBillFragment("all",""));
        mFragments.add(new MyBillFragment("pay_order","0"));
        mFragments.add(new MyBillFragment("pay_order","1"));
        mFragments.add(new MyBillFragment("refund_order",""));

        // With this behaviour only the page on screen is moved to the resumed state; the others
        // are held at started, so resume-time work runs for the visible tab only.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
        viewPager.setAdapter(adapter);

        // Called after setAdapter so the tabs are created from getPageTitle. From then on, tab
        // taps and page swipes stay in step.
        tabLayoutCategory.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit equal to the page count (4) keeps every page's fragment alive once it is
        // created, so moving between tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(mFragments.size());
        adapter.notifyDataSetChanged();
    }
}
