/*
 * Builds a map screen around one target coordinate and wires the map, the location client, route
 * search and the sign-in request together. onCreate takes the target from the intent extras, or
 * for type 3 (also used when no type extra is given) fetches it from the server in getStringData.
 * Enabling the my-location layer makes the map call activate, which starts the location client.
 * Each fix then reaches onLocationChanged, which moves the location dot, requests one driving
 * route on the first usable fix and refreshes the shared distance field. onClick checks that
 * distance before sign-in, and the lifecycle methods forward to the MapView and the location
 * client.
 */
package com.lorlemex.gxexapp.ui.Auction;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AuctionBookingEntity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.netWorkProxy.UserSigIn;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.Auction.LinePlanning.MyDrivingRouteOverlay;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.MapOrientationListener;
import com.lorlemex.gxexapp.utils.MapUtil;
import com.lorlemex.gxexapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen for one target point whose layout depends on the intent's "type" extra. It shows the
 * user's own location, plans a driving route from the first location fix to the target, can hand
 * the target to an external navigation app, and for type 2 lets the user sign in within RADIUS
 * metres of the target.
 */
public class AMapActivity extends AppCompatActivity implements BottomDialog.OnCenterItemClickListener, View.OnClickListener, AMapLocationListener ,LocationSource,GeoFenceListener,RouteSearch.OnRouteSearchListener{
    //地图资源控件
    private MapView mMapView;
    /**
     * Taken from mMapView in onCreate; every marker, circle, camera move and route overlay on this
     * screen is drawn through it.
     */
    private AMap mAmap = null;
    /**
     * Created lazily in activate, started and stopped by onResume and onPause, and released in
     * onDestroy.
     */
    private AMapLocationClient mlocationClient;      //声明mlocationClient对象
    private CameraUpdate mCameraUpdate;//进入页面自动聚焦
    /**
     * Callback supplied by the map in activate; onLocationChanged passes each good fix to it so
     * the map draws the location dot.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private RouteSearch routeSearch;
    private DriveRouteResult mDriveRouteResult;
    /**
     * Starts at Float.MAX_VALUE so that a sign-in tap before any location fix fails the RADIUS
     * check. After that it holds the straight-line metres from the latest fix to the target.
     */
    private float distance = Float.MAX_VALUE;
    private String mAddress;
    /**
     * Target coordinates. They default to 0 and are also passed as the destination to the external
     * navigation apps.
     */
    private double latitude,longitude;
    /**
     * Selects the layout: 0 auction item, 1 booked viewing place, 2 sign-in with radius circle, 3
     * item fetched by id, 4 bare marker without the bottom sheet or navigation button.
     */
    private int type;
    private String title;
    private LatLng targetLatLng,myLatLng;
    private MapOrientationListener mMapOrientationListener;
    private float mCurrentX;
    private TextView TVtitle,amapTitle,amapDesc;
    private ImageView amapImage;
    private Marker marker;
    private LinearLayout chick,activity_amap;
    private BottomDialog mBottomDialog;
    private Button startMap;
    private Intent intent;
    private Button signIn;
    /**
     * Only used for type 3, where it is read from the "id" extra and appended to the item query
     * URL.
     */
    private String BizId;
    private AuctionBookingEntity auctionBookingEntity;
    //首次定位时规划路线
    private boolean firstOnLocationChanged = true;
    //签到范围半径(米)
    private final double RADIUS = 500.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        //获取地图控件
        mMapView=findViewById(R.id.map);
        chick=findViewById(R.id.chick);
        activity_amap=findViewById(R.id.activity_amap);
        startMap=findViewById(R.id.startMap);
        startMap.setOnClickListener(this);
        signIn=findViewById(R.id.signIn);
        signIn.setOnClickListener(this);
        //必须要写
        mMapView.onCreate(savedInstanceState);
        mAmap= mMapView.getMap();
        //get textview
        TVtitle=findViewById(R.id.title);

