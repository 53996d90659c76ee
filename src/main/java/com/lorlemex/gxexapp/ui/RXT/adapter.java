/*
 * Supplies pager pages from the two lists the activity passes in, keeping references to them, so
 * later changes to those lists reach new pages. The count is effectively endless, and getItem
 * folds any position onto a list index with a modulo. Each call produces a fresh fragment whose
 * arguments carry the title and image id at that index.
 */
package com.lorlemex.gxexapp.ui.RXT;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class adapter extends FragmentStatePagerAdapter {


    //数据集
    private List<Integer> groupList;
    private Context context;

    private List<String> titleList;

    public adapter(FragmentManager fm, List<Integer> groupList, Context cxt, List<String> titles) {
        super(fm);
        this.groupList = groupList;
        this.context = cxt;
        this.titleList = titles;
    }

    //覆写，设置fragemnt 展示的数据
    @Override
    public Fragment getItem(int position) {
        //求模 来实现循环
        int curr_pos = position % titleList.size();
        // For position 12, 12 % 5 = 2, so the fragment gets the third title and third image id; an
        // empty titleList would make the modulo throw ArithmeticException.
        TmpFragment fragment = new TmpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", titleList.get(curr_pos));
        bundle.putInt("id", groupList.get(curr_pos));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        //返回一个无限大的数字
        return Integer.MAX_VALUE;
    }

}
