/*
 * One credit points entry: cause, device, type, points and time, all as strings. NegaRecordBean
 * extends it with no changes, so both kinds of entry share these fields.
 */
package com.dm.xiaohongqi.bean;

/**
 * 信用积分记录 (Index 1012).
 */
public class PointHistoryBean {
    /**
     * Write-only here: setId exists but no getId.
     */
    private String id;
    private String cause;
    private String device;
    private String type;
    /**
     * The points are kept as a string; callers must parse it to do arithmetic.
     */
    private String integral;
    private String create_time;

    public void setId(String id) {
        this.id = id;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
