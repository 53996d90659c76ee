/*
 * Shows the user's invoices as four swipeable tabs, each page a UserInvoiceFragment built for one
 * state code. onCreate inflates the layout and calls bandingViews, which wires the back image to
 * finish() and then fills the fragment and title lists before building the pager adapter from
 * them. The TabLayout takes its tab labels from the adapter's page titles, so the two lists must
 * stay the same length and in the same order.
 */
package com.lorlemex.gxexapp.ui.UserCenter.Invoice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlemex.gxexapp.R;

import java.util.ArrayList;
import java.util.List;

public class UserInvoiceActivity extends AppCompatActivity {

    private ImageView userInvoiceBack;
    private TabLayout invoiceTabLayout;
    private ViewPager invoiceViewPager;

    /**
     * Built in setViewPagerAdapter and read by the ViewPager and, through setupWithViewPager, by
     * the TabLayout.
     */
    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Pages in tab order, filled once by initViewPagerData; getItem and getCount read this list
     * directly.
     */
    private List<Fragment> mFragments;
    /**
     * Tab labels matched to mFragments by index; getPageTitle reads the same position from both
     * lists.
     */
    private ArrayList<String > mTitle;
    /**
     * Taken from the activity as it is constructed and passed to the FragmentPagerAdapter, which
     * adds and reuses the pages through it.
     */
    private FragmentManager fm = getSupportFragmentManager();

    /**
     * State codes handed to each page; the fragment sends -1 without any varState parameter and
     * sends the other three as varState.
     */
    private int All = -1;
    private int CANAPPlY = 0;
    private int APPLYING = 1;
    private int ACCEPTED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invoice);

        bandingViews();

        userInvoiceBack = (ImageView) findViewById(R.id.userInvoiceBack);
        invoiceTabLayout = (TabLayout)findViewById(R.id.invoiceTabLayout);
        invoiceViewPager = (ViewPager)findViewById(R.id.invoiceViewPager);

    }

    private void bandingViews() {
        userInvoiceBack = (ImageView) findViewById(R.id.userInvoiceBack);

        userInvoiceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        invoiceTabLayout = (TabLayout)findViewById(R.id.invoiceTabLayout);
        invoiceViewPager = (ViewPager)findViewById(R.id.invoiceViewPager);

        // Order matters: setViewPagerAdapter reads mFragments and mTitle, including
        // mFragments.size() for the offscreen limit, so calling it before initViewPagerData would
        // dereference null lists.
        initViewPagerData();
        setViewPagerAdapter();
    }

    //自定义ViewPager适配器的方法
    private void setViewPagerAdapter() {
        // getItem returns the prebuilt fragment at the position, so position 1 gives the fragment
        // holding code 0; getCount is the list size, four here.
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
        //关联ViewPager
        invoiceViewPager.setAdapter(fragmentPagerAdapter);
        //关联ViewPager和TABLayout
        invoiceTabLayout.setupWithViewPager(invoiceViewPager);

        //设置监听
        invoiceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        // A limit equal to the page count (4) keeps every page alive once it is created, so
        // switching tabs does not rebuild a page and lose its loaded list.
        invoiceViewPager.setOffscreenPageLimit(mFragments.size());
        //刷新数据
        fragmentPagerAdapter.notifyDataSetChanged();
    }


    //初始化ViewPager里面的数据
    private void initViewPagerData() {
        //初始化Fragment
        UserInvoiceFragment allFragment = new UserInvoiceFragment(All);
        // Each constructor stores its code both in the fragment's field and in its arguments,
        // where the fragment reads it back in onCreateView.
        UserInvoiceFragment canApplyFragment = new UserInvoiceFragment(CANAPPlY);
        UserInvoiceFragment applyingFragment = new UserInvoiceFragment(APPLYING);
        UserInvoiceFragment acceptedFragment = new UserInvoiceFragment(ACCEPTED);
        //初始化ViewPager的标题
        mTitle = new ArrayList<String >();
        // Labels in the same order as the fragments added below: index 0 is the all-states page,
        // then codes 0, 1 and 2.
        mTitle.add("全部");
        mTitle.add("可申请");
        mTitle.add("申请中");
        mTitle.add("已开票");
        //初始Fragment集合
        mFragments = new ArrayList<Fragment>();
        // The order of adds fixes tab order and must match mTitle.
        mFragments.add(allFragment);
        mFragments.add(canApplyFragment);
        mFragments.add(applyingFragment);
        mFragments.add(acceptedFragment);

    }

}
