/*
 * Shows a case query screen whose title, year and month come from the launching Intent. The title
 * is matched to a category code, which is put in a shared Bundle. Five QueryPageInfoFragment pages
 * are built, one per case state. Each page gets the same year and month, plus the category merged
 * from that Bundle. The pages are shown in a ViewPager tied to a TabLayout that takes its labels
 * from mTitle by position, and the back button finishes the activity.
 */
package com.lorlemex.gxexapp.ui.ThirdParty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//任务查询界面
public class QueryPageActivity extends BaseActivity implements View.OnClickListener {
    private TextView thirdTitle;//标题 如 调解查询、送达查询、取证查询...
    private String title;//标题
    private int year, month;//查询的年份、月份
    private ImageView meduationBack;//返回按钮
    private TabLayout meduationTabLayout;//标题布局
    private ViewPager meduationViewPager;//viewPager

    private List<Fragment> mFragments;//fragment集合
    private ArrayList<String> mTitle;
    private FragmentPagerAdapter fragmentPagerAdapter;//viewPagerAdapter
    /**
     * Handed to the pager adapter, which adds and keeps the page fragments through it.
     */
    private FragmentManager fm = getSupportFragmentManager();//fragment管理器
    private Bundle bundle;//fragment数据传值
    /**
     * Codes 0x01 to 0x05 are categories and go into the shared bundle under "title". Codes 0x06 to
     * 0x0a are page states given to each fragment's constructor, and they must equal the
     * fragment's own copies of these values, because it compares against those copies.
     */
    private int FORENSICS = 0x04;//取证查询
    private int PRESERVATION = 0x01;//保全查询
    private int MEDIATION = 0x02;//调解查询
    private int SEND = 0x03;//送达查询
    private int RUN = 0x05;//执行查询
    private int ALL = 0x06;//查全部
    private int PENDING = 0x07;//待受理
    private int ACCRPTED = 0x08;//已受理
    private int ALREADY = 0x09;//已结案
    private int END = 0x0a;//已终止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meduation);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing extra gives 0. The fragment then sends no time filter, because it adds year
        // and month only when both are nonzero.
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        bandingViews();
    }

    private void bandingViews() {
        thirdTitle = findViewById(R.id.thirdTitle);
        thirdTitle.setText(title);
        meduationBack = findViewById(R.id.meduationBack);
        meduationBack.setOnClickListener(this);
        meduationTabLayout = findViewById(R.id.meduationTabLayout);
        meduationViewPager = findViewById(R.id.meduationViewPager);
        //fragment传值
        bundle = new Bundle();//k
        // Only these five titles set a category. For any other title the bundle stays empty, so
        // each page reads "title" as 0 through Bundle.getInt's default.
        if (title.equals("调解查询")) {
            bundle.putInt("title", MEDIATION);//v
        } else if (title.equals("取证查询")) {
            bundle.putInt("title", FORENSICS);//v
        } else if (title.equals("送达查询")) {
            bundle.putInt("title", SEND);//v
        } else if (title.equals("保全查询")) {
            bundle.putInt("title", PRESERVATION);//v
        } else if (title.equals("执行查询")) {
            bundle.putInt("title", RUN);//v
        }
        // Must run after the bundle is filled, because initViewPagerData copies it into every
        // page's arguments. It must also run before setViewPagerAdapter, which reads mFragments
        // and mTitle.
        initViewPagerData();
        setViewPagerAdapter();
    }

    /**
     * meduationViewPager初始化
     */
    private void initViewPagerData() {
        // Each page gets a fixed status code in its own arguments; the category is added to them
        // later from the shared bundle.
        QueryPageInfoFragment allFragment = new QueryPageInfoFragment(ALL, year, month);//查全部
        QueryPageInfoFragment pendingFragment = new QueryPageInfoFragment(PENDING, year, month);//待受理
        QueryPageInfoFragment acceptedFragment = new QueryPageInfoFragment(ACCRPTED, year, month);//已受理
        QueryPageInfoFragment closedFragment = new QueryPageInfoFragment(ALREADY, year, month);//已结案
        QueryPageInfoFragment endedFragment = new QueryPageInfoFragment(END, year, month);//已终止
        // putAll merges the bundle in, so the "title" key is added next to the existing "type",
        // "year" and "month" keys without replacing them.
        allFragment.getArguments().putAll(bundle);
        pendingFragment.getArguments().putAll(bundle);
        acceptedFragment.getArguments().putAll(bundle);
        closedFragment.getArguments().putAll(bundle);
        endedFragment.getArguments().putAll(bundle);
        // mTitle and mFragments are parallel lists: index i of each describes the same tab.
        // Adding, removing or reordering a page needs the same change in both lists.
        mTitle = new ArrayList<>();
        mTitle.add("查全部");
        mTitle.add("待受理");
        mTitle.add("已受理");
        mTitle.add("已办结");
        mTitle.add("已终止");
        mFragments = new ArrayList<>();
        mFragments.add(allFragment);
        mFragments.add(pendingFragment);
        mFragments.add(acceptedFragment);
        mFragments.add(closedFragment);
        mFragments.add(endedFragment);
    }


    /**
     * meduationViewPager设置adapter
     */
    private void setViewPagerAdapter() {
        fragmentPagerAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // Returns one of the prebuilt page instances; position runs from 0 to getCount() -
                // 1.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Supplies the labels that setupWithViewPager puts on the tabs.
                return mTitle.get(position);
            }
        };
        meduationViewPager.setAdapter(fragmentPagerAdapter);
        // Runs after setAdapter, so the TabLayout can build its tabs from the adapter's page count
        // and titles.
        meduationTabLayout.setupWithViewPager(meduationViewPager);
        meduationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                       @Override
                                                       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                       }

                                                       @Override
                                                       public void onPageSelected(int position) {

                                                       }

                                                       @Override
                                                       public void onPageScrollStateChanged(int state) {

                                                       }
                                                   }
        );
        // With the limit equal to the page count (5), every page is created and kept alive
        // together, so each one starts its own first load instead of waiting for its tab to be
        // shown.
        meduationViewPager.setOffscreenPageLimit(mFragments.size());
        fragmentPagerAdapter.notifyDataSetChanged();

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meduationBack:
                // Closes this screen and returns to the one that launched it.
                finish();
                break;


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
