/*
 * Turns broadcasts into lock commands. onCreate registers one receiver for the five actions below
 * and onDestroy removes it, so commands are heard only while the service exists. Each matching
 * broadcast becomes a single call on the application's shared AndroidBle manager. Binding returns
 * an empty Binder, so callers reach the service only by broadcast.
 */
package com.dm.xiaohongqi.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.dm.xiaohongqi.base.BaseApplication;
import com.sunshine.blelibrary.impl.AndroidBle;

/**
 * 蓝牙锁命令服务：接收开锁页面发出的命令广播，交给蓝牙管理器发给车锁；
 * 车锁的应答由蓝牙库以 com.sunshine.blelibrary.config.* 广播送回。
 */
public class CommandService extends Service {
    /**
     * Senders must broadcast exactly these strings, because the filter in onCreate matches nothing
     * else.
     */
    public static final String REFRESH_ADDRESS = "com.nokelock.fastble.REFRESH_ADDRESS";
    public static final String BYTTERY_ACTION = "com.nokelock.fastble.BYTTERY_ACTION";
    public static final String LOCK_GSM = "com.nokelock.fastble.LOCK_GSM";
    public static final String LOCK_GSM_VERSION = "com.nokelock.fastble.LOCK_GSM_VERSION";
    public static final String OPEN_ACTION = "com.nokelock.fastble.OPEN_ACTION";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The manager is looked up again on every broadcast instead of being kept in a field,
            // so each command goes to whichever instance the application holds at that moment.
            AndroidBle bleManager = BaseApplication.getInstance().getBleManager();
            // The filter delivers only the five registered actions, so getAction() is never null
            // here and every case has a match.
            switch (intent.getAction()) {
                // The "mac" extra must carry a BluetoothDevice parcelable; any other type makes
                // the cast throw ClassCastException.
                case REFRESH_ADDRESS:
                    //连接要开的锁
                    bleManager.connect((BluetoothDevice) intent.getParcelableExtra("mac"));
                    break;
                case BYTTERY_ACTION:
                    bleManager.getBattery();
                    break;
                case LOCK_GSM:
                    bleManager.getLockWorkStatus();
                    break;
                case LOCK_GSM_VERSION:
                    bleManager.getGsmVersion();
                    break;
                case OPEN_ACTION:
                    bleManager.openLock();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_ADDRESS);
        filter.addAction(BYTTERY_ACTION);
        filter.addAction(LOCK_GSM);
        filter.addAction(LOCK_GSM_VERSION);
        filter.addAction(OPEN_ACTION);
        // Registration happens in onCreate, so a command broadcast before the service is created
        // is lost rather than queued.
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This Binder has no methods, so binding only keeps the service alive.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the receiver would outlive the service.
        unregisterReceiver(receiver);
    }
}
