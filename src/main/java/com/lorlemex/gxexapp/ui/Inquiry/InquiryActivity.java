/*
 * Lists the user's records in swipeable tabs, one InquiryFragment per state. onCreate maps the
 * "title" extra to an InquiryType; bandingViews then builds matching tab titles and fragments and
 * attaches them to the ViewPager and TabLayout. In Notary mode the screen also fetches the
 * rejected-record count and shows it in a badge.
 */
package com.lorlemex.gxexapp.ui.Inquiry;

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
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.utils.LogCat;

import java.util.ArrayList;
import java.util.List;

public class InquiryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView inquiryBack;
    private TextView inquiryTitle;
    private TabLayout inquiryTabLayout;
    private ViewPager inquiryViewPager;
    private ArrayList<String> mTitle;
    private List<Fragment> mFragments;
    private FragmentManager fm = getSupportFragmentManager();
    private FragmentPagerAdapter adapter;
    private TextView tvNoticeCount;

    /**
     * State codes given to each InquiryFragment, one per tab, running from 1 (all) to 5
     * (rejected); only Notary and Agency get a tab for code 5.
     */
    private int ALL = 1;
    private int AWAIT = 2;
    private int DOING = 3;
    private int ALREADY = 4;
    private int REJECT = 5;

    /**
     * Each constant carries the label shown as the screen title, and toString returns that label.
     */
    public enum InquiryType {
        MyBooking("我的预约"),
        Notary("我的公证"),
        Agency("我的代办");

        private final String value;

        private InquiryType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        @Override
        public String toString() {
            return value;
        }
        /**
         * Matching is exact. Null or any unmatched label falls through to Agency, because equals
         * against null is false.
         */
        public static InquiryType ofValue(String v) {
            if (MyBooking.value.equals(v))
                return MyBooking;
            if (Notary.value.equals(v))
                return Notary;
            return Agency;
        }
    }

    private InquiryType inqueryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);
        // Resolved before bandingViews, because bandingViews uses inqueryType to pick the title
        // and the tabs.
        inqueryType = InquiryType.ofValue(getIntent().getStringExtra("title") );
        bandingViews();

        if (inqueryType == InquiryType.Notary) {
            getAbortCount();
        }

    }

    /**
     * Requests the first page (index 1, size 20) of rejected businesses and reads "abortedCount"
     * from the reply params.
     */
    private void getAbortCount(){

        // Reads one page of rejected records to get the count. The callback can arrive later;
        // tvNoticeCount is already bound because bandingViews ran earlier in onCreate.
        RequestCenter.sendRequestWithGET( "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myBusinesses&size=20&index=1&varState=rejected", null,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult cr) {
                        if( cr.isSuccess() ){
                            LogCat.e("abortedCount:"+cr.getParams().get( "abortedCount" ));
                            // The badge is hidden when the count is missing, the text "null", or
                            // "0". Otherwise the raw text, for example "3", is shown.
                            if( cr.getParams().get( "abortedCount" )==null
                                    || "null".equals( cr.getParams().get( "abortedCount" ) )
                                    ||"0".equals(cr.getParams().get("abortedCount")) ){
                                tvNoticeCount.setVisibility(View.GONE);
                            }else {
                                LogCat.e("cr.getParams().get( \"abortedCount\" )"+cr.getParams().get( "abortedCount" ));
                                tvNoticeCount.setVisibility(View.VISIBLE);
                                tvNoticeCount.setText(cr.getParams().get("abortedCount"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(ClientResult cr) {
                        // A failed request is only logged, so the badge keeps its layout-defined
                        // visibility.
                        LogCat.e(cr.toString());
                    }
                } );
    }

    private void bandingViews(){
        tvNoticeCount=findViewById(R.id.tv_notice_count);//拒绝状态的数量
        inquiryBack = findViewById(R.id.inquiryBavk);
        inquiryBack.setOnClickListener(this);

        inquiryTitle = findViewById(R.id.inquiryTitle);
        inquiryTitle.setText(inqueryType.toString());
        inquiryTabLayout = findViewById(R.id.inquiryTabLayout);
        inquiryViewPager = findViewById(R.id.inquiryViewPager);

        // Notary and Agency each supply five titles. MyBooking passes null as the fifth, which is
        // never used because only the other two types add a fifth tab.
        if (inqueryType == InquiryType.Notary) {
            initViewPagerData("  全部  ", "待办理", "办理中", "已出证","已退回");
            setViewPagerAdapter();
        }else if (inqueryType == InquiryType.Agency) {
            initViewPagerData("  全部  ", "待办理", "办理中", "已办结","已终止");
            setViewPagerAdapter();
        } else {
            initViewPagerData( "全部","待受理", "已受理", "已取消",null );
            setViewPagerAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.inquiryBavk:
                finish();
                break;
        }
    }

    /**
     * Builds two parallel lists: the title at index i labels the fragment at index i. Four tabs
     * are always added; Notary and Agency add a fifth for REJECT, giving 5 tabs against 4 for
     * MyBooking.
     */
    private void initViewPagerData(String t1, String t2, String t3, String t4,String t5) {
        InquiryFragment allFragment = new InquiryFragment(inqueryType,ALL);
        InquiryFragment awaitFragment = new InquiryFragment(inqueryType,AWAIT);
        InquiryFragment doingFragment = new InquiryFragment(inqueryType,DOING);
        InquiryFragment alreadyFragment = new InquiryFragment(inqueryType,ALREADY);

        mTitle = new ArrayList<>();
        mTitle.add(t1);
        mTitle.add(t2);
        mTitle.add(t3);
        mTitle.add(t4);

        mFragments = new ArrayList<>();
        mFragments.add(allFragment);
        mFragments.add(awaitFragment);
        mFragments.add(doingFragment);
        mFragments.add(alreadyFragment);

        if (inqueryType == InquiryType.Notary){
            InquiryFragment rejectFragment = new InquiryFragment(inqueryType,REJECT);
            mTitle.add(t5);
            mFragments.add(rejectFragment);
        }
        if (inqueryType == InquiryType.Agency){
            InquiryFragment rejectFragment = new InquiryFragment(inqueryType,REJECT);
            mTitle.add(t5);
            mFragments.add(rejectFragment);
        }
    }

    /**
     * Must run after initViewPagerData, since the adapter reads mFragments and mTitle by position.
     */
    private void setViewPagerAdapter(){

        adapter = new FragmentPagerAdapter(fm) {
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
        inquiryViewPager.setAdapter(adapter);
        // TabLayout creates one tab per adapter page and takes each label from getPageTitle.
        inquiryTabLayout.setupWithViewPager(inquiryViewPager);
        inquiryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        // The limit equals the page count, so every tab's fragment stays alive while swiping; with
        // 5 tabs the limit is 5.
        inquiryViewPager.setOffscreenPageLimit(mFragments.size());
        adapter.notifyDataSetChanged();
    }

}
