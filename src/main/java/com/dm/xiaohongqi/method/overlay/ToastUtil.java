/*
 * Shows a long toast for a failed map query. The toast has a readable reason and the raw code.
 */
package com.dm.xiaohongqi.method.overlay;

import android.content.Context;
import android.widget.Toast;

/**
 * 地图搜索（路线、地址、输入提示）出错时的提示
 */
public class ToastUtil {

    public static void showerror(Context context, int rCode) {
        Toast.makeText(context, "查询失败：" + errorText(rCode) + "(错误码" + rCode + ")", Toast.LENGTH_LONG).show();
    }

    /**
     * Several codes share one message; any code not listed, including unknown ones, falls to the
     * general "service unavailable" text.
     */
    private static String errorText(int rCode) {
        switch (rCode) {
            case 1802:
            case 1804:
            case 1806:
                return "网络连接异常，请检查网络";
            case 1901:
                return "请输入有效的搜索内容";
            case 3000:
            case 3001:
            case 3003:
                return "无法规划该路线";
            default:
                return "服务暂时不可用";
        }
    }
}
