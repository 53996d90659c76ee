/*
 * Shows one folder's picked files in a horizontal strip. The list is read live through the
 * folder's getFiles, so adds and removes made on the folder appear after a notify. Each item shows
 * a thumbnail through ImagePicker's image loader, plus an upload mask that fades as the file's
 * upload percentage rises. Tapping the image asks the folder to preview that file, and the delete
 * icon asks the folder to remove it, both found by the index remembered at the last bind.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.CertItemMaterialFile;
import com.lorlemex.gxexapp.entity.CertItemMaterialFolder;
import com.lorlemex.gxexapp.ui.ImagePicker.ImagePicker;
import com.lorlemex.gxexapp.ui.OnlineHandle.SendMaterialOfNotarizationActivity;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    private Context mContext;
    private int maxImgCount;              //允许选择图片最大数
    private LayoutInflater mInflater;
    private CertItemMaterialFolder mFolder = null;

    public ImagePickerAdapter(Context context, CertItemMaterialFolder folder, int maxImgCount) {
        this.mContext = context;
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(context);
        mFolder = folder;
        notifyDataSetChanged();
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against the parent without attaching, so its layout parameters come
        // from the RecyclerView.
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mFolder.getFiles().size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private ImageView ivDeleteFile;
        private ImageView ivMask;
        private TextView tvTitle;
        /**
         * The index is set in bind. The two listeners are created once per holder and read it, so
         * they act on whichever file the holder was last bound to.
         */
        private int position = -1;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_img);
            ivDeleteFile = (ImageView) itemView.findViewById(R.id.iv_deletet_file);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_percentage);
            ivMask = (ImageView) itemView.findViewById(R.id.iv_mask);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is resolved against the current file list at the moment of the
                    // tap, not when the holder was bound.
                    mFolder.perviewFile(mFolder.getFiles().get(position));
                }
            });
            ivDeleteFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFolder.removeFile(mFolder.getFiles().get(position));
                }
            });
        }

        public void bind(int position) {
            CertItemMaterialFile file = mFolder.getFiles().get(position);
            // The context is cast to SendMaterialOfNotarizationActivity, so building this adapter
            // with any other context fails with a ClassCastException at the first bind.
            ImagePicker.getInstance().getImageLoader().displayImage((SendMaterialOfNotarizationActivity) mContext, file.localFile, ivImage, 0, 0);
            this.position = position;
            // Upload progress is a fraction, and anything at or above 1.0 counts as finished,
            // which hides the mask and the label.
            if (file.getUploadPercentage() >= 1.0f) {
                ivMask.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
            } else {
                ivMask.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                // Alpha falls as progress rises. At 0.4, 255 - 102 = 153, and ceil leaves 153. At
                // 0 it is 255, fully opaque.
                ivMask.getBackground().setAlpha((int) Math.ceil(255.0f - file.getUploadPercentage() * 255.0f));
                tvTitle.setText(file.getDisplayPercentage());
            }
        }
    }
}
