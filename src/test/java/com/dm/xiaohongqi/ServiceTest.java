/*
 * Robolectric tests for the customer-service dialog, the guide and settings web pages, inviting
 * friends and leaving the app by pressing back twice. A tap that opens another screen is followed
 * by dialogOk or page, which read the next started activity's intent. Robolectric's
 * getNextStartedActivity removes each intent it returns, so each helper call must come right after
 * the tap that started the screen it checks. page rebuilds that intent as a real WebsActivity and
 * reads its title and the URL its WebView loaded.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.ui.main.ProblemActivity;
import com.dm.xiaohongqi.ui.mine.SettingActivity;
import com.dm.xiaohongqi.ui.mine.ShareActivity;
import com.dm.xiaohongqi.ui.mine.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service and guide, settings pages, invite friends, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    @Test
    public void customerServiceLeadsToFeedbackOrGuidePagesWhenLoggedIn() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        // Launched before any login, so the dialog's ok button must lead to LoginActivity.
        Activity out = Harness.launch();
        out.findViewById(R.id.iv_custom_service).performClick();
        assertEquals(LoginActivity.class.getName(), dialogOk(out).getComponent().getClassName());

        Harness.login(Harness.newPhone());
        Activity main = Harness.launch();
        main.findViewById(R.id.iv_custom_service).performClick();
        assertEquals(ProblemActivity.class.getName(), dialogOk(main).getComponent().getClassName());
        // After login the same dialog is shown again; this time its cancel button opens the guide
        // instead.
        main.findViewById(R.id.iv_custom_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        Activity guide = Robolectric.buildActivity(UserGuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView topics = guide.findViewById(R.id.lv_guide);
        String[] titles = {"停车点", "预约与计费", "开锁帮助", "如何关锁?", "客户服务"};
        // Topics are clicked in list order and page ids rise by one from 8: topic 0 opens id 8,
        // topic 4 opens id 12.
        for (int i = 0; i < 5; i++) {
            // The row view comes from the adapter, because performItemClick needs one and no
            // layout pass has run.
            topics.performItemClick(topics.getAdapter().getView(i, null, topics), i, i);
            page(guide, titles[i], "http://app.bikeshare.example/Admin/Guide/content/id/" + (8 + i));
        }
    }

    @Test
    public void settingsPages() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair holds a row's visible label, which Harness.tap finds it by, and the URL path
        // after the host that row must load.
        String[][] pages = {{"用户协议", "Admin/Guide/content/id/14"}, {"押金说明", "Admin/Guide/content/id/5"},
                {"充值协议", "Admin/Guide/content/id/6"}, {"关于我们", "index.php/Admin/Api/about"}};
        for (String[] p : pages) {
            Harness.tap(a, p[0]);
            page(a, p[0], "http://app.bikeshare.example/" + p[1]);
        }
    }

    @Test
    public void inviteFriends() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        Activity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The invite code shown is the login phone number itself.
        assertEquals("你的邀请码:" + phone, ((TextView) a.findViewById(R.id.tv_code)).getText().toString());
        a.findViewById(R.id.tv_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share link must end with the user id this screen reads from the "USER" preferences,
        // or "" if none is stored.
        String userId = a.getSharedPreferences("USER", 0).getString("userId", "");
        assertTrue(shadowOf(share).getMessage().toString().endsWith("/index.php/Admin/Api/share?uid=" + userId));
        // Confirming the share dialog must end in a success toast, which may appear only after
        // more work runs, so it is waited for.
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.right_title_text).performClick();
        page(a, "邀请好友详细规则", "http://app.bikeshare.example/Admin/Guide/content/id/16");
    }

    @Test
    public void secondBackPressWithinTwoSecondsLeaves() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Activity main = Harness.launch();
        // Three seconds pass before the first press, moving the fake clock well past its start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));   // the fake clock starts near 0
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 1500 ms is under the two-second window, so this second press must finish main.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Taps the shown BaseDialog's ok button; the screen it starts. */
    private static Intent dialogOk(Activity a) {
        // Taps the ok button of whatever dialog Robolectric saw open last.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The screen a started: WebsActivity showing this title and loading this url. */
    private static void page(Activity a, String title, String url) {
        // Fails if a started no screen, since the intent would then be null.
        WebsActivity w = Robolectric.buildActivity(WebsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(title, ((TextView) w.findViewById(R.id.normal_title_text)).getText().toString());
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
