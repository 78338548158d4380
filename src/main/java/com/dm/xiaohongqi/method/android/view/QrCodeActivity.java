/*
 * Scans a bike's QR code and checks it with the server instead of returning the number to a
 * calling screen. It overrides onScanned to post the scanned number with the stored user id and
 * verify token. On result code 5003 it reads enabled, is_sub, mac_address and device_id from
 * resData. A free, unreserved bike opens OpeningActivity: by device_id if one is given, or else by
 * the Bluetooth device whose address matches among the devices listed in deviceBeanList. Every
 * other outcome shows a toast and resumes scanning.
 */
package com.dm.xiaohongqi.method.android.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dm.xiaohongqi.bean.DeviceBean;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.method.zxings.activity.CaptureActivity;
import com.dm.xiaohongqi.ui.mine.OpeningActivity;
import com.dm.xiaohongqi.util.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 扫码开锁：扫车上的二维码，查询车辆后进入开锁页面
 */
public class QrCodeActivity extends CaptureActivity {
    private static final String TAG = "QrCodeActivity";

    /**
     * 首页蓝牙扫描到的设备（扫描回调线程写入）
     */
    public static List<DeviceBean> deviceBeanList = new CopyOnWriteArrayList<>();

    @Override
    public void initView() {
        super.initView();
        normal_title_text.setText("扫码开锁");
    }

    @Override
    protected void onScanned(final String number) {
        // Missing login values fall back to empty strings, which are sent as they are; the
        // server's reply decides what happens.
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        JSONObject param = new JSONObject();
        try {
            param.put("Id", preferences.getString("userId", ""));
            param.put("verify", preferences.getString("verify", ""));
            param.put("EId", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttp = new OKHttpCommons(false, QrCodeActivity.this, "https://api.example/index.php/Api/Open/open", "1005", param);
        okHttp.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Any other code shows the server's own resMsg and scanning resumes.
                if (common.getResCode().equals("5003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(common.getResData());
                        // optInt gives 0 for a missing or non-numeric field, so a reply without
                        // enabled or is_sub counts as free and unreserved.
                        int enabled = jsonObject.optInt("enabled");//判断是否被使用
                        int is_sub = jsonObject.optInt("is_sub");//判断是否被预约
                        String mac_address = jsonObject.optString("mac_address");
                        String device_id = jsonObject.optString("device_id");
                        Log.i(TAG, "loadComplete: " + jsonObject.optString("device_type"));

                        // A bike that is both in use and reserved gets the "in use" toast, because
                        // enabled is checked first. Values other than 0 and 1 fall through with no
                        // toast at all.
                        if (enabled == 0 && is_sub == 0) {
                            // optString gives "" when device_id is absent, so an absent id goes to
                            // the Bluetooth lookup below.
                            if (!TextUtils.isEmpty(device_id)) {
                                //远程开锁
                                startActivity(new Intent(QrCodeActivity.this, OpeningActivity.class)
                                        .putExtra("mobike_num", number)
                                        .putExtra("device_id", device_id));
                                // finish and return skip the restartScan at the end, so no further
                                // frames are decoded while leaving.
                                finish();
                                return;
                            }
                            // 在已扫描到的设备中查找该锁
                            for (DeviceBean deviceBean : deviceBeanList) {
                                // BluetoothDevice.toString returns its hardware address, so this
                                // is an exact, case-sensitive address match. An empty mac_address
                                // never matches a device.
                                if (mac_address.equals(deviceBean.getDevice().toString())) {
                                    startActivity(new Intent(QrCodeActivity.this, OpeningActivity.class)
                                            .putExtra("mobike_num", number)
                                            .putExtra("mac_address", deviceBean.getDevice()));
                                    finish();
                                    return;
                                }
                            }
                            // Reached when no listed device matches, including when deviceBeanList
                            // is empty.
                            MakeToast.showToast(QrCodeActivity.this, "没有发现小红骑，请重试！");
                        } else if (enabled == 1) {
                            MakeToast.showToast(QrCodeActivity.this, "该设备在使用中，请找寻其他锁吧！");
                        } else if (is_sub == 1) {
                            MakeToast.showToast(QrCodeActivity.this, "该设备已被预约，请找寻其他锁吧！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MakeToast.showToast(QrCodeActivity.this, common.getResMsg());
                }
                // Runs after every toast and after a JSONException, re-arming frame decoding that
                // CaptureActivity stopped when the code was read.
                restartScan();
            }
        });
    }
}
