/*
 * Binds a list of attachments to image rows, one ImageView per entry loaded by Glide from that
 * entry's downloadURL. getView uses the view-holder pattern: a new row is inflated once and keeps
 * its holder as a tag, and a recycled row reuses it. Each time a row is bound, its image gets a
 * fresh click listener for the current position.
 */
package com.lorlemex.gxexapp.ui.ThirdParty.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.attachments;
import com.lorlemex.gxexapp.ui.ThirdParty.PhotoViewActivity;

import java.util.ArrayList;

/**
 * Shows one image per attachment. Tapping an image opens PhotoViewActivity with that attachment's
 * downloadURL, as an attachment that its menu can save.
 */
public class agencyimageslistAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<attachments> mList;
    private LayoutInflater Inflater;
    /**
     * Overwritten on every getView call, so it only holds the most recently bound item. For that
     * reason the click listener reads mList.get(position) instead of this field.
     */
    private attachments mAttachments;

    public agencyimageslistAdapter(Context context, ArrayList<attachments> list) {
        this.mContext = context;
        this.mList = list;
        this.Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int i) {

        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The id is just the position, so ids are not stable if the list is reordered or changed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHole holder = null;
        // A null convertView means a brand-new row, so it is inflated and its holder is stored as
        // the tag. Otherwise the recycled row's holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHole();
            convertView = Inflater.inflate(R.layout.item_agency_images_list, null);

            holder.itemAgencyImagesListImage = (ImageView) convertView.findViewById(R.id.itemAgencyImagesListImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHole) convertView.getTag();
        }
        mAttachments = mList.get(position);

        Glide.with(BaseApplication.getContext())
                .load(mAttachments.downloadURL)
                .into(holder.itemAgencyImagesListImage);
        holder.itemAgencyImagesListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The final
                // position is captured, and the item is read from mList when the click happens.
                BaseApplication.getContext().startActivity(new Intent(mContext,PhotoViewActivity.class).putExtra("downloadURL",mList.get(position).downloadURL).putExtra("attachments",true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        return convertView;
    }

    class ViewHole {
        private ImageView itemAgencyImagesListImage;
    }
}
