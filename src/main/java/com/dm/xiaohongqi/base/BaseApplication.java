package com.dm.xiaohongqi.base;

import android.app.Application;

import com.sunshine.blelibrary.impl.AndroidBle;

/**
 * The app's Application: gives access to itself and to the one Bluetooth lock manager the screens share.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private AndroidBle bleManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public AndroidBle getBleManager() {
        if (bleManager == null) {
            bleManager = new AndroidBle(this);
        }
        return bleManager;
    }
}
