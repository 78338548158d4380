/*
 * Tests the real-name form. The identify button enables once both fields have text, and a
 * malformed ID number is refused with a toast. A valid number is sent and stored both on the
 * server and in the USER preferences. A busy server ends the request with a message, on this form
 * and on the login screen's SMS request. isPersionIdNO is also checked directly on length, birth
 * date, check character and the place of X.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.ui.login.RealNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    @Test
    public void verifiesWithAValidIdNumber() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        EditText name = a.findViewById(R.id.et_real_name), id = a.findViewById(R.id.et_identity_code);
        name.setText("张三");
        // A name alone leaves the button disabled; it enables once the ID field has text too.
        assertFalse(a.findViewById(R.id.tv_identification).isEnabled());
        id.setText("440304199001011234");
        assertTrue(a.findViewById(R.id.tv_identification).isEnabled());
        a.findViewById(R.id.tv_identification).performClick();
        // This number differs from one the last test accepts only in its final character, so the
        // local check refuses it with a toast.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        id.setText("11010519491231002X");
        a.findViewById(R.id.tv_identification).performClick();
        // Finishing marks success; the flag and the stored identity are then read on both sides.
        Harness.waitUntil(a::isFinishing);
        assertEquals("1", a.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("isRealName", ""));
        assertEquals("11010519491231002X", server.Backend.state().users.get(phone).identity);
    }

    @Test
    public void aBusyServerEndsTheRequestWithAMessage() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Harness.login(Harness.newPhone());
        RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) a.findViewById(R.id.et_identity_code)).setText("11010519491231002X");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(Harness.newPhone());
        // busy is a plain field on the shared server state; finally clears it so later tests get
        // normal answers.
        server.Backend.state().busy = true;
        try {
            // the time preflight fails: OKHttpCommon (real name) and OKHttpCommons (SMS code) end with a message
            for (Activity screen : new Activity[]{a, login}) {
                // Resetting first keeps the wait from passing on the toast the previous screen
                // left.
                ShadowToast.reset();
                screen.findViewById(screen == a ? R.id.tv_identification : R.id.tv_get_code).performClick();
                Harness.waitUntil(() -> "系统繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
                // The progress dialog must be dismissed once the error arrives.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            server.Backend.state().busy = false;
        }
        // The failed request leaves the form open for another try.
        assertFalse(a.isFinishing());
    }

    @Test
    public void idNumberNeedsDigitsABirthDateAndTheCheckCharacter() {
        RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // The accepted numbers include a lowercase x check character and a leap-day birth date;
        // each rejected one breaks the single rule named beside it.
        assertTrue(a.isPersionIdNO("440304199001011233"));
        assertTrue(a.isPersionIdNO("11010519491231002x"));
        assertTrue(a.isPersionIdNO("110105200002291235"));     // 29 Feb of a leap year
        assertFalse(a.isPersionIdNO("440304199001011234"));    // wrong check digit
        assertFalse(a.isPersionIdNO("110105190002291239"));    // 1900 had no 29 Feb
        assertFalse(a.isPersionIdNO("44030419900101123"));     // 17 characters
        assertFalse(a.isPersionIdNO("4403041990010112X3"));    // X only as the last character
    }
}
