/*
 * Runs the home map screen of a bike service: it locates the user with AMap, loads nearby bikes
 * from the server as markers, and switches between browsing, reserved and riding layouts by
 * toggling the visibility of ll_suspend, ll_using and their children. Marker taps start a
 * walking-route search and a reverse geocode; reserve, cancel, status and lock-close requests go
 * through OKHttpCommons and update shared fields such as OId, isAppoint and equip plus the USER
 * preferences. A worker thread and main-thread handler poll ride status every 60 seconds, and a
 * lock broadcast ends the ride. At startup it checks the server version and installs a downloaded
 * update only after a signature check.
 */
package com.dm.xiaohongqi.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.base.BaseApplication;
import com.dm.xiaohongqi.base.BaseDialog;
import com.dm.xiaohongqi.bean.BikeBean;
import com.dm.xiaohongqi.bean.DeviceBean;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.method.android.view.QrCodeActivity;
import com.dm.xiaohongqi.method.overlay.AMapUtil;
import com.dm.xiaohongqi.method.overlay.ToastUtil;
import com.dm.xiaohongqi.method.overlay.WalkRouteOverlay;
import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.ui.login.RealNameActivity;
import com.dm.xiaohongqi.ui.main.NoStopCharging;
import com.dm.xiaohongqi.ui.main.ProblemActivity;
import com.dm.xiaohongqi.ui.main.TripEndActivity;
import com.dm.xiaohongqi.ui.mine.PersonalActivity;
import com.dm.xiaohongqi.ui.mine.PurseActivity;
import com.dm.xiaohongqi.ui.mine.RechargeDepositActivity;
import com.dm.xiaohongqi.ui.mine.UserGuideActivity;
import com.dm.xiaohongqi.ui.search.SearchActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.util.UpDataDialog;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;
import com.sunshine.blelibrary.config.Config;
import com.sunshine.blelibrary.inter.OnDeviceSearchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The activity is its own listener for marker taps, the location layer, location fixes, route
 * results, geocode results and camera moves, so every callback below reads and changes the same
 * fields rather than passing state around.
 */
