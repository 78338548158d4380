// Part of the stand-in for the AMap SDK (not available here): not an SDK class but the stand-in's own place list,
// read from the data file /com/amap/api/places.txt (one place a line: name|address|district|city|lat|lng).
// The location stand-in (address, city), the reverse geocoder (nearest place) and the input tips answer from it.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Place {
    private static List<Place> places;

    public final String name, address, district, city;
    public final double lat, lng;

    private Place(String[] f) {
        name = f[0];
        address = f[1];
        district = f[2];
        city = f[3];
        lat = Double.parseDouble(f[4]);
        lng = Double.parseDouble(f[5]);
    }

    /** Every place of the list, in file order. */
    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Place.class.getResourceAsStream("/com/amap/api/places.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) list.add(new Place(line.trim().split("\\|")));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = list;
        }
        return places;
    }

    /** The place nearest to lat/lng. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Place p : all()) {
            float d = AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(p.lat, p.lng));
            if (d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The full address, as the SDK formats it: city, district, street address. */
    public String fullAddress() {
        return city + district + address;
    }
}
