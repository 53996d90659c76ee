/*
 * Hosts two CopyFragment pages in a ViewPager with matching TabLayout tabs, the first built with
 * type 1 and the second with type 2. onCreate sets the layout and takes the support fragment
 * manager before bandingViews wires the back button, builds the parallel title and fragment lists,
 * and then attaches the pager adapter. The back image finishes the activity. setIndicator resizes
 * the tab strip's children through reflection.
 */
package com.lorlemex.gxexapp.ui.CopyToReissue;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CopyToReissueActivity extends BaseActivity {


    private FragmentManager fm;
    private ImageView copyBack;

    private TabLayout copyTabLayout;
    private ViewPager copyViewPager;


    private FragmentPagerAdapter fragmentPagerAdapter;
    private ArrayList<String> mTitle;
    private List<Fragment> mFragments;

    /**
     * These values are passed to CopyFragment, which loads the offline-business list only for 1; 2
     * falls to its record branch.
     */
    private int All = 1;
    private int RECORD = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_to_reissue);

        fm = getSupportFragmentManager();

        bandingViews();
    }

    private void bandingViews() {

        copyBack = (ImageView) findViewById(R.id.copyBack);
        copyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CopyToReissueActivity.this.finish();
            }
        });

        copyTabLayout = (TabLayout) findViewById(R.id.copyTabLayout);
        copyViewPager = (ViewPager) findViewById(R.id.copyViewPager);
        initViewPagerData();
        setViewPagerAdapter();
    }

    /**
     * mTitle and mFragments are indexed in parallel, so position 0 is the All page and position 1
     * the record page, and a new page must be added to both lists.
     */
    private void initViewPagerData() {

        CopyFragment mAllCopyFragment = new CopyFragment(All);
        CopyFragment mRecordCopyFragment = new CopyFragment(RECORD);

        mTitle = new ArrayList<>();
        mTitle.add("全部");
        mTitle.add("补办记录");


        mFragments = new ArrayList<>();
        mFragments.add(mAllCopyFragment);
        mFragments.add(mRecordCopyFragment);

    }

    private void setViewPagerAdapter() {

        // getItem returns the prebuilt instances, getCount comes from the fragment list, and
        // getPageTitle supplies the tab labels.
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

        copyViewPager.setAdapter(fragmentPagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's page count and titles.
        copyTabLayout.setupWithViewPager(copyViewPager);

        copyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        fragmentPagerAdapter.notifyDataSetChanged();

    }

    /**
     * 反射调整 TabLayout 的下划线 方法，通过反射修改 mTabStrip 的 left 和 right 来让指示器生效
     */
    public void setIndicator(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared on exactly tabLayout's class.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The dip values become pixels using the system display density and are truncated by the
        // int cast; for example, 10 dip at density 1.5 gives 15 px, and 7 dip at 1.5 gives 10.5,
        // stored as 10.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A zero width with weight 1 gives every tab an equal share of the strip, and the
            // margins then inset each tab by left and right pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


}
