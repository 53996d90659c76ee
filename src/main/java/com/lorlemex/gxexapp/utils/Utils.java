/*
 * Assorted static helpers for list sizing, date parsing, device and network state, window
 * transparency and phone-number checks.
 */
package com.lorlemex.gxexapp.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorlemex.gxexapp.application.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    // ScrollView中的ListView：高度设为所有行的高度之和
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Both specs 0 mean UNSPECIFIED, so each row reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the dividers between them: three rows of 50 px with a 2 px divider give 150 +
        // 2×2 = 154.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    // "yyyy-MM-dd..."转毫秒，无法解析时为0
    public static long Date2ms(String date) {
        // 19 is the length of "yyyy-MM-dd HH:mm:ss", and shorter text is parsed as a date alone.
        // parse reads only a leading match, so "2020-01-02 08:30:00.0" still works with the full
        // pattern.
        String pattern = date != null && date.length() >= 19 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            // A null date reaches parse, which throws NullPointerException; that gives 0, just as
            // unparseable text does.
            return 0;
        }
    }

    public static long getCurrentSystemMS() {
        return System.currentTimeMillis();
    }

    public static boolean getGpsIsOPEN(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha of the whole activity window, from 0 transparent to 1 opaque.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    // 手机号：11位，号段同注册页
    public static boolean LegalNumber(String phone) {
        // A three-digit prefix plus eight digits. "13912345678" matches, while 14 allows only 145
        // and 147, and 17 excludes 179.
        return phone != null && phone.matches("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-8])|(14[57])|(19[0-9]))\\d{8}$");
    }

    public static boolean isWifiConnect() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for an active network that is connected and is Wi-Fi; no network at all gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
