/*
 * Pairs a scanned BluetoothDevice with the signal strength reported for it.
 */
package com.dm.xiaohongqi.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的蓝牙锁: 设备及其信号强度.
 */
public class DeviceBean {
    private BluetoothDevice device;
    /**
     * Stored but not read back by any getter; only toString shows it.
     */
    private int rssi;

    public DeviceBean(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        // Includes the device's own toString, which for BluetoothDevice is its hardware address.
        return "DeviceBean{device=" + device + ", rssi=" + rssi + "}";
    }
}
