package com.dm.xiaohongqi.method.alipay;

import java.util.Map;

/**
 * 支付宝支付结果, read from the map PayTask.payV2 returns (keys resultStatus, result, memo).
 * resultStatus "9000" means paid, "8000" pending, anything else failed.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
