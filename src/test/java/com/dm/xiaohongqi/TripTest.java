/*
 * Robolectric tests for the trips list, a trip's detail and share, and the empty-list link back to
 * the map. The first test writes eleven rides straight into the backend State for a new user. It
 * then checks that the list loads ten rows, draws each row's time marker, loads the eleventh on
 * pull-up and records a share report. The second test gives the user no rides and follows the
 * empty view's link.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.MainActivity;
import com.dm.xiaohongqi.ui.mine.TripActivity;
import com.dm.xiaohongqi.ui.mine.TripDetailActivity;
import com.dm.xiaohongqi.widget.TimeCircle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.Backend;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    @Test
    public void tripsPageOpenDetailAndShare() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        State s = Backend.state();
        // The rides are inserted while holding State's own monitor, the lock that any other code
        // synchronizing on this State also takes.
        synchronized (s) {
            for (int i = 0; i < 11; i++) {
                State.Ride r = new State.Ride();
                r.id = s.nextId();
                r.userId = s.users.get(phone).id;
                r.bike = "100001";
                // Rides start one day (86,400,000 ms) apart, so ride i starts i days after ride 0.
                r.start = 1499126400000L + i * 86400000L;   // 2017-07-04 08:00 Beijing time, one a day
                // Ride i lasts 25 + i minutes: ride 0 lasts 25 minutes (1,500,000 ms) and ride 10
                // lasts 35.
                r.end = r.start + (25 + i) * 60000L;
                r.price = new BigDecimal("2.00");
                s.rides.put(r.id, r);
            }
        }
        TripActivity a = Robolectric.buildActivity(TripActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_trip);
        // Only ten of the eleven rides load first; the eleventh waits for a pull-up.
        Harness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Splitting on the id name gives one piece more than there are rows, so 11 pieces means
        // all 10 rows show that field.
        assertEquals(11, Harness.texts(list).split("tv_schedule_time").length);   // the screen shows all rows
        TimeCircle circle = list.getChildAt(0).findViewById(R.id.my_time_view);
        Canvas canvas = new Canvas();
        circle.draw(canvas);
        ShadowCanvas.LinePaintHistoryEvent line = shadowOf(canvas).getDrawnLine(0);   // down the icon's middle to the row's end
        // The first line drawn must start at half the circle's width and end at its full height.
        assertEquals(circle.getWidth() / 2 + "," + circle.getHeight(), (int) line.startX + "," + (int) line.stopY);
        Harness.pullUp(a.findViewById(R.id.scrollView));
        Harness.waitUntil(() -> list.getAdapter().getCount() == 11);
        // Row 10 holds ride 0, with 25 minutes and the earliest start, so the list runs newest
        // first.
        View last = list.getAdapter().getView(10, null, list);
        assertEquals("my_time_view\ntv_schedule_time: 2017.07.04 08:00\ntv_schedule_num: 自行车编号：100001\n"
                + "tv_consum:  骑行时间：25分钟\ntv_price:  骑行花费：2元\n", Harness.texts(last));

        // Clicking the last row must start TripDetailActivity for that ride.
        list.performItemClick(last, 10, 10);
        Intent detail = shadowOf(a).getNextStartedActivity();
        Activity d = Robolectric.buildActivity(TripDetailActivity.class, detail).setup().get();
        TextView bike = d.findViewById(R.id.tv_bike_num);
        Harness.waitUntil(() -> bike.getText().toString().equals("自行车编号:100001"));
        // The field named tv_distance shows 25, the same number as ride 0's minutes.
        assertEquals("25", ((TextView) d.findViewById(R.id.tv_distance)).getText().toString());
        d.findViewById(R.id.right_title_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest report must be of kind "Open 1009", and its rId must equal the "Id" extra
        // passed to the detail screen.
        State.Report r = s.reports.get(s.reports.size() - 1);
        assertEquals("Open 1009 " + detail.getStringExtra("Id"), r.kind + " " + r.json.optString("rId"));
    }

    @Test
    public void noTripsShowsTheLinkBackToTheMap() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        // Main is launched before the trips screen so the test can check below that the link
        // finishes it too.
        Activity main = Harness.launch();
        Harness.login(Harness.newPhone());
        TripActivity a = Robolectric.buildActivity(TripActivity.class).setup().get();
        View empty = a.findViewById(R.id.include_empty);
        Harness.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The link is the first ClickableSpan in the empty view's text; clicking it must finish
        // both screens and start MainActivity.
        TextView link = a.findViewById(R.id.tv_ts);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertTrue(main.isFinishing() && a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
