/*
 * Exercises the wallet against the shared test backend: deposit payment and refund, balance
 * recharge, the tips link and the paged transaction list. Each test logs in a fresh phone, opens
 * PurseActivity through the personal centre, and builds every following activity by hand from the
 * intent the previous one started. The payments tried here end unpaid, so the tests check the
 * toast and the order the backend recorded rather than a balance change. Backend state is changed
 * only inside blocks synchronized on Backend.state().
 */
package com.dm.xiaohongqi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.bean.PursesLable;
import com.dm.xiaohongqi.ui.mine.BackSuccessActivity;
import com.dm.xiaohongqi.ui.mine.PersonalActivity;
import com.dm.xiaohongqi.ui.mine.PurseActivity;
import com.dm.xiaohongqi.ui.mine.PurseDetailActivity;
import com.dm.xiaohongqi.ui.mine.RechargeDepositActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Reads the backend's user record for a phone without locking; writers wrap their changes in a
     * synchronized block on the state.
     */
    private static State.User user(String phone) {
        return server.Backend.state().users.get(phone);
    }

    /** Opens the wallet from the personal centre and waits for Index 1005. */
    private static PurseActivity wallet() {
        PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Harness.tap(p, "我的钱包");
        // The wallet is built from the intent the personal centre started, so it gets whatever
        // extras that tap put there.
        PurseActivity w = Robolectric.buildActivity(PurseActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        Harness.waitUntil(() -> text(w, R.id.tv_recharge).length() > 0);
        return w;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The newest pay order the backend stored; this assumes at least one order exists.
     */
    private static State.PayOrder lastOrder() {
        return server.Backend.state().payOrders.get(server.Backend.state().payOrders.size() - 1);
    }

    @Test
    public void depositPaymentIsUnpaidAndRefundIsRefusedWhileRidingElseDone() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        PurseActivity w = wallet();
        assertEquals("充值押金", text(w, R.id.tv_recharge));
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] pay = new Intent[1];
        Harness.waitUntil(() -> {   // 1029's amount arrives on its own; tap until the screen has it
            w.findViewById(R.id.tv_recharge).performClick();
            pay[0] = shadowOf(w).getNextStartedActivity();
            // A tap before the deposit amount has arrived starts an intent without the deposit
            // extra, so the loop taps again.
            return pay[0].getStringExtra("deposit") != null;
        });
        RechargeDepositActivity r = Robolectric.buildActivity(RechargeDepositActivity.class, pay[0]).setup().get();
        assertEquals("￥199.00", text(r, R.id.tv_deposit));
        r.findViewById(R.id.tv_now_pay).performClick();
        Harness.waitUntil(() -> "支付失败...".equals(ShadowToast.getTextOfLatestToast()));
        // The first attempt records pay type 1 for 199.00, yet the payment fails.
        assertEquals("1 199.00", lastOrder().payType + " " + lastOrder().amount);
        r.findViewById(R.id.rl_wechat).performClick();
        r.findViewById(R.id.tv_now_pay).performClick();
        Harness.waitUntil(() -> "您还没有安装微信，请安装新版微信".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed attempt changes the user's deposit status from "3".
        assertEquals("3", user(phone).depositStatus);

        synchronized (server.Backend.state()) {
            // Status "2" makes the wallet offer a refund, as long as open_appoint is "0".
            user(phone).depositStatus = "2";
        }
        SharedPreferences prefs = w.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Values "1" and "2" of open_appoint each block the refund with their own toast; a fresh
        // wallet is opened each time so the preference is read anew.
        for (String[] c : new String[][]{{"1", "预约中不允许退还押金！"}, {"2", "骑行中不允许退还押金！"}}) {
            prefs.edit().putString("open_appoint", c[0]).commit();
            wallet().findViewById(R.id.tv_recharge).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        prefs.edit().putString("open_appoint", "0").commit();
        PurseActivity w2 = wallet();
        assertEquals("押金退款", text(w2, R.id.tv_recharge));
        w2.findViewById(R.id.tv_recharge).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定退还押金吗?", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(R.id.dialog_ok).performClick();
        // The refund answer comes back asynchronously; wait until the wallet starts the next
        // screen.
        Harness.waitUntil(() -> shadowOf(w2).peekNextStartedActivity() != null);
        BackSuccessActivity b = Robolectric.buildActivity(BackSuccessActivity.class, shadowOf(w2).getNextStartedActivity()).setup().get();
        assertEquals("￥199.00", text(b, R.id.tv_deposit));
        b.findViewById(R.id.tv_ok).performClick();
        // Confirming clears the local isHaveDeposit flag to "0" and leaves the backend status at
        // "1".
        assertEquals("0", prefs.getString("isHaveDeposit", ""));
        assertEquals("1", user(phone).depositStatus);

        synchronized (server.Backend.state()) {   // signed in on another phone: Index 1005 fails, no deposit status
            user(phone).verify = "";
        }
        PurseActivity w3 = Robolectric.buildActivity(PurseActivity.class).setup().get();
        Harness.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        w3.findViewById(R.id.tv_recharge).performClick();
        // With no deposit status loaded, the tap leaves the button enabled.
        assertTrue(w3.findViewById(R.id.tv_recharge).isEnabled());
    }

    @Test
    public void walletRechargeAndTransactions() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        synchronized (server.Backend.state()) {
            // Balance 12.50 and twelve transactions of 20.00: two more than the detail list's
            // first page of 10, so a pull-up must load the rest.
            user(phone).balance = new BigDecimal("12.50");
            for (int i = 0; i < 12; i++) {
                State.Transaction t = new State.Transaction();
                t.userId = user(phone).id;
                // The chained assignment sets id, type, payment and state all to "2".
                t.id = t.type = t.payment = t.state = "2";
                t.price = "20.00";
                server.Backend.state().transactions.add(t);
            }
        }
        PurseActivity w = wallet();
        assertEquals("12.50", text(w, R.id.tv_balance));
        assertEquals("押金199.00元", text(w, R.id.tv_deposit));
        GridView labels = w.findViewById(R.id.gv_labels);
        assertTrue(((PursesLable) labels.getAdapter().getItem(0)).is_selected());
        // The second label's text is styled: its first colour span must end exactly where the
        // first line, before "\n", ends.
        Spanned label = (Spanned) ((TextView) labels.getChildAt(1).findViewById(R.id.tv_purse_lable)).getText();
        ForegroundColorSpan black = label.getSpans(0, label.length(), ForegroundColorSpan.class)[0];
        assertEquals(label.toString().split("\n")[0], label.subSequence(0, label.getSpanEnd(black)).toString());
        // Selecting item 1 must move the selection off item 0, so only one label is selected.
        labels.performItemClick(labels.getChildAt(1), 1, 1);
        assertTrue(((PursesLable) labels.getAdapter().getItem(1)).is_selected());
        assertTrue(!((PursesLable) labels.getAdapter().getItem(0)).is_selected());
        w.findViewById(R.id.tv_now_pay).performClick();
        Harness.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order records pay type 2 and the id of the second recharge option, matching the
        // selected label; the balance stays 12.50 because payment failed.
        assertEquals("2 " + server.Backend.state().recharges.get(1).id, lastOrder().payType + " " + lastOrder().recharge);
        assertEquals("12.50", user(phone).balance.toPlainString());

        TextView ts = w.findViewById(R.id.tv_ts);
        ((Spanned) ts.getText()).getSpans(0, ts.length(), ClickableSpan.class)[0].onClick(ts);
        assertEquals("http://app.cyclehub.example/Admin/Guide/content/id/6", shadowOf(w).getNextStartedActivity().getStringExtra("url"));

        w.findViewById(R.id.right_title_text).performClick();
        PurseDetailActivity d = Robolectric.buildActivity(PurseDetailActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        PullToRefreshListView ptr = d.findViewById(R.id.lv_detail);
        ListView list = ptr.getRefreshableView();
        // The first page shows 10 rows; pulling up loads the other 2 for a total of 12.
        Harness.waitUntil(() -> list.getAdapter().getCount() == 10);
        Harness.pullUp(ptr);
        Harness.waitUntil(() -> list.getAdapter().getCount() == 12);
        assertTrue(Harness.texts(list).contains("充值余额"));
    }
}
