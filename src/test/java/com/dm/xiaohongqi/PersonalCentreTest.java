/*
 * Tests the personal centre logged out and logged in. Logged out, only the login link leads
 * anywhere. Logged in, the test seeds a balance, one 60-minute ride and one coupon under the
 * state's lock. It checks the masked phone, the stats derived from that ride, and the coupon
 * count. A nickname shows after pause and resume. Each row and icon must start its screen, matched
 * by simple class name through Harness.started.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.mine.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutOffersLogin() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_go_login).getVisibility());
        assertEquals("立即登录", text(a, R.id.tv_go_login));
        assertEquals(View.GONE, a.findViewById(R.id.tv_user_phone).getVisibility());
        // The avatar tap starts nothing while logged out.
        a.findViewById(R.id.iv_user_image).performClick();
        assertNull(Harness.started(a));
        a.findViewById(R.id.tv_go_login).performClick();
        assertEquals("LoginActivity", Harness.started(a));
    }

    @Test
    public void loggedInShowsSummaryAndLinks() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        synchronized (server.Backend.state()) {
            State s = server.Backend.state();
            State.User u = s.users.get(phone);
            u.balance = new BigDecimal("8.50");
            State.Ride r = new State.Ride();
            r.id = s.nextId();
            r.userId = u.id;
            // The ride ends at the backend's current time and started 60 × 60000 ms, one hour,
            // before.
            r.bike = "100001";
            r.end = server.Backend.now();
            r.start = r.end - 60 * 60000L;
            s.rides.put(r.id, r);
            State.Coupon c = new State.Coupon();
            c.userId = u.id;
            s.coupons.add(c);
        }
        ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
        PersonalActivity a = c.get();
        Harness.waitUntil(() -> text(a, R.id.tv_user_phone).length() > 0);
        // The number is masked after its first three digits, e.g. 13912345678 becomes 139****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(a, R.id.tv_user_phone));
        assertEquals("信用积分 100", text(a, R.id.tv_point));
        assertEquals("8.50元", text(a, R.id.ed_money));
        // These three stats all follow from the single 60-minute ride seeded above.
        assertEquals("60分钟", text(a, R.id.tv_total_distance));
        assertEquals("2.4千克", text(a, R.id.tv_total_save));
        assertEquals("300.0大卡", text(a, R.id.tv_achieve));
        // One seeded coupon gives 1张.
        assertEquals("1张", text(a, R.id.tv_num_benifit));
        assertEquals(View.GONE, a.findViewById(R.id.tv_go_login).getVisibility());

        synchronized (server.Backend.state()) {
            // Changed only in the backend; the screen shows it after pause and resume reload the
            // user.
            server.Backend.state().users.get(phone).nickname = "骑手";
        }
        c.pause().resume();
        Harness.waitUntil(() -> text(a, R.id.tv_user_phone).equals("骑手"));

        // Pairs of row text and expected screen, the latter without its Activity suffix, which the
        // loop adds.
        String[] rows = {"我的钱包", "Purse", "我的优惠", "Coupon", "我的行程", "Trip", "活动中心", "Message", "邀请好友", "Share", "使用指南", "UserGuide"};
        for (int i = 0; i < rows.length; i += 2) {
            Harness.tap(a, rows[i]);
            assertEquals(rows[i + 1] + "Activity", Harness.started(a));
        }
        // Views that are not rows found by text are tapped by id instead, each paired with the
        // screen at the same index.
        int[] ids = {R.id.tv_point, R.id.iv_setting, R.id.iv_user_image};
        String[] screens = {"PointActivity", "SettingActivity", "PersonDetailActivity"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i], Harness.started(a));
        }
    }
}
