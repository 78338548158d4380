// Stand-in for the Sunshine Bluetooth lock library and the physical lock (not available here).
// Scanning goes through Android's BluetoothAdapter (BluetoothAdapter.startLeScan). The lock at the other end of a
// connection is a plain simulated lock inside this class: it answers connect (token), battery, work status,
// GSM version and open with the library's broadcasts (Config actions, String extra "data"), sent on the main thread.
package com.sunshine.blelibrary.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fitsleep.sunshinelibrary.utils.HexUtil;
import com.sunshine.blelibrary.config.Config;
import com.sunshine.blelibrary.inter.OnDeviceSearchListener;

import java.util.Random;

public class AndroidBle {
    /** How long the simulated lock takes to answer a command. */
    private static final long ANSWER_DELAY = 100;
    /** How long connecting takes (link, service discovery, token handshake), as with a real lock. */
    private static final long CONNECT_DELAY = 1500;
    private static final String GSM_VERSION = "SIM800C_V1.0";

    /** 16-byte communication key and 6-byte lock password, set by the app before it asks to open. */
    public byte[] key, password;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter.LeScanCallback scanCallback;

    // the simulated lock on the current connection
    private byte[] token;
    private boolean lockOpen;
    private int battery = 90;

    public AndroidBle(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void startScan(final OnDeviceSearchListener listener) {
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                listener.onScanDevice(device, rssi, scanRecord);
            }
        };
        BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
    }

    public void stopScan() {
        if (scanCallback != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
            scanCallback = null;
        }
    }

    /** Connects to the lock: UPDATE_VIEW "2" (connected), then the lock's 4-byte token; "-1" when there is no device. */
    public void connect(BluetoothDevice device) {
        if (device == null) {
            send(Config.UPDATE_VIEW, "-1");
            return;
        }
        token = new byte[4];
        new Random().nextBytes(token);
        lockOpen = false; // a parked bike's lock is closed
        send(Config.UPDATE_VIEW, "2", CONNECT_DELAY);
        send(Config.token_action, HexUtil.bytesToHexString(token), CONNECT_DELAY);
    }

    /** Battery level in percent, as hex. */
    public void getBattery() {
        send(Config.battery_action, String.format("%02x", battery));
    }

    /**
     * Work status, 11 bytes as hex: 0-1 command, 2 payload length, 3 status bits (bit0 1 = closed, 0 = open),
     * 4 battery, 5 GSM state (07 communicating), 6 GPRS online time, 7 GPRS signal, 8 GPS state (02 located),
     * 9 GPS fix time, 10 satellites.
     */
    public void getLockWorkStatus() {
        byte[] status = {0x05, 0x21, 0x08, (byte) (lockOpen ? 0 : 1), (byte) battery, 0x07, 0x0a, 0x1c, 0x02, 0x05, 0x09};
        send(Config.GEt_LOCK_WORK_STATUS, HexUtil.bytesToHexString(status));
    }

    /** The GSM module's version text, as hex. */
    public void getGsmVersion() {
        send(Config.GSM_VERSION_ACTION, HexUtil.convertStringToHex(GSM_VERSION));
    }

    /** Opens the lock when the key (16 bytes) and password (6 bytes) are set; otherwise the lock rejects the token. */
    public void openLock() {
        if (key != null && key.length == 16 && password != null && password.length == 6) {
            lockOpen = true;
            send(Config.open_action, "01"); // 01: opened
        } else {
            send(Config.BLE_DATA, "token error");
        }
    }

    public void disconnect() {
        token = null;
    }

    public void close() {
        disconnect();
    }

    private void send(String action, String data) {
        send(action, data, ANSWER_DELAY);
    }

    private void send(final String action, final String data, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(action).putExtra("data", data));
            }
        }, delay);
    }
}
