/*
 * Lets the user pick several local images from the media store in a grid. onCreate binds the
 * views, then loads images at once if storage read permission is held, or asks for it and loads
 * from onRequestPermissionsResult. allImages feeds GridAdapter, while selectedImages holds the
 * chosen items in tap order, and every tap updates the button count and redraws the checks.
 * Tapping the back arrow finishes without setting a result.
 */
package com.lorlemex.gxexapp.ui.ImagePicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;

import java.util.ArrayList;

/**
 * 从相册多选图片：按添加时间倒序列出手机中的图片，点选/取消，点"完成"后以结果码1004返回，
 * extra "extra_result_items" 为选中的ArrayList<ImageItem>(按点选顺序)。
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Request code that ties the permission answer back to this screen.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 1;

    private ImageView imageGridBack;
    private Button BTImageGridOK;
    private GridView imageGridView;
    private GridAdapter adapter;
    /**
     * Filled once by loadImages and read by position in the click handler and the adapter.
     */
    private final ArrayList<ImageItem> allImages = new ArrayList<>();
    /**
     * Holds the same objects as allImages; since ImageItem does not override equals, remove and
     * contains compare by identity.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        bindingViews();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    private void bindingViews() {
        imageGridBack = findViewById(R.id.imageGridBack);
        imageGridBack.setOnClickListener(this);
        BTImageGridOK = findViewById(R.id.BTImageGridOK);
        BTImageGridOK.setOnClickListener(this);
        imageGridView = findViewById(R.id.imageGridView);
        adapter = new GridAdapter();
        imageGridView.setAdapter(adapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = allImages.get(position);
                // remove returns true when the item was already chosen, which undoes the choice;
                // otherwise it is appended. Example: tapping A, B, then A leaves [B] and the label
                // reads 完成(1).
                if (!selectedImages.remove(item)) {
                    selectedImages.add(item);
                }
                BTImageGridOK.setText("完成(" + selectedImages.size() + ")");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 查询媒体库中的全部图片
     */
    private void loadImages() {
        // The columns are read by index below, so they must stay in this projection's order.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty without an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                item.width = cursor.getInt(2);
                item.height = cursor.getInt(3);
                allImages.add(item);
            }
            cursor.close();
        }
        // Runs after every row is read, so the grid redraws once with the full list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // An empty result, as when the request is cancelled, counts as a refusal, and the grid
            // stays empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                Toast.makeText(this, "没有读取相册的权限,无法选择图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageGridBack:
                finish();
                break;
            case R.id.BTImageGridOK:
                // An empty choice keeps the screen open and sets no result.
                if (selectedImages.isEmpty()) {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list goes in as a Serializable extra, and the caller matches on
                // RESULT_CODE_ITEMS rather than RESULT_OK.
                setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, selectedImages));
                finish();
                break;
        }
    }

    /**
     * 网格中的一张图片，选中的显示勾选
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public Object getItem(int position) {
            return allImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and their views are looked up again on each bind since no
            // holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.item_image_grid, parent, false);
            }
            ImageView imageGridImage = convertView.findViewById(R.id.imageGridImage);
            CheckBox imageGridCheck = convertView.findViewById(R.id.imageGridCheck);
            ImageItem item = allImages.get(position);
            // Passes 0 for width and height, leaving the size to the loader and the ImageView.
            ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this, item.path, imageGridImage, 0, 0);
            // Set on every bind so a recycled cell does not show the previous image's check.
            imageGridCheck.setChecked(selectedImages.contains(item));
            return convertView;
        }
    }
}
