// Stand-in for the Sunshine Bluetooth lock library (not available here): the scan result callback.
package com.sunshine.blelibrary.inter;

import android.bluetooth.BluetoothDevice;

public interface OnDeviceSearchListener {
    void onScanDevice(BluetoothDevice device, int rssi, byte[] record);
}
