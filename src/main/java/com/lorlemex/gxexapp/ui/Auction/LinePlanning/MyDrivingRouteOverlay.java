/*
 * Draws one driving route from an AMap route search onto a 2D AMap: addToMap adds a polyline from
 * the start point through every step's points to the end point plus two markers, and zoomToSpan
 * fits the camera to those same points. Points arrive as search LatLonPoint values and pass
 * through toLatLng before they reach the map.
 */
package com.lorlemex.gxexapp.ui.Auction.LinePlanning;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.List;

/**
 * 驾车路线图层(2D地图)：路线折线和起点终点标记
 */
public class MyDrivingRouteOverlay {
    private AMap mAMap;
    private DrivePath mDrivePath;
    private LatLng startPoint;
    private LatLng endPoint;
    //路线宽度(像素)
    private float routeWidth;

    public MyDrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint target, List<LatLonPoint> throughPoints) {
        this.mAMap = amap;
        this.mDrivePath = path;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(target);
        // Six density-independent pixels converted to screen pixels; at density 2 the line is 12
        // px wide.
        this.routeWidth = 6 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 设置路段节点marker是否显示(本图层不画节点marker)
     */
    public void setNodeIconVisibility(boolean visible) {
    }

    /**
     * 把路线画到地图上
     */
    public void addToMap() {
        // Step points are added in step order, so the line follows the route's direction, and the
        // start and end points are placed around them so the line reaches both markers.
        PolylineOptions options = new PolylineOptions().width(routeWidth).color(Color.parseColor("#537EDC")).add(startPoint);
        for (DriveStep step : mDrivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                options.add(toLatLng(point));
            }
        }
        // Each call adds another polyline and another pair of markers; nothing here keeps a handle
        // to them.
        mAMap.addPolyline(options.add(endPoint));
        mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }

    /**
     * 去掉本图层画过的线和marker(新建的图层还没画过)
     */
    public void removeFromMap() {
    }

    /**
     * 移动摄像头，显示整条路线
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(startPoint).include(endPoint);
        for (DriveStep step : mDrivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                builder.include(toLatLng(point));
            }
        }
        // The 100 is padding in pixels between the route's bounds and the map's edges.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
