/*
 * Pads the backend's message list to eleven entries with older-dated ones. It then checks that the
 * first page shows ten and a pull-up brings the eleventh, and that the newest message renders as
 * the first row. Opening that row starts WebsActivity with the message's title and URL. The
 * finally block removes the added entries, since the backend keeps its state for the whole run.
 */
package com.dm.xiaohongqi;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.ui.mine.MessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Backend;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Test
    public void pageTheMessagesAndOpenOne() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        List<State.Message> messages = Backend.state().messages;
        // The number already present; the loop adds 11 minus that, e.g. ten entries when one
        // exists.
        int seed = messages.size();
        synchronized (Backend.state()) {
            for (int i = 0; seed + i < 11; i++) {
                State.Message m = new State.Message();
                // Every string field gets the same value, so each added message is distinct as
                // old0, old1 and so on.
                m.id = m.title = m.pic = m.intro = m.url = "old" + i;
                // June dates count down, so the added entries are older than the seeded 2017.07.20
                // message that must come first.
                m.createTime = "2017-06-0" + (9 - i) + " 12:00:00";
                messages.add(m);
            }
        }
        try {
            MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
            PullToRefreshListView ptr = a.findViewById(R.id.lv_app_message);
            ListView list = ptr.getRefreshableView();
            Harness.waitUntil(() -> list.getCount() == 10);
            Harness.pullUp(ptr);
            // The pull-up loads the second page, holding the eleventh message.
            Harness.waitUntil(() -> list.getCount() == 11);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("tv_time: 2017.07.20 10:00\ntv_title: 兑换码送优惠券\niv_train_adv\n"
                    + "tv_train_time: 在「我的优惠」输入兑换码 HONGQI2017，即得2元优惠券。\n", Harness.texts(row));

            row.performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            WebsActivity w = Robolectric.buildActivity(WebsActivity.class, open).setup().get();
            assertEquals("活动中心", ((TextView) w.findViewById(R.id.normal_title_text)).getText().toString());
            assertEquals("兑换码送优惠券", open.getStringExtra("share_title"));
            assertEquals("http://app.bikeshare.example/Admin/Guide/content/id/32",
                    shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        } finally {
            synchronized (Backend.state()) {
                // Only the entries after the original count are removed, under the lock, even when
                // an assertion above failed.
                messages.subList(seed, messages.size()).clear();
            }
        }
    }
}