        ImageView back=findViewById(R.id.mapBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //缩放地图
        mAmap.moveCamera( CameraUpdateFactory.zoomBy(6.0f) );
        //设置定位数据源
        mAmap.setLocationSource(this);
        //显示定位按钮
        mAmap.getUiSettings().setMyLocationButtonEnabled(true);
        //导航dialog
        mBottomDialog = new BottomDialog(this, R.layout.map_dialog, new int[]{R.id.gaodemap, R.id.baiduMap, R.id.QQmap, R.id.close}, ViewGroup.LayoutParams.MATCH_PARENT, "Bottm");
        //给予监听
        mBottomDialog.setOnCentItemClickListener(this);
        //获取底部sheet布局控件
        amapTitle=findViewById(R.id.amapTitle);
        amapDesc=findViewById(R.id.amapDesc);
        amapImage=findViewById(R.id.amapImage);
        //判断当前是否已经授予定位权限
        if (ContextCompat.checkSelfPermission(AMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission request does not block. Setup goes on at once, so the location client
            // may start before the user answers.
            ActivityCompat.requestPermissions(AMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
      //传递intent 拿到经纬度数据
        intent=getIntent();

        // A missing "type" extra counts as 3. The target is then unknown until the server reply in
        // getStringData, so no camera or marker is set up here.
        if(intent.getIntExtra("type",3)==3){
            type=3;
            BizId=intent.getStringExtra("id");
            getStringData();
        }else{
            //设置目标地址
            //拿到经纬度数据
            type = intent.getIntExtra("type", 0);
            // Both extras must be non-zero to be taken. Otherwise latitude and longitude keep
            // their default 0 and the target becomes (0, 0).
            if(intent.getDoubleExtra("latitude",0)!=0&&intent.getDoubleExtra("longitude",0)!=0) {
                latitude=intent.getDoubleExtra("latitude",0);
                longitude = intent.getDoubleExtra("longitude",0);
                mAddress = intent.getStringExtra("address");
            }
            targetLatLng=new LatLng(latitude,longitude);
            // Must run after targetLatLng is set, because the CameraUpdate captures the target at
            // the time it is built.
            setCameraUpdate();
        }
        /**
         * 根据type 更新
         * 布局信息 地址信息等
         * 设置sheet类容文本
         *
         */
        if(type==0){
            showMyLocationStyle();
            TVtitle.setText("拍品位置");
            amapImage.setVisibility(View.VISIBLE);
            amapTitle.setText(intent.getStringExtra("title"));
            amapDesc.setText(intent.getStringExtra("address")+"\n起拍价格:"+intent.getStringExtra("price"));
            // Uses the application context, so the image load is not bound to this activity's
            // lifecycle.
            Glide.with(BaseApplication.getContext()).load(intent.getStringExtra("coverLocation")).into(amapImage);
            marker=mAmap.addMarker(new MarkerOptions().
                    position(targetLatLng).
                    title(intent.getStringExtra("title")).
                    icon (BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gpsmarker))).
                    snippet(intent.getStringExtra("address")));
            // The info window shows the title and snippet set above, here the item name and
            // address.
            marker.showInfoWindow();
        }
        else if(type==1) {
            showMyLocationStyle();
            TVtitle.setText("预约位置");
            amapTitle.setVisibility(View.GONE);
            amapImage.setVisibility(View.GONE);
            amapTitle.setText("预约看样位置:");
            amapDesc.setText("地址:"+intent.getStringExtra("address"));
            marker=mAmap.addMarker(new MarkerOptions().
                    position(targetLatLng).
                    title("预约看样约定地点").
                    icon (BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gpsmarker))).
                    snippet(intent.getStringExtra("address")));
            marker.showInfoWindow();
        }else if(type==2){
            signIn.setVisibility(View.VISIBLE);
            showMyLocationStyle();
            TVtitle.setText("预约签到");
            amapImage.setVisibility(View.GONE);
            amapTitle.setVisibility(View.GONE);

            // Size values are in scaled pixels, and the title is hidden anyway for this type.
            amapDesc.setTextSize(15);
            amapTitle.setTextSize(20);
            // The 500 in this text must stay equal to RADIUS, which is the value the sign-in check
            // and the circle use.
            amapDesc.setText("范围内才可签到,签到要求:距离约定地点<500米");
            marker=mAmap.addMarker(new MarkerOptions().
                    position(targetLatLng).
                    icon (BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gpsmarker))));
            /**
             * 根据经纬度地址添加签到范围 地址500米内可签到
             */
            //在地图创建一个圆形
            CircleOptions circleOptions = new CircleOptions();
            //设置圆心
            circleOptions.center(targetLatLng);
            //设置半径
            circleOptions.radius(RADIUS);
            //设置圆区域的边框颜色
            circleOptions.strokeColor(Color.argb(60, 1, 1, 1));
            //设置圆区域的填充颜色
            circleOptions.fillColor(Color.argb(60, 1, 1, 1));
            //设置圆区域边框宽度
            circleOptions.strokeWidth(1);
            // The circle is drawn at the same RADIUS that onLocationChanged and onClick test
            // against, so inside the circle means sign-in is allowed.
            mAmap.addCircle(circleOptions);
            marker.showInfoWindow();
            // Only a warning: sign-in still depends only on the network or GPS fix the location
            // client delivers.
            if(!Utils.getGpsIsOPEN(this)){
                showAlertDialog(this,"GPS服务未打开","GPS功能未打开可能导致位置信息不准确而无法签到成功,如需准确位置服务请打开GPS功能").show();
            }

        }

        else if (type==4){
            showMyLocationStyle();
            // Hides the bottom sheet and the navigation button, so type 4 shows only the marker
            // and the user's position.
            chick.setVisibility(View.GONE);
            startMap.setVisibility(View.GONE);
            marker=mAmap.addMarker(new MarkerOptions().
                    position(targetLatLng).
                    icon (BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gpsmarker))));
            marker.showInfoWindow();
        }
      if(type!=3){
        // Type 3 skips this because mCameraUpdate and the route search only exist after the server
        // reply, which calls moveCamera itself.
        moveCamera();
    }

        //开启方向传感器
        mMapOrientationListener = new MapOrientationListener(
                this);
        mMapOrientationListener
                .setmOnOrientationListener(new MapOrientationListener.OnOrientationListener() {

                    @Override
                    public void onOrientationChanged(float x) {
                        mCurrentX = x;
                        // Turns the sensor heading into the map's rotation, e.g. a heading of 90
                        // degrees gives a marker angle of 270.
                        mAmap.setMyLocationRotateAngle(360 - mCurrentX);
                    }
                });
    }
