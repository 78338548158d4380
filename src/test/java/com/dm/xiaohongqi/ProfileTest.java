/*
 * Covers the profile screen: the masked phone display, nickname edits through a dialog, and an
 * avatar that is picked, shrunk and uploaded to the in-process server. It also covers the
 * real-name row, which opens the deposit screen until the USER preferences record a deposit. A
 * second test makes the deposit request fail and restores the server field in finally, since the
 * server keeps its state for the whole run. text() reads a view's text, and nickname() fills and
 * confirms the nickname dialog.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.mine.PersonDetailActivity;
import com.dm.xiaohongqi.ui.mine.RechargeDepositActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void nickname(PersonDetailActivity a, String name) {
        Harness.tap(a, "昵称");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_message)).setText(name);
        d.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void profileNicknameAvatarAndRealName() throws Exception {
        Application app = Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        State.User u = server.Backend.state().users.get(phone);
        ActivityController<PersonDetailActivity> c = Robolectric.buildActivity(PersonDetailActivity.class).setup();
        PersonDetailActivity a = c.get();
        Harness.waitUntil(() -> text(a, R.id.tv_phone).length() > 0);
        // For an 11-digit number the first three and last four digits stay, so 12345678901 is
        // shown as 123****8901.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        assertEquals(masked, text(a, R.id.tv_phone));
        // With no nickname set, the name field shows the masked phone as well.
        assertEquals(masked, text(a, R.id.ed_name));
        assertEquals("未认证", text(a, R.id.tv_is_real));
        ImageView head = a.findViewById(R.id.iv_head);
        Harness.waitUntil(() -> head.getDrawable() != null);   // no avatar yet: the default icon
        // The default drawable is kept to tell it apart from the uploaded photo later.
        Object icon = head.getDrawable();

        nickname(a, "骑手");
        Harness.waitUntil(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("骑手", u.nickname);
        // Submitting the unchanged name yields the no-change toast at once, with no wait, unlike
        // the first edit, which waits for the server.
        nickname(a, "骑手");
        assertEquals("您未做任何修改", ShadowToast.getTextOfLatestToast());

        File photo = new File(app.getFilesDir(), "photo.jpg");
        // A 1600x1200 JPEG is written, so an upload smaller than the file shows the app shrank or
        // recompressed it.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Harness.tap(a, "头像");
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker's result is delivered by hand, carrying the one photo under the extra the
        // image picker uses for its chosen items.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        Harness.waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(u.icon.startsWith("http://app.bikeshare.example/Public/upload/"));
        // The server keys uploads by path, so the host is stripped from the stored icon URL to
        // find the bytes.
        byte[] sent = server.Backend.state().uploads.get(u.icon.substring("http://app.bikeshare.example".length()));
        assertNotNull(sent);
        assertTrue(sent.length > 0 && sent.length < photo.length());
        assertEquals(u.icon, a.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("icon", ""));
        Harness.waitUntil(() -> head.getDrawable() != null && head.getDrawable() != icon);   // the photo replaced it

        Harness.waitUntil(() -> {   // 1029's amount arrives on its own; tap until the screen has it
            // Each pass consumes the started intent, so a tap made before the reply is simply
            // retried until the deposit extra is present.
            Harness.tap(a, "实名认证");
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(RechargeDepositActivity.class.getName(), next.getComponent().getClassName());
            return next.getStringExtra("deposit") != null;
        });
        // Once a deposit is recorded locally and onResume runs again, the same row leads to the
        // real-name form.
        a.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("isHaveDeposit", "1").commit();
        c.pause().resume();
        Harness.tap(a, "实名认证");
        assertEquals("RealNameActivity", Harness.started(a));
    }

    @Test
    public void depositRequestFails() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Harness.login(Harness.newPhone());
        State s = server.Backend.state();
        // The original value is kept so finally can put it back for the tests that share the
        // server after this one.
        String deposit = s.deposit;
        synchronized (s) {
            s.deposit = null;   // 1029 answers an error without resData
        }
        try {
            PersonDetailActivity a = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
            Harness.waitUntil(() -> text(a, R.id.tv_phone).length() > 0);
            // The wait lets the error reply be handled before the tap, which must still open the
            // deposit screen.
            Harness.pump(500);   // the 1029 reply arrives too
            Harness.tap(a, "实名认证");
            assertEquals("RechargeDepositActivity", Harness.started(a));
        } finally {
            synchronized (s) {
                s.deposit = deposit;
            }
        }
    }
}
