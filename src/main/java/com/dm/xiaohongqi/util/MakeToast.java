/*
 * Toast helpers: showToast shows a short toast, and showMyToast shows a given toast and cancels it
 * after ms milliseconds.
 */
package com.dm.xiaohongqi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具
 */
public class MakeToast {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //显示toast并在ms毫秒后取消
    public static void showMyToast(final Toast toast, int ms) {
        toast.show();
        // Using the main looper means the cancel always runs on the UI thread, whichever thread
        // called this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, ms);
    }
}
