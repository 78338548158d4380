/*
 * Robolectric tests of changing the account's phone number. The first walks from the profile
 * screen through the current-number screen to the update screen, requests an SMS code and submits
 * it. It then checks the new number in the USER preferences and in the in-process server's user
 * record. The second drives the current-number screen through a table of preference states to see
 * which toast or dialog blocks the change. Server fields are written only inside a block
 * synchronized on Backend.state().
 */
package com.dm.xiaohongqi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.mine.PersonDetailActivity;
import com.dm.xiaohongqi.ui.mine.PhoneActivity;
import com.dm.xiaohongqi.ui.mine.UpdatePhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * The USER preferences of the test application, the store the screens keep login and account
     * flags in; it is fetched on each call, so values the app wrote are read back.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    @Test
    public void changesThePhoneNumber() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        State.User u = server.Backend.state().users.get(phone);
        // The user record belongs to the shared server state, so it is changed under that state's
        // lock. isReal and name are what the update screen's real-name label is checked against
        // below.
        synchronized (server.Backend.state()) {
            u.isReal = "1";
            u.name = "张三";
        }
        // The local flag mirrors the server's isReal for this account.
        user().edit().putString("isRealName", "1").commit();
        PersonDetailActivity d = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        // The profile loads asynchronously; a non-empty phone field means its reply has been
        // applied before the row is tapped.
        Harness.waitUntil(() -> ((TextView) d.findViewById(R.id.tv_phone)).length() > 0);
        Harness.tap(d, "手机号");
        // getNextStartedActivity consumes the intent the tap recorded, and building from it passes
        // along the extras the profile screen set.
        PhoneActivity p = Robolectric.buildActivity(PhoneActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals("您当前的手机号为 " + phone, ((TextView) p.findViewById(R.id.tv_curt_phone)).getText().toString());
        p.findViewById(R.id.tv_update_phone).performClick();
        // peek leaves the intent queued so the next line can still take it.
        assertEquals(UpdatePhoneActivity.class.getName(), shadowOf(p).peekNextStartedActivity().getComponent().getClassName());
        UpdatePhoneActivity up = Robolectric.buildActivity(UpdatePhoneActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertEquals("实名认证用户: 张三", ((TextView) up.findViewById(R.id.tv_name)).getText().toString());

        String number = Harness.newPhone();
        ((EditText) up.findViewById(R.id.et_phone)).setText(number);
        // The code reaches the harness's SMS record asynchronously, so the test waits for it
        // before typing it in.
        up.findViewById(R.id.tv_get_code).performClick();
        Harness.waitUntil(() -> Harness.smsCode(number) != null);
        ((EditText) up.findViewById(R.id.et_code)).setText(Harness.smsCode(number));
        up.findViewById(R.id.tv_submit).performClick();
        // Submitting finishes the update screen and, as the next assertion shows, the
        // current-number screen under it too.
        Harness.waitUntil(up::isFinishing);
        assertTrue(p.isFinishing());
        assertEquals(number, user().getString("iphone", ""));
        assertEquals(number, u.phone);
    }

    @Test
    public void phoneChangeIsGatedByRideDepositAndRealName() {
        ActivityController<PhoneActivity> c = Robolectric.buildActivity(PhoneActivity.class).setup();
        // Each row is open_appoint, isHaveDeposit and the expected toast. open_appoint 1 and 2
        // give the reservation and ride refusals. 0 with no deposit gives the message to register
        // with the new number. 0 with a deposit has no toast checked and opens the refund dialog
        // read after the loop.
        String[][] cases = {{"1", "1", "预约中不允许更换手机号！"}, {"2", "1", "骑行中不允许更换手机号！"},
                {"0", "0", "当前手机号无个人信息绑定所以无需更换,使用新手机号登录注册即可。"}, {"0", "1", null}};
        for (String[] k : cases) {
            user().edit().putString("open_appoint", k[0]).putString("isHaveDeposit", k[1]).putString("isRealName", "0").commit();
            // The same activity instance serves every row; pausing and resuming before each tap
            // runs onResume after the preferences were written.
            c.pause().resume().get().findViewById(R.id.tv_update_phone).performClick();
            if (k[2] != null) assertEquals(k[2], ShadowToast.getTextOfLatestToast());
        }
        // The dialog read here comes from the last row's tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更换手机号需先退押金您还未退押金,是否前去退押金？",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the dialog is expected to start PurseActivity.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("PurseActivity", Harness.started(c.get()));
    }
}
