/*
 * Shows a swipeable row of full-screen images, one per entry in guideImages, and leaves for
 * MainActivity when the enter button is tapped.
 */
package com.lorlemex.gxexapp.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;

/**
 * 第一次打开应用时的引导页：左右滑动看几页介绍，点按钮进入首页。
 * 这里不清除isFirst：MainActivity在isFirst为true时做新手指引，用户同意声明后才清除它。
 */
public class GuideActivity extends BaseActivity {

    /**
     * The pager's page count and page order come from this array, so adding a drawable here adds a
     * page.
     */
    private final int[] guideImages = {R.drawable.logo, R.drawable.welcome5, R.drawable.welcome4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager guideViewPager = findViewById(R.id.guideViewPager);
        guideViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built on demand and removed again by destroyItem once the pager no
                // longer keeps them, so no view is cached here.
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setImageResource(guideImages[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        findViewById(R.id.guideEnterBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish takes the guide off the back stack, so Back on the main screen does not
                // return here.
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
