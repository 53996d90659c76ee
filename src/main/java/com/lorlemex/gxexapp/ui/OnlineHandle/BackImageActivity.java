/*
 * Reuses PhotoViewActivity's full-screen viewer for material images by copying the launch extra
 * under the key the parent reads.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.os.Bundle;

import com.lorlemex.gxexapp.ui.ThirdParty.PhotoViewActivity;

/**
 * 全屏查看材料图片(extra "url"：服务器返回的图片地址，或刚选的本地图片的file://地址)。
 * 显示与点击关闭都沿用PhotoViewActivity，它读取的图片地址extra名为"downloadURL"，所以先把"url"转存过去。
 */
public class BackImageActivity extends PhotoViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Copied before super.onCreate, so the value is already in the intent when the parent
        // starts its setup.
        getIntent().putExtra("downloadURL", getIntent().getStringExtra("url"));
        super.onCreate(savedInstanceState);
    }
}
