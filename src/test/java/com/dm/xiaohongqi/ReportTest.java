/*
 * Tests the three report screens: problem feedback for a typed or scanned bike number, fault
 * repair opened from the trip-end screen, and the in-ride report that ends the ride and logs the
 * user out. Each test fills its form, submits, and reads the last report the in-process server
 * stored through sent(). labels() toggles grid items, and photo() runs the image picker and upload
 * and returns the uploaded URL. field() reads a private CaptureActivity field to reach the
 * scanner's camera.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.xiaohongqi.method.zxings.activity.CaptureActivity;
import com.dm.xiaohongqi.ui.MainActivity;
import com.dm.xiaohongqi.ui.main.FaultRepairActivity;
import com.dm.xiaohongqi.ui.main.FeedBackSuccessActivity;
import com.dm.xiaohongqi.ui.main.NoStopCharging;
import com.dm.xiaohongqi.ui.main.ProblemActivity;
import com.dm.xiaohongqi.ui.main.TripEndActivity;
import com.dm.xiaohongqi.ui.mine.MobikeOpenActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

import server.Backend;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void problemFeedbackNeedsANumberAndALabel() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Harness.login(Harness.newPhone());
        ProblemActivity a = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        View submit = a.findViewById(R.id.tv_submit);
        TextView number = a.findViewById(R.id.tv_equip);
        // Labels toggle, so tapping 4, 5, 4 leaves only 5 selected; submit stays disabled because
        // no bike number is set yet.
        labels(a, 4, 5, 4);
        assertFalse(submit.isEnabled());
        String[] camera = {android.Manifest.permission.CAMERA};
        // With the permission denied, the tap asks for it instead of opening the scanner. The
        // result passed next carries 0, the value of PackageManager.PERMISSION_GRANTED.
        shadowOf(a.getApplication()).denyPermissions(camera);
        a.findViewById(R.id.ll_equip).performClick();   // the camera prompt, where the user allows it
        shadowOf(a.getApplication()).grantPermissions(camera);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, camera, new int[]{0});
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        capture.findViewById(R.id.tv_manual).performClick();
        MobikeOpenActivity typed = Robolectric.buildActivity(MobikeOpenActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        ((EditText) typed.findViewById(R.id.et_mobilke_num)).setText("100012");
        typed.findViewById(R.id.tv_ok).performClick();
        // The typed number reaches the problem screen without a result being delivered here, shown
        // above the re-scan prompt on a second line.
        assertEquals("100012\n重新扫描", number.getText().toString());
        assertTrue(submit.isEnabled());
        // Tapping 5 again deselects it, leaving no label, which disables submit even though a
        // number is set.
        labels(a, 5);
        assertFalse(submit.isEnabled());
        // Positions 2 and 0 are sent as type 1,3 below: each position plus one, in ascending
        // order.
        labels(a, 2, 0);

        a.findViewById(R.id.ll_equip).performClick();
        capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        // The scanner's private camera is read by reflection to learn its preview size and to
        // drive its preview callback.
        Camera lens = (Camera) field(capture, "camera");
        Camera.Size size = lens.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode("100003", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 stores a full-size luma plane followed by interleaved chroma at half size,
        // width*height*3/2 bytes in all. Chroma set to 128 is neutral grey, and luma is 0 for dark
        // QR modules and 255 for light ones.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        }
        shadowOf(lens).invokePreviewCallback(nv21);
        // Activities built separately are not linked, so the scanner's result intent is delivered
        // to the problem screen explicitly.
        shadowOf(a).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("100003\n重新扫描", number.getText().toString());
        String photo = photo(a, R.id.iv_add_tp);
        ((EditText) a.findViewById(R.id.et_reason)).setText("车座松了");
        submit.performClick();
        Harness.waitUntil(a::isFinishing);
        assertEquals(FeedBackSuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The fields are joined with | in the order named: the labels arrive as 1,3 and img as the
        // URL photo() found.
        assertEquals("100003|1,3|车座松了|" + photo, sent("Index 1017", "equip", "type", "reason", "img"));
    }

    @Test
    public void faultRepairFromTheTripEndScreen() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Harness.login(Harness.newPhone());
        // The trip-end screen receives the bike number through the equip extra, and the repair
        // form opened from it shows that number.
        TripEndActivity end = Robolectric.buildActivity(TripEndActivity.class, new Intent().putExtra("equip", "100005")).setup().get();
        end.findViewById(R.id.right_title_text).performClick();
        FaultRepairActivity a = Robolectric.buildActivity(FaultRepairActivity.class, shadowOf(end).getNextStartedActivity()).setup().get();
        assertEquals("单车编号:100005", ((TextView) a.findViewById(R.id.tv_equip)).getText().toString());
        assertFalse(a.findViewById(R.id.tv_submit).isEnabled());
        // Positions 7 and 1 are sent as 2,8 below, each position plus one, ascending.
        labels(a, 7, 1);
        ((EditText) a.findViewById(R.id.et_reason)).setText("踏板掉了");
        String photo = photo(a, R.id.iv_add_tp);
        a.findViewById(R.id.tv_submit).performClick();
        Harness.waitUntil(a::isFinishing);
        assertEquals("100005|2,8|踏板掉了|" + photo, sent("Index 1018", "equip", "type", "reason", "img"));
    }

    @Test
    public void inRideReportEndsTheRideAndLogsOut() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        State s = Backend.state();
        State.Ride ride = new State.Ride();
        synchronized (s) {
            ride.id = s.nextId();
            ride.userId = s.users.get(phone).id;
            ride.bike = "100006";
            ride.start = Backend.now();
            // A ride with no end is what the main screen restores as in progress; the test seeds
            // it directly instead of unlocking a bike.
            s.rides.put(ride.id, ride);
        }
        Activity main = Harness.launch();
        // The in-ride report button appears once the main screen has restored the ride.
        Harness.waitUntil(() -> main.findViewById(R.id.tv_no_stop).isShown());
        main.findViewById(R.id.tv_no_stop).performClick();
        NoStopCharging a = Robolectric.buildActivity(NoStopCharging.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View submit = a.findViewById(R.id.tv_submit);
        // Submit waits for the address text; no label or photo is needed on this form.
        assertFalse(submit.isEnabled());
        ((EditText) a.findViewById(R.id.et_bike_address)).setText("福田区福华路路口");
        submit.performClick();
        Harness.waitUntil(a::isFinishing);
        assertEquals("报修成功", ShadowToast.getTextOfLatestToast());
        // Submitting also closes the map screen, starts MainActivity again and clears userId from
        // the preferences.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", a.getSharedPreferences("USER", 0).getString("userId", ""));
        // CId is the ride id and EId the bike. img is empty because no photo was picked, and
        // optString gives an empty string for a missing key, hence the trailing |.
        assertEquals(ride.id + "|100006|福田区福华路路口|", sent("Open 1010", "CId", "EId", "site", "img"));
    }

    /** Taps the labels at these positions of the label grid. */
    private static void labels(Activity a, int... positions) {
        AdapterView<?> grid = a.findViewById(R.id.gv_problem_labels);
        for (int p : positions) {
            // performItemClick with the adapter's view fires the grid's item listener as a tap
            // would; the position doubles as the item id.
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        }
    }

    /** Picks a photo through the picker the button opens; returns the URL the upload got. */
    private static String photo(Activity a, int button) throws Exception {
        File file = new File(a.getFilesDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        a.findViewById(button).performClick();
        // The keys are copied before the picker result is delivered, so the new upload is the one
        // key added afterwards.
        Set<String> before = new HashSet<>(Backend.state().uploads.keySet());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(item))));
        // The latest dialog is the spinner shown during the upload; once it hides, the upload has
        // been stored.
        Dialog spinner = ShadowDialog.getLatestDialog();
        Harness.waitUntil(() -> !spinner.isShowing());
        synchronized (Backend.state()) {
            Set<String> added = new HashSet<>(Backend.state().uploads.keySet());
            added.removeAll(before);
            // The server keys uploads by path, so the host is prefixed to form the URL the report
            // should carry.
            return "http://app.bikeshare.example" + added.iterator().next();
        }
    }

    /** These fields of the last report the server got, which must be of this kind, joined by "|". */
    private static String sent(String kind, String... keys) {
        synchronized (Backend.state()) {
            // The last report is taken as the one just submitted; the kind check fails if a
            // different report arrived after it.
            State.Report r = Backend.state().reports.get(Backend.state().reports.size() - 1);
            assertEquals(kind, r.kind);
            StringJoiner j = new StringJoiner("|");
            // optString returns an empty string for an absent key, so a missing field still keeps
            // its slot between separators.
            for (String k : keys) j.add(r.json.optString(k));
            return j.toString();
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks the field up on CaptureActivity itself, so only fields declared in that class are
        // reached.
        Field f = CaptureActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
