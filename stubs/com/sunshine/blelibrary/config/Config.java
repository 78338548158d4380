// Stand-in for the Sunshine Bluetooth lock library (not available here): the broadcast actions by which the
// library reports the lock's answers (each with the String extra "data").
package com.sunshine.blelibrary.config;

import android.content.IntentFilter;

public class Config {
    private static final String PREFIX = "com.sunshine.blelibrary.config.";

    public static final String battery_action = PREFIX + "battery_action";
    public static final String GEt_LOCK_WORK_STATUS = PREFIX + "GEt_LOCK_WORK_STATUS";
    public static final String UPDATE_VIEW = PREFIX + "UPDATE_VIEW";
    public static final String token_action = PREFIX + "token_action";
    public static final String open_action = PREFIX + "open_action";
    public static final String GSM_VERSION_ACTION = PREFIX + "GSM_VERSION_ACTION";
    public static final String BLE_DATA = PREFIX + "BLE_DATA";
    public static final String lock_result_action = PREFIX + "lock_result_action";

    public static IntentFilter initFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(battery_action);
        filter.addAction(PREFIX + "SET_MODE");
        filter.addAction(PREFIX + "GET_ICC_ID");
        filter.addAction(PREFIX + "GET_LOCKIP");
        filter.addAction(PREFIX + "GET_DEMAINNAME_FIRST");
        filter.addAction(PREFIX + "GET_DEMAINNAME_SECOND");
        filter.addAction(GEt_LOCK_WORK_STATUS);
        filter.addAction(UPDATE_VIEW);
        filter.addAction(token_action);
        filter.addAction(open_action);
        filter.addAction(PREFIX + "close_action");
        filter.addAction(PREFIX + "lock_status_action");
        filter.addAction(PREFIX + "GSM_ID_ACTION");
        filter.addAction(GSM_VERSION_ACTION);
        filter.addAction(BLE_DATA);
        filter.addAction(lock_result_action);
        return filter;
    }
}
