// Stand-in for the AMap search SDK (not available here): an address found by reverse geocoding.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** The whole address: city, district, street address. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
