/*
 * Checks the map screen against the backend's bikes, comparing marker titles with the numbers of
 * free bikes. It covers a refresh that clears and then restores the markers, and a pan that
 * reloads only once the camera is over 150 m from the last load. It also checks that tapping a
 * bike shows a walking route with distance, time and address, and tapping the map hides it. The
 * helpers read markers through the AMap of the screen's MapView and read the bike list under the
 * state's lock.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dm.xiaohongqi.method.overlay.AMapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import server.Backend;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1 nearby bikes and the 150 m reload, J6 a bike's walking route, AMapUtil's formats. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    /** The markers' titles, sorted. */
    private static List<String> titles(Activity a) {
        List<String> titles = new ArrayList<>();
        // getMapScreenMarkers also returns route markers such as 起点 and 终点, so titles can hold
        // more than bike numbers.
        for (Marker m : map(a).getMapScreenMarkers()) titles.add(m.getTitle());
        Collections.sort(titles);
        return titles;
    }

    private static void pan(Activity a, double lat, double lng) {
        map(a).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
    }

    /** The numbers of the bikes neither reserved nor ridden, sorted. */
    private static List<String> free() {
        TreeSet<String> free = new TreeSet<>();
        State s = Backend.state();
        synchronized (s) {
            // A bike counts as free only when it has neither a reservation nor a ride; the TreeSet
            // sorts the numbers and drops duplicates.
            for (State.Bike b : s.bikes.values()) if (s.reservationOn(b) == null && s.rideOn(b) == null) free.add(b.number);
        }
        return new ArrayList<>(free);
    }

    @Test
    public void nearbyBikesShownAndRefreshedRightAfterStart() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        List<String> free = free();
        Activity a = Harness.launch();
        // Waits with >= and then asserts equality, so extra or missing markers still fail the
        // test.
        Harness.waitUntil(() -> titles(a).size() >= free.size());
        assertEquals(free, titles(a));

        State s = Backend.state();
        synchronized (s) {   // a slow answer: the refresh icon's turn ends before it
            a.findViewById(R.id.iv_refresh).performClick();
            // One second of looper time passes while the lock is held, and the old markers must
            // already be gone.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(0, titles(a).size());
        }
        // Once the lock is released, the reload must bring back exactly the same free bikes.
        Harness.waitUntil(() -> titles(a).size() >= free.size());
        assertEquals(free, titles(a));
    }

    /** A logged-in user's start also asks Open 1008 and 1011, whose answers come while the refresh icon turns. */
    @Test
    public void everyStartOfALoggedInUserShowsTheBikes() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Harness.login(Harness.newPhone());
        List<String> free = free();
        for (int i = 0; i < 3; i++) {
            // Harness.runUntil unpauses the choreographer in its finally block, so each launch
            // pauses it again.
            ShadowChoreographer.setPaused(true);    // the icon turns in real time, as on a phone
            Activity a = Harness.launch();
            // containsAll rather than equality, since route or other markers may be present as
            // well.
            Harness.runUntil(() -> titles(a).containsAll(free));
        }
    }

    @Test
    public void mapMovedOver150mLoadsBikesThere() throws Exception {
        double lat = Harness.SPOT_LAT + 0.03;   // 3.3 km north: no bikes
        Harness.device(lat, Harness.SPOT_LNG);
        Activity a = Harness.launch();
        Harness.waitUntil(() -> "此处暂无车辆".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so a null toast after the short pan proves no load happened.
        ShadowToast.reset();
        pan(a, lat - 0.00126, Harness.SPOT_LNG);    // 140 m
        // One second of real time is enough for a load to have answered, had one been sent.
        Harness.pump(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        // 0.00144 degrees of latitude is about 160 m, so the reload is measured from the last load
        // point, not from the last camera position.
        pan(a, lat - 0.00144, Harness.SPOT_LNG);    // 160 m from the last load, 20 m from the last move
        Harness.waitUntil(() -> "此处暂无车辆".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bikeTapShowsRouteAndMapTapHidesIt() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Activity a = Harness.launch();
        MapView mapView = a.findViewById(R.id.map);
        Harness.waitUntil(() -> titles(a).size() > 0);
        // The MapView's first child is a bike's marker view, which carries its Marker as the tag.
        View bike = mapView.getChildAt(0);
        Marker marker = (Marker) bike.getTag();
        bike.performClick();
        TextView distance = a.findViewById(R.id.tv_distance);
        Harness.waitUntil(() -> distance.getText().length() > 0 && titles(a).contains("终点"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_suspend).getVisibility());
        // The shown distance must be getFriendlyLength of the straight-line distance from the
        // phone to the bike, truncated to whole metres.
        float metres = com.amap.api.maps.AMapUtils.calculateLineDistance(new LatLng(Harness.SPOT_LAT, Harness.SPOT_LNG), marker.getPosition());
        assertEquals(AMapUtil.getFriendlyLength((int) metres), distance.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_walk_time)).getText().toString().matches("\\d+分钟"));
        // The address text comes from the bike's position and must name the district around the
        // spot.
        Harness.waitUntil(() -> ((TextView) a.findViewById(R.id.tv_location)).getText().toString().startsWith("深圳市福田区"));
        assertTrue(titles(a).contains("起点"));

        mapView.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_suspend).getVisibility());
        // Tapping the map removes only the route's start and end markers; the tapped bike's marker
        // stays.
        assertTrue(!titles(a).contains("起点") && !titles(a).contains("终点") && titles(a).contains(marker.getTitle()));
    }

    @Test
    public void friendlyLengthAndTime() {
        // Below 1000 m the length is given in 米.
        assertEquals("850米", AMapUtil.getFriendlyLength(850));
        // An exact kilometre shows no decimal part.
        assertEquals("1公里", AMapUtil.getFriendlyLength(1000));
        // 1230 m gives one decimal, 1.2公里.
        assertEquals("1.2公里", AMapUtil.getFriendlyLength(1230));
        assertEquals("1分钟", AMapUtil.getFriendlyTime(60));
        // 61 s rounds up to 2分钟.
        assertEquals("2分钟", AMapUtil.getFriendlyTime(61));
        assertEquals("1小时", AMapUtil.getFriendlyTime(3600));
        // 3900 s is 1 hour and 300 s, so hours and minutes are both shown.
        assertEquals("1小时5分钟", AMapUtil.getFriendlyTime(3900));
    }
}
