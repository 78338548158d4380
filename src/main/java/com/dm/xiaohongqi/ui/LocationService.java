/*
 * Runs one AMap location client in the background and writes the address of each successful fix
 * into the static MainActivity.address. setFlag is the only switch. onCreate and every
 * onStartCommand turn it on, onDestroy turns it off, and bound clients can call it through
 * LocationBinder. The client field is null exactly when tracking is off, so repeated starts never
 * create a second client.
 */
package com.dm.xiaohongqi.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 后台定位：开启时持续定位，把当前地址存到MainActivity.address（关锁时上传的地址）
 */
public class LocationService extends Service implements AMapLocationListener {
    private final LocationBinder binder = new LocationBinder();
    /**
     * Null means tracking is off; both branches of setFlag test this before acting.
     */
    private AMapLocationClient locationClient;

    public class LocationBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting here means a client that only binds, without calling startService, also gets
        // tracking.
        setFlag(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Turns tracking back on after a setFlag(false); when a client is already running this
        // does nothing.
        setFlag(true);
        // START_STICKY lets the system recreate the service after killing it, with a null intent,
        // which is harmless because the intent is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * true：开始持续定位（每2秒）；false：停止定位
     */
    public void setFlag(boolean flag) {
        if (flag && locationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(false);
            option.setInterval(2000);
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        } else if (!flag && locationClient != null) {
            locationClient.onDestroy();
            // Clearing the field lets a later setFlag(true) build a fresh client.
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A non-zero error code means the fix failed, and the last good address is kept.
        if (aMapLocation.getErrorCode() == 0) {
            MainActivity.address = aMapLocation.getAddress();
        }
    }

    @Override
    public void onDestroy() {
        setFlag(false);
        super.onDestroy();
    }
}
