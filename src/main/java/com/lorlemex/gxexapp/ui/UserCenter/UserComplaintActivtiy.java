/*
 * Shows complaints in three swipeable tabs, each a complaintFragment given a status label, plus a
 * back button and a button that opens IWantComplaintActivity. bandingViews looks up the views,
 * fills the parallel title and fragment lists, then builds a FragmentPagerAdapter over them and
 * ties the TabLayout to the ViewPager. The lists must be filled before the adapter is attached,
 * since its page count comes from mFragments.size().
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;

import java.util.ArrayList;

public class UserComplaintActivtiy extends BaseActivity implements View.OnClickListener {
    private ImageView complaintBack;
    private Button BTIwantcomplaint;
    private ViewPager complaintViewPager;
    private TabLayout complaintTabLayout;
    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Taken in the field initializer and passed to the pager adapter, which hands out the fragment
     * instances already created in initViewPagerData rather than making new ones.
     */
    private FragmentManager fm = getSupportFragmentManager();
    //viewPager数据维护集合
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Holds tab titles parallel to mFragments: the title at index i labels the fragment at index
     * i, so both lists must be added to in the same order.
     */
    private ArrayList<String> mTitle = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_activtiy);
        bandingViews();
    }

    private void bandingViews() {
        complaintBack = (ImageView) findViewById(R.id.complaintBack);
        complaintBack.setOnClickListener(this);
        BTIwantcomplaint = (Button) findViewById(R.id.BTIwantComplaint);
        BTIwantcomplaint.setOnClickListener(this);
        complaintViewPager = (ViewPager) findViewById(R.id.ComplaintViewPager);
        complaintTabLayout = (TabLayout) findViewById(R.id.ComplaintTabLayout);
        initViewPagerData();
        setViewPagerAdapter();
    }

    /**
     * Each fragment gets the same label as its tab title; for example, index 1 is "待受理" in both
     * lists.
     */
    private void initViewPagerData() {
        complaintFragment allStatus = new complaintFragment("全部");
        complaintFragment beforeStatus = new complaintFragment("待受理");
        complaintFragment afterStatus = new complaintFragment("已受理");
        mTitle.add("全部");
        mTitle.add("待受理");
        mTitle.add("已受理");
        mFragments.add(allStatus);
        mFragments.add(beforeStatus);
        mFragments.add(afterStatus);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons, dispatched by view id; clicks from any other id do
        // nothing.
        switch (view.getId()) {
            case R.id.complaintBack:
                finish();
                break;
            case R.id.BTIwantComplaint:
                startActivity(new Intent(UserComplaintActivtiy.this, IWantComplaintActivity.class));
                break;
        }
    }

    private void setViewPagerAdapter() {
        fragmentPagerAdapter = new FragmentPagerAdapter(fm) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mTitle.get(position);
            }
        };
        complaintViewPager.setAdapter(fragmentPagerAdapter);
        // setupWithViewPager builds the tabs from getPageTitle, so it has to come after the
        // adapter is set on the pager.
        complaintTabLayout.setupWithViewPager(complaintViewPager);
        complaintViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        // With the limit equal to the page count (3), every tab stays loaded while swiping, so no
        // fragment's view is torn down and rebuilt when the user moves between tabs.
        complaintViewPager.setOffscreenPageLimit(mFragments.size());
        fragmentPagerAdapter.notifyDataSetChanged();
    }
}
