// Stand-in for the AMap location SDK (not available here): the location client. It reads the last fix of Android's
// GPS provider (LocationManager; Robolectric's ShadowLocationManager can set it) and delivers it to the listener on
// the main looper, with the city and address of the nearest place of the stand-in's place list; error code 12 when
// there is no fix. Once-location: one result per startLocation; otherwise one every interval until stopLocation or
// onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!option.isOnceLocation()) handler.postDelayed(this, option.getInterval());
            if (listener != null) listener.onLocationChanged(read());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
    }

    private AMapLocation read() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "定位失败,没有GPS定位结果,请检查定位权限和GPS是否打开");
        }
        Place place = Place.nearest(fix.getLatitude(), fix.getLongitude());
        return new AMapLocation(fix, place.city, place.fullAddress());
    }
}
