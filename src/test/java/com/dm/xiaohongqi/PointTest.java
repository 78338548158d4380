/*
 * Checks the credit-points screen against seeded server data. Eleven penalty records of 5 points,
 * a minute apart, and a total of 45 are written into Backend.state(). The summary, the paged
 * history list, the negative-records list and the rules link are then checked. Finally the newest
 * record gets a date-only time, and every screen must show it without a clock time. open() follows
 * a tap to the screen it starts, and list() loads a list's first page and the next one.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.ui.mine.NegativeRecordActivity;
import com.dm.xiaohongqi.ui.mine.PointActivity;
import com.dm.xiaohongqi.ui.mine.PointHistoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointTest {
    @Test
    public void totalHistoryNegativeRecordsAndRules() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        State s = Backend.state();
        // The records go into the same State object the running backend answers from, so they are
        // added under its lock.
        synchronized (s) {
            for (int i = 0; i < 11; i++) {
                State.Credit c = new State.Credit();
                c.id = s.nextId();
                c.userId = s.users.get(phone).id;
                c.cause = "违规停车";
                c.device = "100003";
                c.type = "2";
                c.integral = 5;
                // i * 60000 spaces the records one minute apart, so the last record (i = 10) is
                // ten minutes newer than the first; that gap separates the times checked at row 0
                // of the history and row 10 of the negative list.
                c.created = 1500000000000L + i * 60000L;   // 2017-07-14 10:40 Beijing time, a minute apart
                s.credits.add(c);
            }
            // The total is set directly, not derived from the records, so the screen must show the
            // server's figure as given.
            s.users.get(phone).credit = 45;
        }
        PointActivity p = Robolectric.buildActivity(PointActivity.class).setup().get();
        TextView total = p.findViewById(R.id.tv_total_point);
        Harness.waitUntil(() -> total.length() > 0);
        assertEquals("45", total.getText().toString());
        // The summary shows the newest record: its integral and its time, formatted as
        // year.month.day hour:minute.
        assertEquals("信用积分 +5", ((TextView) p.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("2017.07.14 10:50", ((TextView) p.findViewById(R.id.tv_time)).getText().toString());

        // History holds the eleven penalties plus the registration bonus, 12 rows, newest first:
        // row 0 is the i = 10 record and row 11 the +100 bonus.
        ListView history = list(open(p, R.id.tv_point_history, PointHistoryActivity.class), 12);
        assertEquals("tv_name: 违规停车\ntv_time: 2017.07.14 10:50\ntv_money: -5\n", Harness.texts(history.getAdapter().getView(0, null, history)));
        String first = Harness.texts(history.getAdapter().getView(11, null, history));
        assertTrue(first, first.startsWith("tv_name: 注册赠送信用积分\n") && first.endsWith("tv_money: +100\n"));
        // The negative list holds only the eleven penalties, so its row 10 is the oldest, i = 0.
        // Its rows also carry the bike number.
        ListView negative = list(open(p, R.id.ll_fu_record, NegativeRecordActivity.class), 11);
        assertEquals("tv_name: 违规停车\ntv_bike_num: 自行车编号:100003\ntv_time: 2017.07.14 10:40\ntv_money: -5\n",
                Harness.texts(negative.getAdapter().getView(10, null, negative)));

        p.findViewById(R.id.ll_rule).performClick();
        Intent rules = shadowOf(p).getNextStartedActivity();
        assertEquals(WebsActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://api.bikeshare.example/Admin/Guide/content/id/22", rules.getStringExtra("url"));

        synchronized (s) {   // a server sending the date alone
            // The last credit added is the newest one, which sits at row 0 of both lists and feeds
            // the summary.
            s.credits.get(s.credits.size() - 1).time = "2017-07-14";
        }
        PointActivity p2 = Robolectric.buildActivity(PointActivity.class).setup().get();
        TextView time = p2.findViewById(R.id.tv_time);
        Harness.waitUntil(() -> time.length() > 0);
        assertEquals("2017.07.14", time.getText().toString());
        // Both lists are opened again from the fresh screen, so the date-only time reaches them
        // through new requests.
        for (ListView dated : new ListView[]{list(open(p2, R.id.tv_point_history, PointHistoryActivity.class), 12),
                list(open(p2, R.id.ll_fu_record, NegativeRecordActivity.class), 11)}) {
            assertTrue(Harness.texts(dated.getAdapter().getView(0, null, dated)).contains("tv_time: 2017.07.14\n"));
        }
    }

    /** Taps the link and opens the screen it starts. */
    private static Activity open(Activity from, int link, Class<? extends Activity> screen) {
        // The assertion fails on the spot if the tap started some other screen, before anything is
        // built from the intent.
        from.findViewById(link).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The screen's list after its first page and one pull up, holding count rows. */
    private static ListView list(Activity a, int count) {
        PullToRefreshListView ptr = a.findViewById(R.id.lv_detail);
        ListView list = ptr.getRefreshableView();
        // Exactly 10 rows means the first page arrived. Pulling up then loads the rest, e.g. 12 =
        // 10 + 2 for the history and 11 = 10 + 1 for the negative records.
        Harness.waitUntil(() -> list.getCount() == 10);
        Harness.pullUp(ptr);
        Harness.waitUntil(() -> list.getCount() == count);
        return list;
    }
}
