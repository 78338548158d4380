/*
 * Drives the coupon screen against the in-process backend for a freshly logged-in user. It seeds
 * ten coupons, waits for the list to show them, and pulls up to reach the end. It then checks how
 * redeem codes are handled: empty input, an unknown code, and a padded valid code that adds a
 * price-2 coupon at the top. Last, it checks the usage-guide link. Harness.device must run first
 * because it starts the backend; login then creates the user whose id the seeded coupons carry.
 */
package com.dm.xiaohongqi;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.ui.mine.CouponActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    @Test
    public void pageTheListAndRedeemCodes() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        State s = Backend.state();
        // Coupons are added while holding the state's lock, the same lock every test here takes
        // before touching backend state.
        synchronized (s) {
            for (int i = 0; i < 10; i++) {
                State.Coupon c = new State.Coupon();
                c.id = s.nextId();
                c.userId = s.users.get(phone).id;
                c.price = "5元";
                // i % 9 + 1 keeps the day a single digit 1..9, so i=8 gives 2030-01-09 and i=9
                // wraps to 2030-01-01.
                c.endTime = "2030-01-0" + (i % 9 + 1);
                s.coupons.add(c);
            }
        }
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.lv_coupon);
        ListView list = ptr.getRefreshableView();
        // All ten seeded coupons fit on the first page, so the pull-up that follows finds nothing
        // more and toasts 没有更多了.
        Harness.waitUntil(() -> list.getCount() == 10);
        assertTrue(list.isFocusable());   // told of its rows after they came in (told while empty, a list takes no focus)
        Harness.pullUp(ptr);
        Harness.waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        View exchange = a.findViewById(R.id.tv_exchange);
        EditText code = a.findViewById(R.id.et_exchange_code);
        // Two clicks on an empty field must both end in the same prompt, so the empty check runs
        // before any request each time.
        exchange.performClick();
        exchange.performClick();
        assertEquals("请先输入兑换码", ShadowToast.getTextOfLatestToast());
        code.setText("NOSUCHCODE");
        exchange.performClick();
        Harness.waitUntil(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        exchange.performClick();
        // The code is padded with blanks and must still redeem, so surrounding spaces are not part
        // of the match.
        code.setText(" HONGQI2017 ");
        exchange.performClick();
        // Success also clears the input field, which is why the wait checks its length.
        Harness.waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()) && code.length() == 0);
        Harness.waitUntil(() -> Harness.texts(list.getAdapter().getView(0, null, list)).contains("price: 2\n"));
        String row = Harness.texts(list.getAdapter().getView(0, null, list));
        // Harness.texts labels views with an id by their entry name and the others by class name;
        // the expiry date is shown with dots.
        assertTrue(row, row.matches("TextView: ￥\ntv_coupon_price: 2\nTextView: 骑行优惠券\ntv_time: 有效期至\\d{4}\\.\\d\\d\\.\\d\\d\n"));
        Harness.pullUp(ptr);   // the redeemed coupon made 11: the reloaded list pages on from its first page
        // Ten seeded coupons plus the redeemed one.
        Harness.waitUntil(() -> list.getCount() == 11);

        a.findViewById(R.id.right_title_text).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("使用说明", page.getStringExtra("title"));
        assertEquals("http://ride.example/Admin/Guide/content/id/17", page.getStringExtra("url"));
    }
}
