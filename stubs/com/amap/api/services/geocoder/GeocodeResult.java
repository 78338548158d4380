// Stand-in for the AMap search SDK (not available here): a forward geocoding result (the app makes no such query).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
