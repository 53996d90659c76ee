/*
 * Opens a driving route in one of three map apps by building that app's URI and sending a VIEW
 * intent limited to its package. The isInstalled checks let callers offer only apps that are
 * present, as startActivity throws ActivityNotFoundException for an absent one. Only the Baidu
 * route converts coordinates, because it is told they are BD-09.
 */
package com.lorlemex.gxexapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorlemex.gxexapp.application.BaseApplication;

/**
 * 调起高德、百度、腾讯地图App驾车导航。
 * 坐标为高德(GCJ-02)坐标，从"我的位置"出发(起点参数不用)。
 */
public class MapUtil {

    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_TENCENT_MAP = "com.tencent.map";

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    private static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the result rests on that.
            BaseApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 高德地图路线规划(驾车)
     */
    public static void openGaoDeNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        // The package name and the destination name are URI-encoded, so characters such as & or
        // spaces in them cannot break the query.
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName());
        uri += "&dlat=" + dLat + "&dlon=" + dLon + "&dname=" + Uri.encode(dName) + "&dev=0&t=0";
        start(context, PN_GAODE_MAP, uri);
    }

    /**
     * 百度地图路线规划(驾车)，坐标转为百度(BD-09)坐标
     */
    public static void openBaiDuNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        double[] d = gcj02ToBd09(dLat, dLon);
        // Converted first, because coord_type below declares BD-09. d[0] is latitude and d[1]
        // longitude.
        String uri = "baidumap://map/direction?destination=name:" + Uri.encode(dName) + "|latlng:" + d[0] + "," + d[1];
        uri += "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(context.getPackageName());
        start(context, PN_BAIDU_MAP, uri);
    }

    /**
     * 腾讯地图路线规划(驾车)
     */
    public static void openTencentMap(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        // The start is the current location, so only the destination's lat,lon pair is passed.
        String uri = "qqmap://map/routeplan?type=drive&from=" + Uri.encode("我的位置") + "&fromcoord=CurrentLocation";
        uri += "&to=" + Uri.encode(dName) + "&tocoord=" + dLat + "," + dLon + "&referer=" + Uri.encode(context.getPackageName());
        start(context, PN_TENCENT_MAP, uri);
    }

    private static void start(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Limiting the intent to the package sends it to that app only, never to another handler
        // of the scheme.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * 火星坐标(GCJ-02)转百度坐标(BD-09)，返回{纬度,经度}
     */
    private static double[] gcj02ToBd09(double lat, double lon) {
        double pi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * pi);
        // Example: lat 0, lon 0 gives z 0 and theta 0.000003, so the result is {0.006, 0.0065},
        // the bare offsets.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
