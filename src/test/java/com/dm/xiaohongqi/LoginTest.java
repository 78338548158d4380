/*
 * Covers the login flow and logout. Logged out, the main screen sends both unlock and reserve taps
 * to LoginActivity. The login screen rejects bad numbers and a wrong code, and a correct code
 * stores the session in the USER preferences. Logout goes through PersonalActivity and
 * SettingActivity and clears the session. It is refused while open_appoint marks a reservation or
 * a ride. Each screen after main is built from the intent the previous one started, because
 * Robolectric records a started activity without launching it.
 */
package com.dm.xiaohongqi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.MainActivity;
import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.ui.mine.PersonalActivity;
import com.dm.xiaohongqi.ui.mine.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The preferences file where the app keeps its session, read here for iphone, isHaveDeposit
     * and userId and written for open_appoint.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    @Test
    public void logInFromTheMainScreenAndLogOutInSettings() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        // The controller is kept so MainActivity can later be paused and resumed to make it
        // re-read the login state.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        TextView appoint = main.findViewById(R.id.tv_appoint_bike);
        assertEquals("立即登录即可用车", appoint.getText().toString());
        main.findViewById(R.id.tv_open).performClick();
        // Unlocking while logged out first shows a dialog; its OK button is what leads to
        // LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals("LoginActivity", Harness.started(main));
        appoint.performClick();
        assertEquals("LoginActivity", Harness.started(main));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone), code = login.findViewById(R.id.et_code);
        // An empty number and a seven-digit one are both rejected with the same toast.
        for (String bad : new String[]{"", "1391234"}) {
            phone.setText(bad);
            login.findViewById(R.id.tv_get_code).performClick();
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        String number = Harness.newPhone();
        phone.setText(number);
        login.findViewById(R.id.tv_get_code).performClick();
        // A code appearing in the server log for this number shows the SMS request went through.
        Harness.waitUntil(() -> Harness.smsCode(number) != null);
        // A code that cannot match, to get the wrong-code toast before the real one is entered.
        code.setText("12345");
        login.findViewById(R.id.tv_submit).performClick();
        Harness.waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(Harness.smsCode(number));
        login.findViewById(R.id.tv_submit).performClick();
        Harness.waitUntil(login::isFinishing);
        assertEquals(number, user().getString("iphone", ""));
        // A new user has no deposit, stored as the string "0".
        assertEquals("0", user().getString("isHaveDeposit", ""));
        // Only after pause and resume does the main screen switch its prompt to 预约用车.
        c.pause().resume();
        assertEquals("预约用车", appoint.getText().toString());

        main.findViewById(R.id.left_title_back).performClick();
        PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        p.findViewById(R.id.iv_setting).performClick();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        Harness.tap(s, "退出登录");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗？", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(R.id.dialog_ok).performClick();
        // Gives the logout's queued work 100 ms of real time on the main looper before the session
        // is checked.
        Harness.pump(100);
        assertEquals("", user().getString("userId", ""));
        assertEquals("MainActivity", Harness.started(s));
        // Logging out starts MainActivity afresh and finishes the old main screen along with the
        // personal and settings screens.
        assertTrue(main.isFinishing() && s.isFinishing() && p.isFinishing());
    }

    @Test
    public void logOutIsRefusedWhileReservedOrRiding() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Harness.login(Harness.newPhone());
        // open_appoint "1" stands for a reservation and "2" for a ride, each with its own refusal
        // toast.
        for (String[] c : new String[][]{{"1", "预约中不允许退出！"}, {"2", "骑行中不允许退出！"}}) {
            user().edit().putString("open_appoint", c[0]).commit();
            Harness.tap(Robolectric.buildActivity(SettingActivity.class).setup().get(), "退出登录");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok)); // only the login's spinner
    }
}