public class MainActivity extends BaseActivity implements AMap.OnMarkerClickListener, LocationSource, AMapLocationListener, RouteSearch.OnRouteSearchListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener {
    private static final String TAG = "MainActivity";
    /**
     * Static, so shared by every instance of the activity; closeLock sends it as c_location, and
     * nothing in this class assigns it.
     */
    static String address;
    private MapView mapView;
    private AMap aMap;
    private ImageView left_title_back;
    private ImageView right_title_image;
    private TextView tv_open;
    /**
     * Every marker this class adds, bike markers and my_location pins alike, is appended here;
     * onMarkerClick matches a tapped marker against this list. aMap.clear() takes markers off the
     * map but leaves this list as it is.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private OnLocationChangedListener mListener;
    /**
     * 0 while no reservation is held, 1 after appointBike or getAppointBike succeeds.
     * onWalkRouteSearched reads it to redraw either every bike or only the reserved one, and the
     * refresh button only reloads bikes at 0.
     */
    private int isAppoint = 0;
    private TextView tv_user_info;
    private TextView tv_distance;
    private TextView tv_walk_time;
    private TextView tv_appoint_bike;
    private TextView tv_cancel_appoint;
    private TextView tv_use_bike_num;
    private TextView tv_time;
    private TextView tv_appointing;
    private TextView tv_bike_num;
    private ImageView iv_refresh, iv_custom_service, iv_location;//客服
    private Marker marker;
    private TextView tv_location;
    private ImageView normal_iv_img;
    private GeocodeSearch geocoderSearch;
    /**
     * Walking-route origin; replaced by each successful location fix and by each camera move in
     * onCameraChange.
     */
    private LatLonPoint mStartPoint;//起点
    /**
     * Walking-route destination; set from the tapped marker's position or from the reserved bike's
     * coordinates returned by the server.
     */
    private LatLonPoint mEndPoint;//终点
    private final int ROUTE_TYPE_WALK = 3;
    private RouteSearch mRouteSearch;
    private WalkRouteResult mWalkRouteResult;
    WalkRouteOverlay walkRouteOverlay;
    private ProgressDialog progDialog = null;// 搜索时进度条
    private ArrayList<BikeBean> bikeBeanList;
    /**
     * Alpha 0 makes the accuracy circle's border fully transparent whatever the RGB parts are.
     */
    private static final int STROKE_COLOR = Color.argb(0, 3, 145, 255);
    /**
     * Also alpha 0, so the accuracy circle around the location dot draws no visible fill.
     */
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 180);
    // 骑行中布局
    private LinearLayout ll_suspend, ll_using;
    /**
     * ll_save being visible is how the map-click handler tells that a reservation panel is showing
     * and must not be dismissed.
     */
    private LinearLayout ll_dest, ll_save, ll_cancel;//挂起布局,行程中行为阻断
    private TextView tv_no_stop;
    Animation operatingAnim;
    /**
     * Order id of the current ride, taken from getInfo's "order" object; the lock broadcast passes
     * it to closeLock as the record id.
     */
    private String orderId;
    private double end_longitude;
    private double end_latitude;
    private String balance;
    private double latitude, longitude;
    private String equip, cid;
    private LatLng startLatLng;
    private LatLng endLatLng;
    SharedPreferences preferences;
    //存储用户信息
    private String userId, verify, status;
    private String isHaveDeposit;
    private String isRealName;//是否有押金、是否实名认证
    private String need_deposit;
    /**
     * Reservation id from the server. The empty string means no reservation, which is the
     * condition the search button checks before opening SearchActivity.
     */
    private String OId = "";
    private TextView tv_sport_time, tv_sport_distance, tv_sport_eng;
    /**
     * Count of runnable executions, about one per second while the ride thread runs; each multiple
     * of 60 triggers a getInfo poll, and closeLock resets it to 0.
     */
    private int recLen = 0;//计时器
    /**
     * Written on the main thread in onResume and onDestroy and read by the worker thread's loop,
     * so volatile makes the stop signal visible to that thread.
     */
    private volatile boolean is_alive = true;//计时开关
    /**
     * Recreated empty on every onResume and cleared when closeLock succeeds.
     */
    private ArrayList<LatLng> lngArrayList;
    public LocationService locationService;
    /**
     * Static handle to the latest instance, assigned in getLayoutID.
     */
    public static Activity main;

    /**
     * EventBus delivery tagged "open": clears all overlays and asks getInfo for the ride status,
     * which switches to the riding layout when the server reports an order.
     */
    @Subscriber(tag = "open")
    public void open(String open) {
        Log.i(TAG, "open: " + open);
        aMap.clear();
        getInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getServiceVersionCode();
        EventBus.getDefault().register(this);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init();
        // Listens for the BLE library's actions from Config.initFilter; onDestroy pairs this with
        // unregisterReceiver.
        registerReceiver(broadcastReceiver, Config.initFilter());
    }

    @Override
    public int getLayoutID() {
        // Publishes this instance through the static main field as a side effect of supplying the
        // layout id.
        main = this;
        return R.layout.activity_main;
    }

    @Override
    public void initView() {

        bikeBeanList = new ArrayList<>();

        left_title_back = findViewById(R.id.left_title_back);
        left_title_back.setImageResource(R.mipmap.home_top_left);
        normal_iv_img = findViewById(R.id.normal_iv_img);
        normal_iv_img.setImageResource(R.mipmap.home_top_middle);
        right_title_image = findViewById(R.id.right_title_image);
        right_title_image.setImageResource(R.mipmap.home_top_search);

        tv_open = findViewById(R.id.tv_open);
        tv_user_info = findViewById(R.id.tv_user_info);
        iv_refresh = findViewById(R.id.iv_refresh);
        iv_custom_service = findViewById(R.id.iv_custom_service);

        ll_suspend = (LinearLayout) findViewById(R.id.ll_suspend);
        ll_using = (LinearLayout) findViewById(R.id.ll_using);
        ll_dest = (LinearLayout) findViewById(R.id.ll_dest);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        //控制滑动
        ll_suspend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_location = (TextView) findViewById(R.id.tv_location);

        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_walk_time = (TextView) findViewById(R.id.tv_walk_time);
        tv_appoint_bike = (TextView) findViewById(R.id.tv_appoint_bike);
        tv_appointing = (TextView) findViewById(R.id.tv_appointing);
        tv_bike_num = (TextView) findViewById(R.id.tv_bike_num);
        tv_use_bike_num = (TextView) findViewById(R.id.tv_use_bike_num);
        tv_cancel_appoint = (TextView) findViewById(R.id.tv_cancel_appoint);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_sport_time = (TextView) findViewById(R.id.tv_sport_time);
        tv_sport_eng = (TextView) findViewById(R.id.tv_sport_eng);
        tv_sport_distance = (TextView) findViewById(R.id.tv_sport_distance);
        tv_no_stop = (TextView) findViewById(R.id.tv_no_stop);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        //加载动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        // A linear interpolator makes the loaded animation advance at a constant rate while it
        // plays on the refresh icon.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        right_title_image.setOnClickListener(this);
        tv_open.setOnClickListener(this);
        tv_user_info.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        iv_custom_service.setOnClickListener(this);
        tv_appoint_bike.setOnClickListener(this);
        tv_cancel_appoint.setOnClickListener(this);
        tv_no_stop.setOnClickListener(this);
    }


    @Override
    protected void doOther() {

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.right_title_image:
                //当前没有预约或没有骑行
                if (TextUtils.isEmpty(OId) && ll_using.getVisibility() == View.GONE) {
                    startActivityForResult(new Intent(this, SearchActivity.class), 100);
                } else {
                    MakeToast.showToast(this, "预约及骑行状态下不能使用该功能");
                }
                break;
            case R.id.left_title_back:
                startActivity(new Intent(this, PersonalActivity.class));
                break;
            case R.id.tv_user_info:
                startActivity(new Intent(this, PersonalActivity.class));
                break;
            case R.id.iv_refresh:
                // Reloading is skipped while a reservation is held, so the reserved bike's marker
                // and route stay on the map.
                if (isAppoint == 0) {
                    aMap.clear();
                    getBike(latitude, longitude);
                }
                break;
            case R.id.iv_custom_service:
                // A logged-in user gets a service dialog whose confirm button opens
                // ProblemActivity and whose cancel button opens UserGuideActivity; a user without
                // userId gets the home dialog instead.
                if (!TextUtils.isEmpty(userId)) {
                    BaseDialog dialog = new BaseDialog();
                    dialog.showDialog(this, "客户服务");//联系客服
                    dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                        @Override
                        public void okClick(View view) {
                            startActivity(new Intent(MainActivity.this, ProblemActivity.class));//常见问题
                        }
                    });
                    dialog.setCancelOnDialogListener(new BaseDialog.cancelDialogListener() {
                        @Override
                        public void cancleClick(View view) {
                            startActivity(new Intent(MainActivity.this, UserGuideActivity.class));//使用指南
                        }
                    });
                } else {
                    BaseDialog dialog = new BaseDialog();
                    dialog.showHomeDialog(this);
                }
                break;
            case R.id.tv_cancel_appoint://取消预约
                BaseDialog dialog = new BaseDialog();
                dialog.showDialogCancel(this);
                dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                    @Override
                    public void okClick(View view) {
                        cancelAppoint();
                    }
                });
                break;
            case R.id.tv_no_stop://行程中行为
                // Hands the current ride's equipment, record id and last known coordinates to the
                // in-ride screen.
                startActivity(new Intent(this, NoStopCharging.class)
                        .putExtra("equip", equip)
                        .putExtra("cid", cid)
                        .putExtra("latitude", latitude)
                        .putExtra("longitude", longitude)
                );
                break;
            case R.id.tv_appoint_bike://预约

                // Reservation gate, checked in order: logged in, isHaveDeposit "1", isRealName
                // "1", then balance parsed as a double and at least 0. For example a balance of
                // "0" reserves, while "-2.5" shows a toast and opens PurseActivity.
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (isHaveDeposit.equals("1")) {
                        if (isRealName.equals("1")) {
                            if (Double.parseDouble(balance) >= 0) {
                                appointBike();
                            } else {
                                MakeToast.showToast(this, "您的账号余额不足,请充余额后再尝试预约吧");
                                startActivity(new Intent(this, PurseActivity.class));
                            }
                        } else {
                            startActivity(new Intent(this, RealNameActivity.class));
                        }
                    } else {//没有押金
                        // Without a deposit, status "1" only shows a toast, "3" opens the deposit
                        // screen with the amount from needDeposit, and any other status leaves the
                        // tap with no effect.
                        if ("1".equals(status)) {
                            MakeToast.showToast(this, "您的押金正在退还中,预约功能暂时无法使用");
                        } else if ("3".equals(status)) {
                            MakeToast.showToast(this, "放心,能退款去交押金吧");
                            startActivity(new Intent(this, RechargeDepositActivity.class).putExtra("deposit", need_deposit));
                        }
                    }
                }

                break;
            case R.id.tv_open://开锁
                if (!TextUtils.isEmpty(userId)) {
                    // Same deposit, real-name and balance gate as reserving, followed by camera
                    // permission (request 108), then Bluetooth enabled (request 188, whose result
                    // calls scan), and finally scan().
                    if (isHaveDeposit.equals("1")) {
                        if (isRealName.equals("1")) {
                            if (Double.parseDouble(balance) >= 0) {
                                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 108);
                                } else {
                                    // 已有相机权限，检查蓝牙
                                    if (!BaseApplication.getInstance().getBleManager().isEnable()) {
                                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enableBtIntent, 188); //打开蓝牙授权对话框
                                    } else {
                                        scan();
                                    }
                                }
                            } else {
                                MakeToast.showToast(this, "您的账号余额不足,请充余额后再尝试开锁吧");
                                startActivity(new Intent(this, PurseActivity.class));
                            }
                        } else {
                            MakeToast.showToast(this, "您还未实名认证,请实名认证后再尝试开锁吧");
                            startActivity(new Intent(this, RealNameActivity.class));
                        }
                    } else {
                        if ("1".equals(status)) {
                            MakeToast.showToast(this, "您的押金正在退还中,用车功能暂时无法使用");
                        } else if ("3".equals(status)) {
                            MakeToast.showToast(this, "您的账号押金不足,请充押金后再尝试开锁吧");
                            startActivity(new Intent(this, RechargeDepositActivity.class).putExtra("deposit", need_deposit));
                        }
                    }

                } else {
                    BaseDialog dialog1 = new BaseDialog();
                    dialog1.showHomeDialog(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for coarse location through the base class with permission request code 100; that code
     * reaches permissionSuccess, a separate path from the activity request code 100 handled in
     * onActivityResult.
     */
    private void scan() {
        requestPermission(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, 100);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 100) {
            scanDevice();
        }
    }

    private void scanDevice() {
        // Opens the QR screen and empties its static device list before scanning, so the list
        // holds only devices found by this scan; each scan callback appends the device with its
        // signal strength, and the handler stops the scan 3000 ms later.
        startActivity(new Intent(MainActivity.this, QrCodeActivity.class));
        QrCodeActivity.deviceBeanList.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getInstance().getBleManager().stopScan();
            }
        }, 3000);
        BaseApplication.getInstance().getBleManager().startScan(new OnDeviceSearchListener() {
            @Override
            public void onScanDevice(BluetoothDevice device, int rssi, byte[] record) {
                QrCodeActivity.deviceBeanList.add(new DeviceBean(device, rssi));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                //搜索跳转
                if (data != null && resultCode == RESULT_OK) {
                    //清除标志
                    aMap.clear();
                    //经纬度赋值用于再次刷新
                    double lat = data.getDoubleExtra("lat", 0);
                    double lng = data.getDoubleExtra("lng", 0);
                    // Stored so the refresh button reloads around the searched spot, although the
                    // fix requested by location() then overwrites both fields with the device
                    // position.
                    longitude = lng;
                    latitude = lat;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 22));
                    getBike(lat, lng);
                    location();
                }

                break;
            case 188:
                // Runs whatever the Bluetooth dialog's result code was.
                scan();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The AMap object and its UI settings are set up once; the route-search and geocode
        // clients are rebuilt on each call, and the route listener is attached later when a search
        // starts.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        mRouteSearch = new RouteSearch(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.getUiSettings().setRotateGesturesEnabled(false);//旋转
        aMap.getUiSettings().setTiltGesturesEnabled(false);//倾斜
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //显示默认的定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //定位的小图标 默认是蓝点
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes the bike panel only after some marker was tapped and
                // while no reservation is showing; the browsing view is rebuilt only when a
                // walking route has been drawn.
                if (marker != null && ll_save.getVisibility() == View.GONE) {
                    ll_suspend.setVisibility(View.GONE);
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                        //显示定位图标
                        iv_location.setVisibility(View.VISIBLE);
                        //清除标志
                        aMap.clear();
                        // Redraws bikes from bikeBeanList, requests a fresh fix, recentres at zoom
                        // 22 on the last coordinates and reattaches the camera listener so panning
                        // loads bikes again.
                        addMarkers();
                        location();
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 22));
                        aMap.setOnCameraChangeListener(MainActivity.this);
                    }
                }
            }
        });
        setupLocationStyle();

    }

    private void addMarkers() {
        // One marker per loaded bike, titled with its device string; onMarkerClick copies that
        // title into equip, which appointBike then sends.
        for (int i = 0; i < bikeBeanList.size(); i++) {
            markers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(bikeBeanList.get(i).getLat(), bikeBeanList.get(i).getLng()))
                    .title(bikeBeanList.get(i).getDevice()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.xiaohongqi)).draggable(true)));
        }
    }

    private void addMarker(double lat, double lng) {
        // Single marker used while a reservation holds, titled with the current equip.
        markers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                .title(equip).icon(BitmapDescriptorFactory.fromResource(R.mipmap.xiaohongqi)).draggable(true)));
    }

    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.strokeColor(STROKE_COLOR);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.strokeWidth(0);  //设置定位蓝点精度圆圈的边框宽度的方法。
        myLocationStyle.radiusFillColor(FILL_COLOR); //设置定位蓝点精度圆圈的填充颜色的方法。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i(TAG, "onLocationChanged: ");
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mStartPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Also becomes the baseline that onCameraChange measures its 150 m reload distance
                // from.
                startLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());//起点经纬度
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                //未预约是调用
                if (ll_suspend.getVisibility() == View.GONE && ll_using.getVisibility() == View.GONE) {
                    getBike(amapLocation.getLatitude(), amapLocation.getLongitude());
                }
                // Forwarding the fix to AMap's listener is what draws the location dot, and the
                // camera then zooms to level 22.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.zoomTo(22));//地图的缩放级别

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e(TAG, errText);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.i(TAG, "onCameraChange: ");
        LatLng latLng = cameraPosition.target;
        if (latLng != null) {
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            //未预约前调用接口
            if (ll_suspend.getVisibility() == View.GONE) {
                endLatLng = new LatLng(latitude, longitude);
                // Reloads only after the centre has moved more than 150 m from startLatLng, then
                // moves the baseline. For example, panning 200 m reloads; panning a further 100 m
                // does not, since it is only 100 m from the new baseline.
                float distance = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
                if (distance > 150) {
                    //重新获取车辆
                    getBike(latitude, longitude);
                    startLatLng = endLatLng;//将重新确定的终点坐标赋值给起点坐标
                }
            } else {
                //预约后不调用接口，去除定位图标，置标志于当前点中心
                iv_location.setVisibility(View.GONE);
                //当没有发送预约或者行程中时才可显示此点
                if (tv_appoint_bike.getVisibility() == View.GONE && tv_cancel_appoint.getVisibility() == View.GONE) {
                    markers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                            .title(equip).icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_location)).draggable(true)));
                }
            }
            //实时更新用户位置
            mStartPoint = new LatLonPoint(latitude, longitude);

        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        this.marker = marker;
        isAppoint = 0;
        for (int i = 0; i < markers.size(); i++) {
            //车辆去获取车辆位置
            if (marker.equals(markers.get(i)) && aMap != null) {
                // The marker title carries the bike's device string, which becomes equip for the
                // reservation request.
                equip = marker.getTitle();
                Log.i(TAG, "onMarkerClick: " + marker.getTitle());
                ll_suspend.setVisibility(View.VISIBLE);
                ll_dest.setVisibility(View.VISIBLE);
                tv_appoint_bike.setVisibility(View.VISIBLE);
                ll_save.setVisibility(View.GONE);
                ll_cancel.setVisibility(View.GONE);
                tv_appointing.setVisibility(View.GONE);
                Log.i("damai", "onMarkerClick: " + marker.getPosition());
                LatLng position = marker.getPosition();
                end_latitude = position.latitude;
                end_longitude = position.longitude;
                mEndPoint = new LatLonPoint(end_latitude, end_longitude);
                searchRouteResult(ROUTE_TYPE_WALK, 0);
                mRouteSearch.setRouteSearchListener(this);
                getAddressByLatLonPoint(mEndPoint);
            }
        }
        return true;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.i(TAG, "activate: ");
        aMap.setOnCameraChangeListener(null);
        aMap.clear();
        mListener = onLocationChangedListener;
        location();
    }

    /**
     * Destroys any previous client before building a new one, so only the newest client reports to
     * onLocationChanged; high-accuracy mode with once-only location means each call yields a
     * single fix callback.
     */
    private void location() {
        Log.i(TAG, "location: ");
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位一次
        mLocationOption.setOnceLocation(true);
        //将参数设置定位中
        mlocationClient.setLocationOption(mLocationOption);
        //开始定位
        mlocationClient.startLocation();
    }

    @Override
    public void deactivate() {
    }


    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(int routeType, int mode) {
        Log.i(TAG, "searchRouteResult: ");
        if (mStartPoint == null) {
            showToast(this, "定位中，稍后再试...");
            return;
        }
        if (mEndPoint == null) {
            showToast(this, "终点未设置");
        }
        showProgressDialog();
        Log.i(TAG, "searchRouteResult: " + mStartPoint);
        Log.i(TAG, "searchRouteResult: " + mEndPoint);
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);//构造路径规划的上下文，起始点，目的地

        if (routeType == ROUTE_TYPE_WALK) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, mode);
            mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        Log.i(TAG, "onWalkRouteSearched: ");
        dissmissProgressDialog();
        aMap.clear();// 清理地图上的所有覆盖物
        //是否有预约
        if (isAppoint == 0) {
            addMarkers();
        } else {
            Log.i(TAG, "onWalkRouteSearched: " + isAppoint);
            addMarker(end_latitude, end_longitude);
        }
        //在走路过程中取消预约后设置自己定位图标
        location();
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    final WalkPath walkPath = mWalkRouteResult.getPaths()
                            .get(0);
                    walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();
                    // Path distance and duration are truncated to whole units before AMapUtil
                    // formats them for display.
                    int dis = (int) walkPath.getDistance();
                    int dur = (int) walkPath.getDuration();
                    tv_distance.setText(AMapUtil.getFriendlyLength(dis));
                    tv_walk_time.setText(AMapUtil.getFriendlyTime(dur));
                    iv_location.setVisibility(View.GONE);
                    // The pin is placed at latitude and longitude, the last fix or camera centre,
                    // and is added to markers like any other marker.
                    markers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                            .title(equip).icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_location)).draggable(true)));
                } else if (result.getPaths() == null) {
                    showToast(this, "对不起，没有搜索到相关数据！");
                }

            } else {
                showToast(this, "对不起，没有搜索到相关数据！");

            }
        } else {
            // Any non-success code is passed to ToastUtil to show its error message.
            ToastUtil.showerror(this.getApplicationContext(), errorCode);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
    }

    /**
     * 显示进度条对话框
     */
    private void showProgressDialog() {
        // Reuses one dialog instance across searches; it can be cancelled, and onWalkRouteSearched
        // dismisses it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("路径规划中......");
        progDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 响应逆地理编码
     */
    private void getAddressByLatLonPoint(LatLonPoint latLonPoint) {
        // Asynchronous reverse geocode with radius 0 in AMap coordinates. onRegeocodeSearched puts
        // the result into tv_location, whose text appointBike later sends as "site".
        Log.i("damai", "getAddressByLatLonPoint: " + latLonPoint);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 0, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Any non-success code shows the fixed unknown-address text, so tv_location never keeps a
        // previous bike's address.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            String streetNumber = regeocodeAddress.getFormatAddress();
            Log.i("damai", "onRegeocodeSearched: 逆地理位置编码＝＝" + streetNumber);
            tv_location.setText(streetNumber);
        } else {
            tv_location.setText("未知地址");
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state and needs each lifecycle call forwarded to it.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        Log.i(TAG, "onResume: ");
        lngArrayList = new ArrayList<>();
        bindService(new Intent(this, LocationService.class), serviceConnection, BIND_AUTO_CREATE);
        startService(new Intent(this, LocationService.class));
        //存储用户信息
        preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        isRealName = preferences.getString("isRealName", "");
        isHaveDeposit = preferences.getString("isHaveDeposit", "");
        balance = preferences.getString("balance", "");
        // Logged-out users see the login prompt; logged-in users in the browsing state have any
        // server-side reservation restored through getAppointBike.
        if (TextUtils.isEmpty(userId)) {//判断是否已登陆
            tv_user_info.setVisibility(View.VISIBLE);
            tv_appoint_bike.setText("立即登录即可用车");
        } else {//已登录
            tv_user_info.setVisibility(View.GONE);
            tv_appoint_bike.setText("预约用车");
            if (ll_suspend.getVisibility() == View.GONE && ll_using.getVisibility() == View.GONE) {
                getAppointBike();
            }
        }
        // Deposit amount and account status are refreshed on every resume, whether or not the user
        // is logged in.
        needDeposit();
        getLabel();
        //骑行
        is_alive = true;
        // A finished Thread cannot be restarted, so a new one is created when none is alive; it is
        // only created here, and getInfo starts it once a ride is reported.
        if (thread == null || !thread.isAlive()) thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (is_alive) {
                    if (is_alive) {
                        try {
                            // The worker sleeps one second and then posts the runnable to the main
                            // handler with a further one-second delay, so recLen advances about
                            // once a second on the main thread until is_alive turns false.
                            Thread.sleep(1000);
                            handler.postDelayed(runnable, 1000);      // 1秒后执行runnable
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends user id, verify token, the tapped bike's equip and the reverse-geocoded address. Only
     * result code 1003 switches to the reserved layout; the server message is shown whatever the
     * result.
     */
    private void appointBike() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("equip", equip);
            json.put("site", tv_location.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, MainActivity.this, "https://app.bikeshare.example/index.php/Api/Open/open", "1001", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1003")) {
                    // The response data is the reservation id, later sent by cancelAppoint.
                    OId = com.getResData();
                    //隐藏刷新按钮
                    iv_refresh.setVisibility(View.GONE);
                    //判断底下左边是否用车
                    ll_dest.setVisibility(View.GONE);
                    //判断底下中间是否用车
                    tv_appoint_bike.setVisibility(View.GONE);
                    //显示底下中间位置左右两边
                    ll_save.setVisibility(View.VISIBLE);
                    //底下显示是自行车信息
                    ll_cancel.setVisibility(View.VISIBLE);
                    //底下预约标志显示
                    tv_appointing.setVisibility(View.VISIBLE);
                    //显示哪辆自行车被预约
                    tv_bike_num.setText("自行车编号:" + equip);
                    //判断是否预约
                    isAppoint = 1;
                    //再去获取去预约车辆的路线
                    mEndPoint = new LatLonPoint(end_latitude, end_longitude);
                    // With isAppoint now 1, the route callback redraws only the reserved bike and
                    // the route to it.
                    searchRouteResult(ROUTE_TYPE_WALK, 0);
                    mRouteSearch.setRouteSearchListener(MainActivity.this);
                    getAddressByLatLonPoint(mEndPoint);
                    //显示预约成功
                    BaseDialog dialog = new BaseDialog();
                    dialog.showAppontBike(MainActivity.this, "预约用车");
                    // 15 * 60 * 1000 = 900000 ms, ticking each 1000 ms; TimeCount.onFinish ends
                    // the reservation when it runs out.
                    time = new TimeCount(15 * 60 * 1000, 1000);
                    time.start();
                    //判断是否预约
                    SharedPreferences.Editor editor = preferences.edit();
                    // Persists reservation state under open_appoint as "1", alongside "0" after a
                    // reservation or ride ends and "2" while riding.
                    editor.putString("open_appoint", "1");
                    editor.apply();
                }
                MakeToast.showToast(MainActivity.this, com.getResMsg());
            }
        });
    }

    /**
     * Sends the reservation's OId with the bike id. On 2003 it clears OId, stops the countdown,
     * returns to browsing, rebuilds the map if a route was drawn and stores open_appoint "0"; the
     * server message is shown in every case.
     */
    private void cancelAppoint() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("equip", equip);
            json.put("OId", OId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, MainActivity.this, "https://app.bikeshare.example/index.php/Api/Open/open", "1002", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void loadComplete(Common com) {
                if (com.getResCode().equals("2003")) {
                    OId = "";
                    time.cancel();
                    isAppoint = 0;
                    iv_refresh.setVisibility(View.VISIBLE);
                    ll_suspend.setVisibility(View.GONE);
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                        //显示定位图标
                        iv_location.setVisibility(View.VISIBLE);
                        //清除标志
                        aMap.clear();
                        addMarkers();
                        location();
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 22));
                        aMap.setOnCameraChangeListener(MainActivity.this);
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("open_appoint", "0");
                    editor.apply();
                }

                MakeToast.showToast(MainActivity.this, com.getResMsg());
            }
        });
    }

    /**
     * Starts the refresh spin, then asks the server for bikes near the point. Nothing is sent only
     * when both coordinates are 0, so (0, 31.2) still makes a request.
     */
    private void getBike(final double lat, final double lng) {
        if (operatingAnim != null) {
            iv_refresh.startAnimation(operatingAnim);
        }
        //定义 JSONObject对象
        JSONObject json = new JSONObject();
        //向json 对象中 添加键值对
        try {
            json.put("lat", lat);
            json.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getBike: " + json.toString());
        if (lat != 0 || lng != 0) {
            // Drops the listener left by an earlier response so that response's markers are not
            // added when this spin ends.
            if (operatingAnim != null) operatingAnim.setAnimationListener(null);
            OKHttpCommons com = new OKHttpCommons(false, this, "https://app.bikeshare.example/index.php/Api/Open/open", "1007", json);
            com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void loadComplete(Common com) {
                    // On 7002 the old list is always emptied, even while riding; bikes are parsed
                    // and drawn only while the ride panel is hidden.
                    if (com.getResCode().equals("7002")) {
                        if (bikeBeanList.size() > 0) {
                            bikeBeanList.clear();
                        }
                        //行程中不刷新车辆
                        if (ll_using.getVisibility() == View.GONE) {
                            try {
                                JSONArray jsonArray = new JSONArray(com.getResData());
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObject = jsonArray.optJSONObject(i);
                                        BikeBean bikeBean = new BikeBean();
                                        bikeBean.setId(jObject.optString("id"));
                                        bikeBean.setDevice(jObject.optString("device"));
                                        bikeBean.setDevice_id(jObject.optString("device_id"));
                                        bikeBean.setPassword(jObject.optString("password"));
                                        bikeBean.setMac_address(jObject.optString("mac_address"));
                                        bikeBean.setKey(jObject.optString("key"));
                                        bikeBean.setGps_num(jObject.optString("gps_num"));
                                        bikeBean.setQrcode(jObject.optString("qrcode"));
                                        bikeBean.setLat(jObject.optDouble("lat"));
                                        bikeBean.setLng(jObject.optDouble("lng"));
                                        bikeBean.setPosition(jObject.optString("position"));
                                        bikeBean.setAddress(jObject.optString("address"));
                                        bikeBeanList.add(bikeBean);
                                    }
                                    // Markers are drawn when the spin animation ends, or at once
                                    // if it has already ended. An empty array leaves the list
                                    // empty and draws nothing.
                                    operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            addMarkers();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    if (operatingAnim.hasEnded()) addMarkers();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //骑行情况下清除
                            aMap.clear();
                        }
                        // The camera listener is attached here after a bike response, which is
                        // what makes panning start loading bikes.
                        aMap.setOnCameraChangeListener(MainActivity.this);
                    } else if (com.getResCode().equals("7003")) {
                        aMap.setOnCameraChangeListener(MainActivity.this);
                        // The no-bikes toast needs both coordinates nonzero, unlike the request
                        // condition, which needs just one.
                        if (lat != 0 && lng != 0) {
                            MakeToast.showMyToast(Toast.makeText(MainActivity.this, "此处暂无车辆", Toast.LENGTH_LONG), 3000);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server for an active reservation. On 8003 it rebuilds the reserved layout, route
     * and address from the response; any other code falls back to getInfo to check for a ride in
     * progress.
     */
    private void getAppointBike() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, MainActivity.this, "https://app.bikeshare.example/index.php/Api/Open/open", "1008", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void loadComplete(Common com) {
                if (com.getResCode().equals("8003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        OId = jsonObject.optString("id");
                        //判断底下左边是否用车
                        ll_suspend.setVisibility(View.VISIBLE);
                        ll_dest.setVisibility(View.GONE);
                        //判断底下中间是否用车
                        tv_appoint_bike.setVisibility(View.GONE);
                        //显示底下中间位置左右两边
                        ll_save.setVisibility(View.VISIBLE);
                        //底下显示是自行车信息
                        ll_cancel.setVisibility(View.VISIBLE);
                        //底下预约标志显示
                        tv_appointing.setVisibility(View.VISIBLE);
                        //显示哪辆自行车被预约
                        equip = jsonObject.optString("equip");
                        tv_bike_num.setText("自行车编号:" + jsonObject.optString("equip"));
                        //判断是否预约
                        isAppoint = 1;
                        //再去获取去预约车辆的路线
                        end_latitude = jsonObject.optDouble("lat");
                        end_longitude = jsonObject.optDouble("lng");
                        mEndPoint = new LatLonPoint(end_latitude, end_longitude);
                        searchRouteResult(ROUTE_TYPE_WALK, 0);
                        mRouteSearch.setRouteSearchListener(MainActivity.this);
                        getAddressByLatLonPoint(mEndPoint);
                        String create_time = jsonObject.optString("create_time");
                        String current_time = jsonObject.optString("current_time");
                        //显示预约时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long begin_time = formatter.parse(create_time).getTime();
                        long doTime = formatter.parse(current_time).getTime();
                        long intervalTime = doTime - begin_time;
                        long remaining_time = 15 * 60 * 1000 - intervalTime;
                        time = new TimeCount(remaining_time, 1000);
                        time.start();
                    } catch (JSONException e) {
                        // A parse failure leaves the countdown unstarted, but open_appoint is
                        // still set to "1" below.
                        e.printStackTrace();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //判断是否预约
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("open_appoint", "1");
                    editor.apply();
                } else {
                    getInfo();
                }
            }
        });
    }

    /**
     * Asks the server for ride status; only 1103 is handled. An "order" object switches to the
     * riding layout, a "read" object closes a finished ride, and without "read" bikes are reloaded
     * at the last coordinates; one response can carry both objects.
     */
    private void getInfo() {
        //定义 JSONObject对象
        JSONObject json = new JSONObject();
        //向json 对象中 添加键值对
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKHttpCommons com = new OKHttpCommons(false, MainActivity.this, "https://app.bikeshare.example/index.php/Api/Open/open", "1011", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            public void loadComplete(Common com) {
                if (com.getResCode().equals("1103")) {
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        JSONObject object = jsonObject.optJSONObject("order");
                        if (object != null) {
                            orderId = object.optString("id");
                            ll_suspend.setVisibility(View.GONE);
                            // A ride supersedes any reservation, so the countdown stops and OId is
                            // cleared.
                            if (time != null) time.cancel();
                            OId = "";
                            ll_using.setVisibility(View.VISIBLE);
                            tv_open.setVisibility(View.GONE);
                            iv_refresh.setEnabled(false);
                            // cid and orderId both take the order's id: cid goes to NoStopCharging
                            // and orderId to closeLock.
                            cid = object.optString("id");
                            equip = object.optString("equip");
                            tv_use_bike_num.setText("自行车编号:" + equip);
                            tv_sport_time.setText(object.optString("consum") + "分钟");
                            tv_sport_distance.setText(object.optString("carbon") + "克");
                            tv_sport_eng.setText(object.optDouble("achieve") + "卡");
                            // The timer thread built in onResume starts here, once, while is_alive
                            // is true.
                            if (is_alive && !thread.isAlive()) {
                                thread.start();
                            }
                            //判断是否开锁，有开就无需去请求
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("open_appoint", "2");
                            editor.apply();
                        }
                        JSONObject objectRead = jsonObject.optJSONObject("read");
                        //无骑行结束关锁跳转
                        if (objectRead != null) {
                            // A "read" object means the ride ended without this screen closing it,
                            // so the trip summary opens, the new balance is saved, open_appoint
                            // returns to "0", and the Bluetooth connection is dropped.
                            startActivity(new Intent(MainActivity.this, TripEndActivity.class)
                                    .putExtra("consum", objectRead.optString("consum"))
                                    .putExtra("price", objectRead.optString("price"))
                                    .putExtra("balance", objectRead.optString("balance"))
                                    .putExtra("equip", objectRead.optString("equip"))
                                    .putExtra("id", objectRead.optString("id"))
                            );
                            //更改记录
                            SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("balance", objectRead.optString("balance"));
                            editor.putString("open_appoint", "0");
                            editor.apply();
                            //无骑行结束关锁跳转
                            ll_using.setVisibility(View.GONE);
                            tv_open.setVisibility(View.VISIBLE);
                            iv_refresh.setEnabled(true);
                            BaseApplication.getInstance().getBleManager().disconnect();
                            BaseApplication.getInstance().getBleManager().close();
                        } else {
                            getBike(latitude, longitude);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the lock-close request with the bike, the last known coordinates and the given record
     * id. On 6003 it leaves the riding layout, resets the trail and second counter, opens the trip
     * summary with the returned figures, saves the balance and releases Bluetooth; otherwise it
     * only shows the server message.
     */
    private void closeLock(final String CId) {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("EId", equip);//设备编号
            json.put("c_lng", longitude);//关锁经度
            json.put("c_lat", latitude);//关锁纬度
            json.put("c_location", address);// 关锁地址
            json.put("CId", CId);// 记录ID
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKHttpCommons com = new OKHttpCommons(false, MainActivity.this, "https://app.bikeshare.example/index.php/Api/Open/open", "1006", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {//实现接口
            public void loadComplete(Common com) {
                if (com.getResCode().equals("6003")) {
                    ll_using.setVisibility(View.GONE);
                    tv_open.setVisibility(View.VISIBLE);
                    iv_refresh.setEnabled(true);
                    lngArrayList.clear();
                    recLen = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        startActivity(new Intent(MainActivity.this, TripEndActivity.class)
                                .putExtra("consum", jsonObject.optString("consum"))
                                .putExtra("price", jsonObject.optString("price"))
                                .putExtra("balance", jsonObject.optString("balance"))
                                .putExtra("equip", jsonObject.optString("equip"))
                                .putExtra("id", jsonObject.optString("id"))
                        );
                        //更改记录
                        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("balance", jsonObject.optString("balance"));
                        editor.putString("open_appoint", "0");
                        editor.apply();
                        BaseApplication.getInstance().getBleManager().disconnect();
                        BaseApplication.getInstance().getBleManager().close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MakeToast.showToast(MainActivity.this, com.getResMsg());
                }
            }
        });
    }

    /**
     * Fetches the deposit amount that the deposit-recharge screen is opened with. A parse failure
     * leaves need_deposit unchanged, and a network error only shows a toast.
     */
    private void needDeposit() {
        OkHttpUtils
                .post()
                .addParams("code", "1029")
                .url("https://app.bikeshare.example/index.php/Api/Index/index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("young", "exception1111" + e);
                        MakeToast.showToast(MainActivity.this, "系统繁忙，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // getJSONObject throws when resData is missing, which lands in the
                            // catch and skips the assignment.
                            JSONObject resData = jsonObject.getJSONObject("resData");
                            need_deposit = resData.optString("deposit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });

    }


    /**
     * Timer worker, created in onResume and started from getInfo.
     */
    private Thread thread;
    /**
     * Created during field initialisation on the main thread, so posted runnables run on the main
     * looper and may touch views.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Fires getInfo on every 60th run; for example, the step from 59 to 60 triggers a
            // poll, and so does 119 to 120.
            recLen++;
            if (recLen % 60 == 0) {
                getInfo();
            }
        }
    };

    /**
     * Refreshes account status and balance. On 5003 it stores both fields and saves the balance to
     * USER, so the gates in onClick use the latest server values; the status feeds the deposit
     * branches.
     */
    private void getLabel() {
        //定义 JSONObject对象
        JSONObject json = new JSONObject();
        //向json 对象中 添加键值对
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, MainActivity.this, "https://app.bikeshare.example/index.php/Api/Index/index", "1005", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {//实现接口
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void loadComplete(Common com) {
                //请求后返回的数据
                if (com.getResCode().equals("5003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        status = jsonObject.optJSONObject("info").optString("status");
                        balance = jsonObject.optJSONObject("info").optString("balance");
                        //储存最新余额
                        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("balance", jsonObject.optJSONObject("info").optString("balance"));
                        editor.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps a reference to the bound LocationService so onDestroy can call setFlag(false) on it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationService.LocationBinder binder = (LocationService.LocationBinder) service;
            locationService = binder.getService();
        }
    };


    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Only forwards to the empty deactivate(); the location client is released in onDestroy or
        // replaced in location().
        deactivate();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        if (locationService != null) {
            locationService.setFlag(false);
        }
        unbindService(serviceConnection);
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        if (time != null) {
            time.cancel();
        }
        is_alive = false;
        handler.removeCallbacks(runnable);
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 获取当前app的版本号
     */
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            return packInfo.versionCode;
        }
        // 获取失败时返回0
        return 0;
    }

    /**
     * 判断安装包与当前应用的包名及签名是否一致
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the server for the newest version code. On 28001, a higher number than the installed
     * one offers an update; confirming opens the progress dialog and downloads from the returned
     * url.
     */
    private void getServiceVersionCode() {
        OkHttpUtils
                .post()
                .addParams("code", "1028")
                .url("https://app.bikeshare.example/index.php/Api/Index/index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        MakeToast.showToast(MainActivity.this, "系统繁忙，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.optString("resCode").equals("28001")) {
                                // optString gives a nested object back as JSON text, so resData is
                                // parsed again whether the server sends it as an object or a
                                // string.
                                final JSONObject json = new JSONObject(jsonObject.optString("resData"));
                                int versionCode = json.optInt("version");
                                Log.i(TAG, "onResponse: " + versionCode);
                                if (versionCode > getVersionCode()) {
                                    BaseDialog dialog = new BaseDialog();
                                    dialog.showDialog(MainActivity.this, "温馨提示", "有新版本,是否更新", "更新");
                                    dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                                        @Override
                                        public void okClick(View view) {
                                            dia = new UpDataDialog();
                                            dia.showDialog(MainActivity.this);
                                            downloadAPK load_apk = new downloadAPK();
                                            load_apk.execute(json.optString("url"));
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });

    }

    /**
     * Downloads the update into the app's private update directory, reports percent progress
     * through the hand handler, and in onPostExecute installs it only after isSignedLikeThisApp
     * approves it.
     */
    class downloadAPK extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... _url) {
            File updateDir = new File(getFilesDir(), "update");//应用私有目录：校验后到安装前别的应用无法替换
            if (!updateDir.exists()) {
                updateDir.mkdir();
            }
            // Fixed file name, so each download replaces the previous package in the same place.
            final File file = new File(updateDir, "xiaohongqi.apk");
            file.delete();//下载失败时不留下旧的安装包
            try {
                URL url = new URL(_url[0]);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    FileOutputStream fos = new FileOutputStream(file);

                    // 缓存
                    byte buf[] = new byte[256];

                    conn.connect();
                    double count = 0;

                    // For an error status nothing is written, so the file is left empty and the
                    // signature check rejects it.
                    if (conn.getResponseCode() >= 400) {
                        Toast.makeText(MainActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        double downloaded = 0;
                        // Reads 256-byte chunks until read returns 0 or less. Progress is the
                        // percentage of the content length, for example 512000 of 1000000 bytes
                        // gives 51, and it is sent as the message's what value.
                        while (count <= 100) {
                            if (is != null) {
                                int numRead = is.read(buf);
                                downloaded += numRead;
                                //计算进度条的当前位置
                                int progress = (int) (downloaded / length * 100);
                                //更新进度条
                                hand.sendEmptyMessage(progress);
                                if (numRead <= 0) {
                                    // 下载完成
                                    break;
                                }
                                // 写入文件
                                fos.write(buf, 0, numRead);
                            } else {
                                break;
                            }
                        }

                    }
                    conn.disconnect();
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return file;
        }

        @Override
        protected void onPreExecute() {//第一个执行
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {//第三个执行
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(File file) {//最后执行
            super.onPostExecute(file);

            if (!isSignedLikeThisApp(file)) {
                if (file != null) {
                    file.delete();
                }
                MakeToast.showToast(MainActivity.this, "安装包校验失败，请稍后再试");
                return;
            }

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                Uri apkUri = FileProvider.getUriForFile(MainActivity.this, "com.dm.xiaohongqi.fileprovider", file); //在AndroidManifest中的android:authorities值
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                //旧系统的安装器自己读文件：允许读取（不可写）私有目录中的安装包
                file.getParentFile().setExecutable(true, false);
                file.setReadable(true, false);
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(installIntent);
        }
    }

    /**
     * Receives the percentage sent from the download thread as msg.what and applies it to the
     * update dialog on the main thread.
     */
    private Handler hand = new Handler() {
        @Override
        //处理信息的方法
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dia != null) {//判断数据是否不为空
                dia.setProgress(msg.what);
            }
        }
    };
    private UpDataDialog dia;

    /**
     * Time of the last back press that showed the exit hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    MakeToast.showToast(this, "再按一次退出程序");
                    firstTime = secondTime;
                    return true;
                } else {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 定义一个倒计时的内部类
     */
    public class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            MakeToast.showToast(MainActivity.this, "超过预约时间，系统已自动结束");
            OId = "";
            time.cancel();
            isAppoint = 0;
            iv_refresh.setVisibility(View.VISIBLE);

            ll_suspend.setVisibility(View.GONE);
            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
                //显示定位图标
                iv_location.setVisibility(View.VISIBLE);
                //清除标志
                aMap.clear();
                addMarkers();
                location();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 22));
                aMap.setOnCameraChangeListener(MainActivity.this);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("open_appoint", "0");
            editor.apply();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Formats the remaining time as minutes and seconds, padding single digits with a
            // zero. For example, 630000 ms gives "10:30" and 545000 ms gives 9 minutes and 5
            // seconds, shown as "09:05".
            if (millisUntilFinished / (60 * 1000) < 10) {
                tv_time.setText("0" + millisUntilFinished / (60 * 1000) + ":" + (millisUntilFinished / 1000) % 60);
                if ((millisUntilFinished / 1000) % 60 < 10) {
                    tv_time.setText("0" + millisUntilFinished / (60 * 1000) + ":0" + (millisUntilFinished / 1000) % 60);
                }
            } else {
                if ((millisUntilFinished / 1000) % 60 < 10) {
                    tv_time.setText(millisUntilFinished / (60 * 1000) + ":0" + (millisUntilFinished / 1000) % 60);
                } else {
                    tv_time.setText(millisUntilFinished / (60 * 1000) + ":" + (millisUntilFinished / 1000) % 60);
                }
            }
        }
    }

    private TimeCount time;

    /**
     * Handles the BLE library's lock result: empty data means locking timed out, otherwise the
     * ride is closed with orderId. Other actions from the registered filter fall through the
     * switch.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            switch (intent.getAction()) {
                case "com.sunshine.blelibrary.config.lock_result_action":
                    if (TextUtils.isEmpty(data)) {
                        MakeToast.showToast(MainActivity.this, "上锁超时");
                    } else {
                        closeLock(orderId);
                    }
                    break;
            }
        }
    };
}
