/*
 * Shows one list row per material folder, each with the folder's name, a horizontal strip of
 * locally picked files and a second strip of images already returned for that folder. On each
 * bind, getView builds a new ImagePickerAdapter over the folder and stores it on the folder. It
 * then looks in the shared OnlineHandleEntity's materialMap for an entry whose name equals the
 * folder's folderName, and wraps that entry's image ids in a BackImageAdapter. Add taps and
 * deletes of returned images go to the IWhenMaintaningImage listener, and the host decides what to
 * do with them.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.CertItemMaterialFile;
import com.lorlemex.gxexapp.entity.CertItemMaterialFolder;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.entity.materialMap;
import com.lorlemex.gxexapp.ui.OnlineHandle.SendMaterialOfNotarizationActivity;

import java.util.List;

public class AddNotarizationAdapter extends BaseAdapter {

    private Context mContext;
    private List<CertItemMaterialFolder> mList;
    private LayoutInflater Inflater;
    /**
     * Holds the BackImageAdapter most recently built by getView for any row, so it is replaced on
     * every matching bind and does not track a particular folder.
     */
    public BackImageAdapter backImageAdapter;
    private OnlineHandleEntity mOnlineHandleEntity;
    private final IWhenMaintaningImage mWhenAddedImage;
    private final int maxImgCount;

    public AddNotarizationAdapter(Context mContext, List<CertItemMaterialFolder> mList, IWhenMaintaningImage mWhenAddedImage, OnlineHandleEntity mOnlineHandleEntity) {
        // Every ImagePickerAdapter created by getView receives this limit of 100.
        maxImgCount = 100;
        this.mWhenAddedImage = mWhenAddedImage;
        this.mContext = mContext;
        this.mList = mList;
        this.mOnlineHandleEntity = mOnlineHandleEntity;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            // The row is inflated without a parent, so the layout's root layout parameters are not
            // applied against the ListView.
            convertView = Inflater.inflate(R.layout.notary_material_item, null);

            viewHold.materialName = (TextView) convertView.findViewById(R.id.materialName);
            viewHold.mRecyclerView = convertView.findViewById(R.id.recyclerView);
            viewHold.bcakRecyclerView = convertView.findViewById(R.id.bcakRecyclerView);
            viewHold.mAddImage = convertView.findViewById(R.id.iv_add_img);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        viewHold.materialName.setText(mList.get(position).name);
        // A new picker adapter is built on every bind and handed to the folder, replacing
        // whichever adapter the folder held from an earlier bind.
        final ImagePickerAdapter adapter = new ImagePickerAdapter(mContext, mList.get(position), maxImgCount);
        mList.get(position).setAdapter(adapter);
        // 设置recycler滚动方向
        viewHold.mRecyclerView.setLayoutManager(new LinearLayoutManager(SendMaterialOfNotarizationActivity.instance, LinearLayoutManager.HORIZONTAL, false));
        viewHold.bcakRecyclerView.setLayoutManager(new LinearLayoutManager(SendMaterialOfNotarizationActivity.instance, LinearLayoutManager.HORIZONTAL, false));

        //根据当前文件夹 装入返回照片
        // A recycled row drops the returned images of the folder it showed before.
        viewHold.bcakRecyclerView.setAdapter(null);
        // If several entries share the folder's name, each one replaces the previous adapter and
        // only the last stays set. If none match, the strip stays empty because its adapter was
        // cleared just above.
        if (mOnlineHandleEntity.materialMap.size() > 0) {
            for (final materialMap item :
                    mOnlineHandleEntity.materialMap) {
                // The call is made on item.name, so every map entry needs a non-null name, while a
                // null folderName simply never matches.
                if (item.name.equals(mList.get(position).folderName)) {
                    int[] links = item.imgs;
                    backImageAdapter = new BackImageAdapter(mContext, links, position, item.name, mOnlineHandleEntity.downloadUrl, mOnlineHandleEntity, new BackImageAdapter.BackImageAdapterCallBack() {
                        @Override
                        public void backImageClick(int folderPosition, int imgPosition, String name) {
                            // The listener is called here without a null check, unlike the add
                            // click below.
                            mWhenAddedImage.whenDelBackImage(folderPosition, imgPosition, name);
                        }
                    });

                    viewHold.bcakRecyclerView.setHasFixedSize(true);
                    viewHold.bcakRecyclerView.setAdapter(backImageAdapter);
                    // Both strips are tagged with the row position, so a recycled view carries the
                    // position it was last bound to.
                    viewHold.bcakRecyclerView.setTag(position);

                }
            }
        }
        viewHold.mRecyclerView.setHasFixedSize(true);
        viewHold.mRecyclerView.setAdapter(adapter);
        viewHold.mRecyclerView.setTag(position);

        viewHold.mAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An add tap does nothing when no listener was supplied, and otherwise passes the
                // folder at this row's position.
                if (mWhenAddedImage != null)
                    mWhenAddedImage.whenAddRequired(mList.get(position));
            }
        });

        return convertView;

    }

    class ViewHold {
        private TextView materialName;
        private RecyclerView mRecyclerView;
        private RecyclerView bcakRecyclerView;
        private ImageView mAddImage;
        private HorizontalScrollView notary_material_item_move;
    }

    /**
     * The host implements these callbacks. whenAddRequired receives the tapped folder, and
     * whenDelBackImage receives the row position, the image index and the folder name reported by
     * BackImageAdapter.
     */
    public interface IWhenMaintaningImage {
        void whenAddRequired(CertItemMaterialFolder folder);

        void whenRemoveRequired(CertItemMaterialFolder folder, CertItemMaterialFile file);

        void whenDelBackImage(int folderPosition, int imgPosition, String folderName);
    }
}
