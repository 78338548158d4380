// Stand-in for the Alipay payment SDK (com.alipay.sdk.app, not available here): billing. There is no Alipay here,
// so every payment answers unpaid: resultStatus "6001" (user cancelled), memo "用户中途取消", empty result.
// paidForTests is for test code ONLY: nothing outside src/test may set it. When set, payV2 answers paid
// (resultStatus "9000") with a result string built from the order info.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Test switch: true makes payV2 answer paid. Only test code may set it. */
    public static boolean paidForTests;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order; called on a worker thread. Keys of the answer: resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTests) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo + "&success=\"true\"");
            result.put("memo", "处理成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