/**
 * 移动摄像头到这
 */    private void moveCamera() {
        // Jumps without animation to the position built in setCameraUpdate; calling it before
        // setCameraUpdate would pass a null update.
        mAmap.moveCamera(mCameraUpdate);//移动到第一选项
        // Created here rather than in onCreate, so for type 3 it exists only after the server
        // response. targetLatLng is set in that same response, so the route check in onLocationChanged
        // does not run before this.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

/**
 * 摄像头初始化状态
 *设置地址目标
 * 缩放 显示倾斜
 */

    private void setCameraUpdate() {
        // Arguments are target, zoom 15, tilt 0 and bearing 30, so the view is flat and rotated 30
        // degrees.
        mCameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(targetLatLng, 15f, 0f, 30f));
    }

    private void getStringData() {
        String url = "${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=get&target=getJusticeAuctionGoodsById&id=" + BizId;
        // The reply handler fills the same fields onCreate fills for the other types, then
        // positions the camera and creates the route search.
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // On an unsuccessful result or onFailure nothing is set, so the screen stays
                // without a target, a marker or a route.
                if(clientResult.isSuccess()){
                    Gson gson = new Gson();
                    // The entity arrives as a JSON string inside the result params and is mapped
                    // onto AuctionBookingEntity.
                    auctionBookingEntity = gson.fromJson(clientResult.getParams().get("entity"), AuctionBookingEntity.class);
                    latitude=auctionBookingEntity.latitude;
                    longitude=auctionBookingEntity.longitude;
                    mAddress=auctionBookingEntity.address;
                    //设置目标地址
                    targetLatLng = new LatLng(latitude,longitude);
                    TVtitle.setText("拍品位置");
                    amapImage.setVisibility(View.VISIBLE);
                    amapTitle.setText(auctionBookingEntity.name);
                    amapDesc.setText(auctionBookingEntity.address+"\n起拍价格:"+auctionBookingEntity.currentPrice);
                    Glide.with(BaseApplication.getContext()).load(auctionBookingEntity.coverLocation).into(amapImage);
                    marker=mAmap.addMarker(new MarkerOptions().
                            position(targetLatLng).
                            title(auctionBookingEntity.name).
                            icon (BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gpsmarker))).
                            snippet(auctionBookingEntity.address));
                    marker.showInfoWindow();
                    // The camera update must be rebuilt from the new targetLatLng before moveCamera
                    // uses it.
                    setCameraUpdate();
                    moveCamera();
                }
            }

            @Override
            public void onFailure(ClientResult finalResult) {

            }
        });
    }

    /*
     GPS未打开提示对话框
     */
    public AlertDialog showAlertDialog(Context context, String title, String text){
        // Builds and shows the dialog, and returns it to the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("立即打开", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens the system location settings screen, where the user can turn GPS on.
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    private void showMyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Asks for a location dot update every 1000 ms.
        myLocationStyle.interval(1000);
        //自定义定位图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        //设置精度圈边框颜色透明
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //设置精度圈边框粗细为0
        myLocationStyle.strokeWidth(0);
        //设置精度圈填充颜色为透明
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // FOLLOW keeps the camera on the user's position. This is also why onLocationChanged
        // re-frames the camera only once, on the first fix.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        mAmap.setMyLocationStyle(myLocationStyle);
        // Turning the layer on is what makes the map call activate and start location updates.
        mAmap.setMyLocationEnabled(true);
        //定位类型:地图随方向旋转
        mAmap.setMyLocationType(3);

    }
    //高德dialog回调方法
    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {
        // Each navigation option checks that its app is installed, then passes the target
        // latitude, longitude and mAddress. If the app is missing it shows a toast and leaves the
        // dialog open.
        switch (view.getId()) {
            case R.id.gaodemap://gaode
                if (MapUtil.isGdMapInstalled()){
                    MapUtil.openGaoDeNavi(this,0,0, null,latitude,longitude,mAddress);
                }else {
                    Toast.makeText(this,"尚未安装高德地图",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.baiduMap://baiduMap
                if (MapUtil.isBaiduMapInstalled()){
                    MapUtil.openBaiDuNavi(this,0,0,null,latitude,longitude,mAddress);
                }else {
                    Toast.makeText(this,"尚未安装百度地图",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.QQmap://qqMap
                if (MapUtil.isTencentMapInstalled()){
                    MapUtil.openTencentMap(this,0,0, null,latitude,longitude,mAddress);
                }else {
                    Toast.makeText(this,"尚未安装腾讯地图",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.close://close
                mBottomDialog.dismiss();
                break;
        }
    }
    @Override
    public void deactivate() {

    }
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The listener is replaced on every call, but the client is built only once. Later calls
        // just rebind where fixes are delivered.
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // After this first start, onResume and onPause restart and stop the same client.
            mlocationClient.startLocation();
        }
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Forwarding the fix is what moves the location dot on the map.
                mListener.onLocationChanged(amapLocation);// 显示定位点
                //获取经纬度信息
                myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                //将经纬度信息放入驾车路径规划类
                if (targetLatLng != null&& firstOnLocationChanged){
                    // Cleared before the request is sent, so a second fix arriving before the
                    // route result does not send a second query.
                    firstOnLocationChanged=false;
                    LatLonPoint targetPoint = new LatLonPoint(targetLatLng.latitude, targetLatLng.longitude);
                    LatLonPoint myPoint = new LatLonPoint(myLatLng.latitude, myLatLng.longitude);
                    java.util.List<LatLonPoint> passedByPoints = new ArrayList<LatLonPoint>();
                    passedByPoints.add(targetPoint);
                    passedByPoints.add(myPoint);

                    // The route runs from the current position (myLatLng) to the target (targetLatLng).
                    // Both points are also given as waypoints.
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                            myPoint, targetPoint);
                    //驾车默认模式
                    RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                            RouteSearch.DrivingDefault, passedByPoints, null, "");
                    //发送请求
                    routeSearch.calculateDriveRouteAsyn(query);
                    //摄像头移动到包含两点的范围
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(targetLatLng);
                        builder.include(myLatLng);
                        LatLngBounds bounds = builder.build();
                        // Frames both points with 300 px padding on each side, overriding the
                        // earlier zoom-15 view once the user's position is known.
                        mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
                }
                //判断是否能签到
                     distance=AMapUtils.calculateLineDistance(targetLatLng,myLatLng);
                     // For example, a fix 480 m away gets the in-range colour, and one 520 m away
                     // gets the other colour.
                     if(distance<=RADIUS){
                         signIn.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
                     }else {
                         signIn.setBackgroundColor(getResources().getColor(R.color.button));
                     }
            }
        } else {
            Log.e("AmapError", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client exists only if the map called activate, so a screen closed before that has
        // nothing to release.
        if(mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        //开启方向传感器
        mMapOrientationListener.start();
        if(mlocationClient != null) {
            mlocationClient.startLocation();
        }

    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        //关闭方向传感器
        mMapOrientationListener.stop();
        // Pausing also clears the flag. A route that was not planned before the first pause is
        // therefore not requested after resume.
        firstOnLocationChanged=false;

        if(mlocationClient != null) {
            mlocationClient.stopLocation();
        }

    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state into the same Bundle that onCreate later hands back
        // to it.
        mMapView.onSaveInstanceState(outState);
    }
    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signIn:
                // Uses the distance from the latest fix rather than measuring again. Before any
                // fix it is still Float.MAX_VALUE and the tap is refused.
                if(distance<=RADIUS) {
                    // The cast drops the fraction, e.g. 499.8 m is sent as 499.
                    sendSingInData((int)distance);
                }else{
                    Toast.makeText(this, "未符合签到要求,请靠近重试", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.startMap:
                mBottomDialog.show();
                break;
        }
    }
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
    }
    /**
     * 驾车路线规划回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // A failed search or an empty path list leaves the map without a route and shows no
        // message.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                mDriveRouteResult = result;
                // Only the first returned path is drawn.
                final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                MyDrivingRouteOverlay drivingRouteOverlay = new MyDrivingRouteOverlay(
                        this, mAmap, drivePath,
                        mDriveRouteResult.getStartPos(),
                        mDriveRouteResult.getTargetPos(),null);
                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                // Re-frames the camera to the route, after the bounds move already made in
                // onLocationChanged.
                drivingRouteOverlay.zoomToSpan();

            }

        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> list, int i, String s) {

    }


    //签到
    private void sendSingInData(int d) {
        // The booking id comes from the launching intent's "id" extra, together with the whole
        // metres computed in onClick.
        UserSigIn.userSigIn(intent.getStringExtra("id"), d, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // A reply with isSuccess false shows nothing and keeps the screen open.
                if (clientResult.isSuccess()) {
                    Toast.makeText(AMapActivity.this, "签到成功", Toast.LENGTH_LONG).show();
                    // Result code 66 tells the calling screen that sign-in succeeded before this
                    // screen closes.
                    setResult(66, new Intent());

                    finish();
                }

            }
            @Override
            public void onFailure(ClientResult finalResult) {
                // The failure toast is posted through runOnUiThread, while the success path shows
                // its toast directly.
                AMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AMapActivity.this, "出错了："+finalResult.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });

            }
        });
    }
}
