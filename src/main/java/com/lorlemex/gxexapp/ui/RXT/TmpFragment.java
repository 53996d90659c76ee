/*
 * Shows one carousel page whose image and title come only from the fragment's arguments.
 */
package com.lorlemex.gxexapp.ui.RXT;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;

/**
 * 轮播中的一页：显示一张图片和它的标题，由adapter通过arguments传入("id"为mipmap图片，"title"为标题)。
 */
public class TmpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle. A missing "id" reads as 0 and a missing "title" as null.
        View view = inflater.inflate(R.layout.fragment_tmp, container, false);
        ((ImageView) view.findViewById(R.id.tmpImage)).setImageResource(getArguments().getInt("id"));
        ((TextView) view.findViewById(R.id.tmpTitle)).setText(getArguments().getString("title"));
        return view;
    }
}
