/*
 * Adapts a list of industry news entities to ListView rows. Each row shows the title, the first
 * ten characters of updateTime and a cover image that Glide loads from coverLocation. The list is
 * held by reference, so row count and contents follow whatever list the constructor received.
 * getView reuses recycled rows through a ViewHole tag to skip repeated view lookups.
 */
package com.lorlemex.gxexapp.ui.Resercation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.IndustryNewsEntity;

import java.util.ArrayList;

/**
 * 作为行业资讯的ListView的适配类
 */
public class HomeActivityMessageMoveAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    public Context mContext;
    public ArrayList<IndustryNewsEntity> mIndustryNewsEntities;

    public HomeActivityMessageMoveAdapter(Context mContext, ArrayList<IndustryNewsEntity> mIndustryNewsEntities) {
        this.mContext = mContext;
        this.mIndustryNewsEntities = mIndustryNewsEntities;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mIndustryNewsEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mIndustryNewsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeActivityMessageMoveAdapter.ViewHole holeView = null;
        // A null convertView means no recycled row is available, so one is inflated and its three
        // child views are cached in a ViewHole stored as the view's tag. A recycled row gets its
        // holder back from that tag.
        if (convertView == null) {
            holeView = new HomeActivityMessageMoveAdapter.ViewHole();
            convertView = mInflater.inflate(R.layout.item_message, null);
            holeView.message_title = (TextView) convertView.findViewById(R.id.message_title);
            holeView.message_image = (ImageView) convertView.findViewById(R.id.message_image);
            holeView.message_time = (TextView) convertView.findViewById(R.id.message_time);

            convertView.setTag(holeView);
        } else {
            holeView = (HomeActivityMessageMoveAdapter.ViewHole) convertView.getTag();
        }

        holeView.message_title.setText(mIndustryNewsEntities.get(position).title);
        // updateTime must have at least ten characters, or substring throws
        // StringIndexOutOfBoundsException; only its first ten characters are shown.
        holeView.message_time.setText(mIndustryNewsEntities.get(position).updateTime.substring(0, 10));
        // 加载图片
        Glide.with(BaseApplication.getContext()).load(mIndustryNewsEntities.get(position).coverLocation).into(holeView.message_image);
        return convertView;
    }


    /**
     * Caches a row's title, image and time views so a recycled row skips findViewById.
     */
    class ViewHole {
        private TextView message_title;
        private ImageView message_image;
        private TextView message_time;
    }
}// ********************************************************************************************* 类结束
