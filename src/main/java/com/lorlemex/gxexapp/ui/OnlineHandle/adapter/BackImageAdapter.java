/*
 * Shows the images already returned for one folder in a horizontal strip, loading each one from a
 * base URL plus an integer id. Tapping an image opens BackImageActivity with that full URL. The
 * delete icon first removes the id from the shared OnlineHandleEntity and then reports the folder
 * row, image index and folder name through the callback. The id array is kept as given, so
 * getItemCount always reflects its original length.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.ui.OnlineHandle.BackImageActivity;

public class BackImageAdapter extends RecyclerView.Adapter<BackImageAdapter.ViewHodle> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * These are the image ids. Each one is appended to url to form a load address.
     */
    private final int[] id;
    private final String url;
    /**
     * This is the position of the owning folder row in the outer list. It is passed back unchanged
     * in the delete callback.
     */
    private final int mPosition;
    private final String name;
    private final OnlineHandleEntity mOnlineHandleEntity;
    private final BackImageAdapterCallBack mBackImageAdapterCallBack;

    public BackImageAdapter(Context mContext, int[] id, int position, String name, String url, OnlineHandleEntity mOnlineHandleEntity, BackImageAdapterCallBack backImageAdapterCallBack) {
        this.mContext = mContext;
        this.id = id;
        this.mPosition = position;
        this.name = name;
        this.url = url;
        this.mOnlineHandleEntity = mOnlineHandleEntity;
        this.mBackImageAdapterCallBack = backImageAdapterCallBack;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHodle onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View.inflate with a null root is used, so the item's root layout parameters are not
        // taken from the RecyclerView.
        View view = View.inflate(mContext, R.layout.item_back_image, null);
        return new ViewHodle(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodle holder, final int position) {
        //加载网络图片
        String uri = url + id[position];
        // Glide is bound to the application context, so loads are not tied to the hosting
        // activity's lifecycle.
        Glide.with(BaseApplication.getContext()).load(uri).centerCrop().into(holder.backImage);
        holder.back_iv_deletet_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is updated before the callback runs, so a receiver that reads the
                // entity already sees the id removed.
                mOnlineHandleEntity.delImage(id[position]);
                mBackImageAdapterCallBack.backImageClick(mPosition,position,name);
            }
        });
        holder.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer receives the same base-plus-id string that was used for the
                // thumbnail, under the extra key "url".
                mContext.startActivity(new Intent(mContext, BackImageActivity.class).putExtra("url", url+id[position]));
            }
        });
    }

    @Override
    public int getItemCount() {
        return id.length;
    }

    public class ViewHodle extends RecyclerView.ViewHolder {

        ImageView backImage;
        ImageView back_iv_deletet_file;
        public ViewHodle(@NonNull View itemView) {
            super(itemView);
            backImage = (ImageView) itemView.findViewById(R.id.backImage);
            back_iv_deletet_file = (ImageView) itemView.findViewById(R.id.back_iv_deletet_file);
        }
    }

    public interface BackImageAdapterCallBack{
        public void backImageClick(int folderPosition,int itemPosition,String folderName);
    }
}
