/*
 * Formats route distance and travel time as short Chinese display text, in metres or kilometres
 * and in minutes or hours.
 */
package com.dm.xiaohongqi.method.overlay;

import java.text.DecimalFormat;

/**
 * 路线距离、时间的显示格式
 */
public class AMapUtil {

    /**
     * 距离：不足1000米显示"850米"，否则显示公里数，保留一位小数，如"1.2公里"、"2公里"
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter < 1000) {
            return lenMeter + "米";
        }
        // Formats with at most one decimal and drops a trailing zero: 1234 m gives 1.234, shown as
        // "1.2公里"; 3000 m gives "3公里".
        return new DecimalFormat("0.#").format(lenMeter / 1000.0) + "公里";
    }

    /**
     * 时间：按分钟向上取整，如"12分钟"；满1小时显示"1小时5分钟"、"2小时"
     */
    public static String getFriendlyTime(int second) {
        // Adding 59 before integer division rounds up: 61 s → 120/60 = 2 minutes; 3900 s → 65
        // minutes → "1小时5分钟"; 0 s → "0分钟".
        int minutes = (second + 59) / 60;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        if (minutes % 60 == 0) {
            return minutes / 60 + "小时";
        }
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }
}
