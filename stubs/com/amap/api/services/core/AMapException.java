// Stand-in for the AMap search SDK (not available here): the search result codes.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** A query the search cannot run (e.g. an empty keyword). */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
