// Stand-in for the AMap search SDK (not available here): a bus route result (the stand-in plans walks only).
package com.amap.api.services.route;

public class BusRouteResult {
}
