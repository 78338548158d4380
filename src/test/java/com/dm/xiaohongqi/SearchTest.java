/*
 * Robolectric tests for the destination search screen, its search history and the two common
 * addresses. Each screen that another starts for a result is built from the intent captured off
 * its caller. That screen's result is then handed back with receiveResult, so the caller reacts as
 * it would to a real result. Harness.device is called first in every test to place the phone
 * before any screen is built. Because history and addresses outlive one SearchActivity, several
 * tests build fresh instances to check that they persist.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dm.xiaohongqi.bean.ListItem;
import com.dm.xiaohongqi.ui.search.CommonAddressActivity;
import com.dm.xiaohongqi.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 destination search with its history, J5 common addresses. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** Types keyword into the screen's search box and taps the first tip. */
    private static void pick(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.search_edit)).setText(keyword);
        // The tips adapter can still be null or empty right after typing, so row 0 is clicked only
        // once it holds at least one tip.
        ListView tips = a.findViewById(R.id.list_search);
        Harness.waitUntil(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        shadowOf(tips).performItemClick(0);
        // A tip tap must finish the screen; a screen that stays open fails here, before the caller
        // reads any result.
        assertTrue(a.isFinishing());
    }

    /**
     * Reads the history list's adapter item at this row and casts it to ListItem; row 0 is the top
     * row.
     */
    private static ListItem history(Activity a, int row) {
        return (ListItem) ((ListView) a.findViewById(R.id.list_search_history)).getAdapter().getItem(row);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void searchPlaceCentresMapAndKeepsHistory() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Activity main = Harness.launch();
        main.findViewById(R.id.right_title_image).performClick();
        // The same intent is reused for every later SearchActivity, so each rebuilt screen is
        // started exactly like the first.
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        pick(s, "图书馆");
        // The search screen's result code and intent reach main under the original request.
        shadowOf(main).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        com.amap.api.maps.AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        // The camera is read only once a marker is on the map, so the check runs after main has
        // handled the result.
        Harness.waitUntil(() -> map.getMapScreenMarkers().size() > 0);
        LatLng centre = map.getCameraPosition().target;
        // The doubles are joined as text, so the centre must print exactly as 22.5486 and
        // 114.0594.
        assertEquals("22.5486,114.0594", centre.latitude + "," + centre.longitude);

        // A fresh instance proves the pick was stored, not just held by the first screen.
        s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        assertEquals("深圳图书馆 福中一路2001号", history(s, 0).getName() + " " + history(s, 0).getAddress());
        shadowOf((ListView) s.findViewById(R.id.list_search_history)).performItemClick(0);
        // A history tap returns the stored place's coordinates as "lat" and "lng" extras.
        assertEquals(22.5486, shadowOf(s).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(114.0594, shadowOf(s).getResultIntent().getDoubleExtra("lng", 0), 1e-9);

        s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        s.findViewById(R.id.tv_clean_history).performClick();
        // Clearing takes effect only after the confirmation dialog's ok button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.tv_clean_history).getVisibility());
        assertEquals(0, ((ListView) s.findViewById(R.id.list_search_history)).getAdapter().getCount());
        // Building another instance shows the clearing was stored, not only applied to the open
        // list.
        s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        assertEquals(0, ((ListView) s.findViewById(R.id.list_search_history)).getAdapter().getCount());
    }

    @Test
    public void historyKeepsEachPlaceOnceNewestFirst() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        // The library is searched twice, with the youth palace between, so history must end with
        // the library first and no second copy of it.
        for (String keyword : new String[]{"音乐厅", "少年宫", "音乐厅"}) {
            pick(Robolectric.buildActivity(SearchActivity.class).setup().get(), keyword);
        }
        Activity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("深圳音乐厅", history(s, 0).getName());
        assertEquals("深圳少年宫", history(s, 1).getName());
        ListView list = s.findViewById(R.id.list_search_history);
        // Row 0 was already checked as the library, so the scan starts at row 1.
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            assertFalse(history(s, row).getName().equals("深圳音乐厅"));
        }
    }

    @Test
    public void leftSearchScreenStopsLocating() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        // The label must first show the address for the seed spot, proving locating was running.
        Harness.waitUntil(() -> text(c.get(), R.id.tv_location).equals("深圳市福田区福中三路1号"));
        c.get().findViewById(R.id.left_title_back).performClick();
        // Back is tapped, then the screen is driven through pause, stop and destroy, as Android
        // would after the back press.
        c.pause().stop().destroy();
        Harness.setLocation(22.5486, 114.0594);
        // The phone is moved and five seconds pass on the main looper; the destroyed screen's
        // label must still show the old address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("深圳市福田区福中三路1号", text(c.get(), R.id.tv_location));
    }

    /** 常用地址 1/2 picked in CommonAddressActivity: the request is handed its result, as Android does. */
    private static void setAddress(Activity s, int id, String keyword) {
        // The tapped view starts CommonAddressActivity for a result; its intent is captured so the
        // result goes back under the same request.
        s.findViewById(id).performClick();
        Intent i = shadowOf(s).getNextStartedActivityForResult().intent;
        Activity c = Robolectric.buildActivity(CommonAddressActivity.class, i).setup().get();
        pick(c, keyword);
        // Toasts are cleared before the result is delivered, so the wait below and the caller's
        // asserts see only the toast this step produced.
        ShadowToast.reset();
        shadowOf(s).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        Harness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void commonAddressesAddChangeAndUse() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        // A newly registered phone has no saved common addresses, which the first tap relies on.
        Harness.login(Harness.newPhone());
        Activity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Harness.pump(500);
        // Tapping address 2 while address 1 is empty must give a toast instead of opening a
        // picker.
        s.findViewById(R.id.ll_address2).performClick();
        assertEquals("请先添加常用地址1", ShadowToast.getTextOfLatestToast());

        setAddress(s, R.id.ll_address1, "音乐厅");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("深圳音乐厅", text(s, R.id.tv_loca_name));
        // Tapping the update control on a set address 1 replaces it, giving a different toast than
        // the first set.
        setAddress(s, R.id.tv_update_address1, "少年宫");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("深圳少年宫", text(s, R.id.tv_loca_name));
        setAddress(s, R.id.ll_address2, "福田站");
        assertEquals("福田站", text(s, R.id.tv_location_name));

        s.findViewById(R.id.ll_address1).performClick();
        assertTrue(s.isFinishing());
        // Address 1 now holds the youth palace, so its tap returns 22.5479 instead of the music
        // hall's position.
        assertEquals(22.5479, shadowOf(s).getResultIntent().getDoubleExtra("lat", 0), 1e-9);

        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A new instance fills both addresses again after loading, so the test waits for address 2
        // before reading both.
        Harness.waitUntil(() -> text(again, R.id.tv_location_name).equals("福田站"));
        assertEquals("深圳少年宫 福中一路1001号", text(again, R.id.tv_loca_name) + " " + text(again, R.id.tv_loca_address));
        assertEquals("深南大道与益田路交汇处", text(again, R.id.tv_location_address));
    }
}
