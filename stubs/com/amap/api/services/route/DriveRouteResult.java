// Stand-in for the AMap search SDK (not available here): a driving route result (the stand-in plans walks only).
package com.amap.api.services.route;

public class DriveRouteResult {
}
