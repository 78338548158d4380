/*
 * Holds the fields read from a server reply. resCode and resMsg are the status. resData is the
 * body as a raw string, which callers parse themselves; QrCodeActivity reads it as a JSON object.
 */
package com.dm.xiaohongqi.method;

/**
 * 服务器返回的通用结构: resCode, resMsg, resData.
 */
public class Common {
    /**
     * A string, so callers compare codes with equals, as QrCodeActivity does with "5003".
     */
    private String resCode;
    private String resMsg;
    private String resData;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public String getResData() {
        return resData;
    }

    public void setResData(String resData) {
        this.resData = resData;
    }
}
