/*
 * Drives the main map screen through the bike flow against the in-process server. It covers the
 * log-in and deposit gates, reserving a bike and restoring, cancelling or expiring the
 * reservation, and unlocking by QR code, by typed number and remotely. It also covers riding,
 * ending the ride when the lock reports, and decoding the lock's work-status frames. freeBikes
 * runs before and after each test to clear reservations, open rides and open locks in the shared
 * Backend.state(). ready() logs a new user in past the deposit and real-name gates, reserve() and
 * ride() seed backdated records, show() feeds a QR frame to a scanner, and field() reads private
 * fields.
 */
package com.dm.xiaohongqi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dm.xiaohongqi.method.android.view.QrCodeActivity;
import com.dm.xiaohongqi.ui.MainActivity;
import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.ui.login.RealNameActivity;
import com.dm.xiaohongqi.ui.main.FaultRepairActivity;
import com.dm.xiaohongqi.ui.main.NoStopCharging;
import com.dm.xiaohongqi.ui.main.TripEndActivity;
import com.dm.xiaohongqi.ui.mine.MobikeOpenActivity;
import com.dm.xiaohongqi.ui.mine.OpeningActivity;
import com.dm.xiaohongqi.ui.mine.PurseActivity;
import com.dm.xiaohongqi.ui.mine.RechargeDepositActivity;
import com.dm.xiaohongqi.ui.mine.TripDetailActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sunshine.blelibrary.config.Config;
import com.yanzhikai.pictureprogressbar.PictureProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import server.Backend;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J10: reserve, unlock (QR code, number, remote), ride and end, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

    /** The server keeps its state for the whole run: no bike stays reserved, ridden or unlocked between tests. */
    @Before
    @After
    public void freeBikes() {
        Backend.start();
        synchronized (Backend.state()) {
            Backend.state().reservations.clear();
            // Rides with end == 0 are the unfinished ones; finished rides are kept. Clearing them
            // with the reservations means no bike stays taken by an earlier test's user.
            Backend.state().rides.values().removeIf(r -> r.end == 0);
            for (State.Bike b : Backend.state().bikes.values()) b.lockOpen = false;
        }
    }

    @Test
    public void gatesBeforeLoginAndWhileTheDepositIsRefunded() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        MainActivity a = (MainActivity) Harness.launch();
        // Without a login, the reserve button leads to the login screen.
        a.findViewById(R.id.tv_appoint_bike).performClick();
        started(a, LoginActivity.class);
        String phone = Harness.login(Harness.newPhone());
        synchronized (Backend.state()) {
            // depositStatus 1 on the server is what produces the refund-in-progress toast below.
            Backend.state().users.get(phone).depositStatus = "1";
            // This extra screen is tapped while the lock is held; nothing is asserted on it, so
            // the test only needs the early tap to pass without error.
            Harness.launch().findViewById(R.id.tv_open).performClick(); // before the deposit status arrives
        }
        // map() waits until the status field is set, so this tap meets the refund status.
        MainActivity b = map();
        b.findViewById(R.id.tv_open).performClick();
        assertEquals("您的押金正在退还中,用车功能暂时无法使用", ShadowToast.getTextOfLatestToast());
        // null means the gate started no screen.
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void reserveRestoreAndCancel() throws Exception {
        // Given a bike, ready() selects its marker and passes the deposit and real-name gates on
        // the reserve button.
        ActivityController<MainActivity> c = ready("100003");
        MainActivity a = c.get();
        a.findViewById(R.id.tv_appoint_bike).performClick();
        Harness.waitUntil(() -> a.findViewById(R.id.ll_save).getVisibility() == View.VISIBLE);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("自行车编号:100003", text(a, R.id.tv_bike_num));
        // Once a bike is reserved, the map view's texts include the 终点 label.
        assertTrue(Harness.texts(a.findViewById(R.id.map)).contains("终点"));
        // The pattern admits a fresh countdown at or just under fifteen minutes, such as 14:59 or
        // 15:00.
        assertTime(a, "1[45]:[05]\\d");
        assertEquals("1", a.getSharedPreferences("USER", 0).getString("open_appoint", ""));
        // Destroying the screen drops its local countdown, so the next screen has to rebuild the
        // reservation from the server.
        c.pause().stop().destroy();

        MainActivity b = (MainActivity) Harness.launch();
        Harness.waitUntil(() -> b.findViewById(R.id.ll_save).getVisibility() == View.VISIBLE);
        assertEquals("自行车编号:100003", text(b, R.id.tv_bike_num));
        // Some seconds have passed by now, so the restored countdown reads 14:4x or 14:5x.
        assertTime(b, "14:[45]\\d");
        Harness.login(Harness.newPhone());
        // A different user's map must not show the reserved bike.
        assertFalse(Harness.texts(map().findViewById(R.id.map)).contains("100003"));

        b.findViewById(R.id.tv_cancel_appoint).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定取消预约吗?", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(R.id.dialog_ok).performClick();
        // ll_suspend going to GONE and open_appoint returning to 0 show the reservation ended.
        Harness.waitUntil(() -> b.findViewById(R.id.ll_suspend).getVisibility() == View.GONE);
        assertEquals("已取消预约", ShadowToast.getTextOfLatestToast());
        assertEquals("0", b.getSharedPreferences("USER", 0).getString("open_appoint", ""));
    }

    @Test
    public void reservationRestoredBeforeTheFirstFixEnds() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        reserve(Backend.state().users.get(phone).id, "100002", 0);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With no last known GPS location the map has no fix at launch; the reservation must still
        // be restored.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity a = (MainActivity) Harness.launch();
        Harness.waitUntil(() -> a.findViewById(R.id.ll_save).getVisibility() == View.VISIBLE);
        assertEquals("1", a.getSharedPreferences("USER", 0).getString("open_appoint", ""));
        a.findViewById(R.id.tv_cancel_appoint).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Harness.waitUntil(() -> a.findViewById(R.id.ll_suspend).getVisibility() == View.GONE);
        assertEquals("0", a.getSharedPreferences("USER", 0).getString("open_appoint", ""));
    }

    @Test
    public void restoredCountdownTextAndExpiry() throws Exception {
        // The reservation is backdated (4 * 60 + 52) * 1000 = 292000 ms, so it is 4 min 52 s old
        // at launch.
        reserve(user(ready(null).get()).id, "100005", (4 * 60 + 52) * 1000L);
        MainActivity a = (MainActivity) Harness.launch();
        Harness.waitUntil(() -> a.findViewById(R.id.ll_save).getVisibility() == View.VISIBLE);
        assertTime(a, "10:0\\d");
        // Traced: 10:0x at launch, 09:5x after 10 s, and 00:0x once 600 s have passed. After 10 s
        // more it passes zero, and the screen ends the reservation with a toast and hides the
        // panel.
        idle(Duration.ofSeconds(10));
        assertTime(a, "09:5\\d");
        idle(Duration.ofSeconds(590));
        assertTime(a, "00:0\\d");
        idle(Duration.ofSeconds(10));
        assertEquals("超过预约时间，系统已自动结束", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ll_suspend).getVisibility());
        assertEquals("0", a.getSharedPreferences("USER", 0).getString("open_appoint", ""));
    }

    @Test
    public void unlockByQrCode() throws Exception {
        MainActivity a = ready(null).get();
        Application app = RuntimeEnvironment.getApplication();
        // With the camera denied, the tap only requests the permission. After granting, the same
        // tap asks to turn Bluetooth on.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.tv_open).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.tv_open).performClick();
        Intent bluetooth = shadowOf(a).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.getAction());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Turning the adapter on and returning RESULT_OK to the enable request lets the screen
        // open the QR scanner.
        shadowOf(a).receiveResult(bluetooth, Activity.RESULT_OK, null);
        QrCodeActivity q = start(started(a, QrCodeActivity.class), QrCodeActivity.class);
        // A single LE scan result is delivered; the device it names is what OpeningActivity later
        // receives as mac_address.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("AA:BB:CC:00:00:01"), -60, new byte[0]);
        show(q, "100001");
        Harness.waitUntil(q::isFinishing);
        Intent opening = started(q, OpeningActivity.class);
        assertEquals("AA:BB:CC:00:00:01", opening.getParcelableExtra("mac_address").toString());
        OpeningActivity o = start(opening, OpeningActivity.class);
        // runUntil runs the main looper between checks until the private key field is set.
        Harness.runUntil(() -> field(o, "key") != null);
        synchronized (Backend.state()) {   // a slow answer to the unlock report: the animation reaches 100 before it
            Harness.runUntil(() -> ((PictureProgressBar) field(o, "pb_1")).getProgress() == 100);
        }
        Harness.runUntil(o::isFinishing);
        // The map screen switches to the riding panel once the unlock completes.
        Harness.waitUntil(() -> a.findViewById(R.id.ll_using).getVisibility() == View.VISIBLE);
        assertEquals("自行车编号:100001", text(a, R.id.tv_use_bike_num));
    }

    @Test
    public void scannedBikeInUseOrReservedByAnotherUser() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        // User id 0 is not this user, so 100006 is ridden and 100002 reserved by someone else,
        // while 100008 is reserved by this user.
        ride("0", "100006", 0);
        reserve("0", "100002", 0);
        reserve(Backend.state().users.get(phone).id, "100008", 0);
        QrCodeActivity q = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        show(q, "100006");
        Harness.waitUntil(() -> "该设备在使用中，请找寻其他锁吧！".equals(ShadowToast.getTextOfLatestToast()));
        show(q, "100002");
        Harness.waitUntil(() -> "该设备已被预约，请找寻其他锁吧！".equals(ShadowToast.getTextOfLatestToast()));
        // Refused scans leave the scanner open for another try.
        assertFalse(q.isFinishing());
        show(q, "100008");
        Harness.waitUntil(q::isFinishing);
        // A bike reserved by the scanning user is accepted.
        assertEquals("100008", started(q, OpeningActivity.class).getStringExtra("mobike_num"));
    }

    @Test
    public void unlockingTheReservedBikeEndsTheReservation() throws Exception {
        MainActivity a = ready("100008").get();
        a.findViewById(R.id.tv_appoint_bike).performClick();
        Harness.waitUntil(() -> a.findViewById(R.id.ll_save).getVisibility() == View.VISIBLE);
        // Bluetooth is already on, so the tap goes straight to the scanner without an enable
        // request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        a.findViewById(R.id.tv_open).performClick();
        QrCodeActivity q = start(started(a, QrCodeActivity.class), QrCodeActivity.class);
        show(q, "100008");
        Harness.waitUntil(q::isFinishing);
        // Building OpeningActivity and running the looper until it finishes completes the unlock.
        Harness.runUntil(start(started(q, OpeningActivity.class), OpeningActivity.class)::isFinishing);
        Harness.waitUntil(() -> a.findViewById(R.id.ll_using).getVisibility() == View.VISIBLE);
        // Unlocking the reserved bike also hides the reservation panel.
        assertEquals(View.GONE, a.findViewById(R.id.ll_suspend).getVisibility());
        // Sixteen minutes outlasts the countdown, so the expiry toast must not appear after the
        // unlock.
        idle(Duration.ofMinutes(16));
        assertFalse("超过预约时间，系统已自动结束".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unlockByNumberAndRemotely() throws Exception {
        MainActivity a = ready(null).get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        a.findViewById(R.id.tv_open).performClick();
        QrCodeActivity q = start(started(a, QrCodeActivity.class), QrCodeActivity.class);
        q.findViewById(R.id.tv_manual).performClick();
        MobikeOpenActivity m = start(started(q, MobikeOpenActivity.class), MobikeOpenActivity.class);
        EditText number = m.findViewById(R.id.et_mobilke_num);
        number.setText("100007");
        m.findViewById(R.id.tv_ok).performClick();
        // 100007 is refused with the not-found toast; the next number goes through.
        Harness.waitUntil(() -> "没有发现小红骑，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        number.setText("100008");
        m.findViewById(R.id.tv_ok).performClick();
        Harness.waitUntil(m::isFinishing);
        Intent opening = started(m, OpeningActivity.class);
        // The intent names the lock by device_id, which must match the id string expected for bike
        // 100008.
        assertEquals("861000000100008", opening.getStringExtra("device_id"));
        OpeningActivity o = start(opening, OpeningActivity.class);
        Harness.runUntil(o::isFinishing);
        Harness.waitUntil(() -> a.findViewById(R.id.ll_using).getVisibility() == View.VISIBLE);
        assertEquals("自行车编号:100008", text(a, R.id.tv_use_bike_num));
    }

    @Test
    public void rideEndsWhenTheLockCloses() throws Exception {
        ActivityController<MainActivity> c = ready(null);
        MainActivity a = c.get();
        // 61 * 60 * 1000 = 3660000 ms, so the ride is 61 minutes old; the resume lets the screen
        // pick it up.
        State.Ride ride = ride(user(a).id, "100004", 61 * 60 * 1000L);
        c.pause().resume();
        Harness.waitUntil(() -> a.findViewById(R.id.ll_using).getVisibility() == View.VISIBLE);
        assertEquals("自行车编号:100004|61分钟|2440克|305000.0卡", text(a, R.id.tv_use_bike_num) + "|" + text(a, R.id.tv_sport_time)
                + "|" + text(a, R.id.tv_sport_distance) + "|" + text(a, R.id.tv_sport_eng));
        a.findViewById(R.id.tv_no_stop).performClick();
        Intent report = started(a, NoStopCharging.class);
        // The in-ride report receives the ride id as cid, the value its submit later sends as CId.
        assertEquals(ride.id, report.getStringExtra("cid"));
        assertEquals("自行车编号:100004", text(start(report, NoStopCharging.class), R.id.tv_equip));

        // A lock result broadcast carrying 01 ends the ride, as the trip-end screen started next
        // shows.
        a.sendBroadcast(new Intent(Config.lock_result_action).putExtra("data", "01"));
        // peek waits without consuming the intent, so started() can still take it.
        Harness.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        TripEndActivity t = start(started(a, TripEndActivity.class), TripEndActivity.class);
        // The 61-minute ride is charged 2.00, and the balance ends at -2.00, so it was zero
        // before.
        assertEquals("- ¥ 2.00|61分钟|-2.00元", text(t, R.id.tv_price) + "|" + text(t, R.id.tv_time) + "|" + text(t, R.id.tv_balance));
        Harness.waitUntil(() -> ride.seen);
        // The end point must equal the spot given to Harness.device, compared only after ride.seen
        // is set.
        assertEquals(Harness.SPOT_LAT + "," + Harness.SPOT_LNG, ride.endLat + "," + ride.endLng);
        assertEquals("-2.00", a.getSharedPreferences("USER", 0).getString("balance", ""));

        t.findViewById(R.id.rl_trip_detail).performClick();
        TripDetailActivity detail = start(started(t, TripDetailActivity.class), TripDetailActivity.class);
        Harness.waitUntil(() -> text(detail, R.id.tv_bike_num).equals("自行车编号:100004"));
        t.findViewById(R.id.right_title_text).performClick();
        assertEquals("单车编号:100004", text(start(started(t, FaultRepairActivity.class), FaultRepairActivity.class), R.id.tv_equip));
        t.findViewById(R.id.tv_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        c.pause().resume();
        // With the balance negative, unlocking is refused with a top-up toast, and PurseActivity
        // is started.
        a.findViewById(R.id.tv_open).performClick();
        assertEquals("您的账号余额不足,请充余额后再尝试开锁吧", ShadowToast.getTextOfLatestToast());
        started(a, PurseActivity.class);
    }

    @Test
    public void mapClosedDuringARideLeavesNoTimerNorLockListener() throws Exception {
        ActivityController<MainActivity> c = ready(null);
        MainActivity a = c.get();
        State.Ride ride = ride(user(a).id, "100004", 0);
        c.pause().resume();
        Harness.waitUntil(() -> a.findViewById(R.id.ll_using).getVisibility() == View.VISIBLE);
        // The map screen's private timer thread must end when the screen is destroyed; join waits
        // at most 3 s.
        Thread timer = (Thread) field(a, "thread");
        c.pause().stop().destroy();
        timer.join(3000);
        assertFalse(timer.isAlive());

        MainActivity b = (MainActivity) Harness.launch();
        Harness.waitUntil(() -> b.findViewById(R.id.ll_using).getVisibility() == View.VISIBLE);
        b.sendBroadcast(new Intent(Config.lock_result_action).putExtra("data", "01"));
        Harness.waitUntil(() -> ride.end != 0);
        Harness.pump(500);
        // The lock result was broadcast once; after the ride ends, no toast saying no ride is in
        // progress may appear.
        assertFalse("没有进行中的行程".equals(ShadowToast.getTextOfLatestToast()));
        started(b, TripEndActivity.class);
    }

    @Test
    public void lockWorkStatusDecoding() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        OpeningActivity o = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // For each frame the decoded text and the GPRS_TX flag are checked; after the first frame
        // the last broadcast must be OPEN_ACTION.
        status(o, "052108005a070a1c020509");
        assertEquals("\n锁状态：开启\n震动功能：正常\n震动状态：静止\n充放电状态：放电\n电池电量：90\nGSM状态：通信中"
                + "\nGPRS上线时间：10\nGPRS信号强度：28\nGPS状态：已定位\nGPS定位时间：5\nGPS卫星数：9", field(o, "stringBuffer").toString());
        assertEquals(true, field(o, "GPRS_TX"));
        assertEquals("com.nokelock.fastble.OPEN_ACTION", last(app));
        status(o, "0521080f14ff0000ff0000");
        assertEquals("\n锁状态：关闭\n震动功能：故障\n震动状态：震动\n充放电状态：充电\n电池电量：20\nGSM状态：故障"
                + "\nGPRS上线时间：0\nGPRS信号强度：0\nGPS状态：故障\nGPS定位时间：0\nGPS卫星数：0", field(o, "stringBuffer").toString());
        assertEquals(false, field(o, "GPRS_TX"));
        // After a short frame the last broadcast is still the one status() sent, so the screen
        // broadcast nothing in reply.
        status(o, "05210");
        assertEquals(Config.GEt_LOCK_WORK_STATUS, last(app));
    }

    /** Logs in, opens the map and passes the deposit gate (paying) and the real-name gate behind 开锁, or behind
     *  预约用车 on the given bike. */
    private static ActivityController<MainActivity> ready(String bike) {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        Harness.login(Harness.newPhone());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Waiting for both fields makes the taps below meet the deposit and real-name gates rather
        // than a screen still loading.
        Harness.runUntil(() -> field(a, "status") != null && field(a, "need_deposit") != null);
        int button = bike == null ? R.id.tv_open : R.id.tv_appoint_bike;
        if (bike != null) {
            View map = a.findViewById(R.id.map);
            // Bike markers are child views of the map whose content description is the bike
            // number.
            Harness.runUntil(() -> marker(map, bike) != null);
            marker(map, bike).performClick();
            Harness.waitUntil(() -> text(a, R.id.tv_distance).length() > 0);
        }
        a.findViewById(button).performClick();
        // paidForTests is static, so finally resets it for later tests even when the payment wait
        // fails.
        PayTask.paidForTests = true;
        try {
            Activity pay = start(started(a, RechargeDepositActivity.class), RechargeDepositActivity.class);
            pay.findViewById(R.id.tv_now_pay).performClick();
            Harness.waitUntil(pay::isFinishing);
        } finally {
            PayTask.paidForTests = false;
        }
        // Running onResume after each gate lets the same button move on to the next one: first the
        // deposit screen, then the real-name form.
        c.pause().resume();
        a.findViewById(button).performClick();
        Activity name = start(started(a, RealNameActivity.class), RealNameActivity.class);
        ((EditText) name.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) name.findViewById(R.id.et_identity_code)).setText("11010519491231002X");
        name.findViewById(R.id.tv_identification).performClick();
        Harness.waitUntil(name::isFinishing);
        c.pause().resume();
        return c;
    }

    private static MainActivity map() throws Exception {
        MainActivity a = (MainActivity) Harness.launch();
        // Unlike ready(), no gate is passed here; it waits for the server status and for the map
        // to hold more than three children.
        Harness.runUntil(() -> field(a, "status") != null && ((ViewGroup) a.findViewById(R.id.map)).getChildCount() > 3);
        return a;
    }

    private static View marker(View map, String bike) {
        ViewGroup g = (ViewGroup) map;
        for (int i = 0; i < g.getChildCount(); i++) {
            // Linear scan; null when no marker has that number yet, which is what ready() polls
            // on.
            if (bike.equals(g.getChildAt(i).getContentDescription())) return g.getChildAt(i);
        }
        return null;
    }

    private static State.User user(Activity a) {
        // Maps the phone stored in the USER preferences to the server's user record, whose id the
        // seeding helpers need.
        return Backend.state().users.get(a.getSharedPreferences("USER", 0).getString("iphone", ""));
    }

    /** A reservation of bike made age ms ago. */
    private static void reserve(String userId, String bike, long age) {
        State.Reservation r = new State.Reservation();
        synchronized (Backend.state()) {
            r.id = Backend.state().nextId();
            r.userId = userId;
            r.bike = bike;
            // created moves back by age, so an age of 292000 ms makes the reservation 4 min 52 s
            // old when the screen reads it.
            r.created = Backend.now() - age;
            Backend.state().reservations.put(r.id, r);
        }
    }

    /** A ride on bike started age ms ago. */
    private static State.Ride ride(String userId, String bike, long age) {
        State.Ride r = new State.Ride();
        synchronized (Backend.state()) {
            r.id = Backend.state().nextId();
            r.userId = userId;
            r.bike = bike;
            r.start = Backend.now() - age;
            Backend.state().rides.put(r.id, r);
        }
        return r;
    }

    private static Intent started(Activity a, Class<? extends Activity> c) {
        // getNextStartedActivity removes the intent from the queue, so each call checks a newer
        // start.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T start(Intent i, Class<T> c) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void assertTime(Activity a, String pattern) {
        assertTrue(text(a, R.id.tv_time), text(a, R.id.tv_time).matches(pattern));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The camera shows a QR code holding text: one NV21 preview frame. */
    private static void show(Activity capture, String text) throws Exception {
        Camera camera = (Camera) field(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // For example, a 640x480 preview needs 460800 bytes: 307200 of luma and 153600 of chroma.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        }
        // invokePreviewCallback hands the frame to the preview callback the scanner registered, as
        // a camera frame would.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The lock answers the work-status query with data. */
    private static void status(Activity opening, String data) {
        opening.sendBroadcast(new Intent(Config.GEt_LOCK_WORK_STATUS).putExtra("data", data));
        // Idling the main looper runs the receiver and anything it posts before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(Duration d) {
        // idleFor advances the looper clock and runs every task due in that span, so countdown
        // checks can skip minutes at once.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static String last(Application app) {
        // The list includes the broadcasts the test sent itself, so the last entry may be the
        // test's own query.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static Object field(Object o, String name) {
        // Starts at the runtime class and walks up, so fields declared in a superclass are found
        // as well.
        for (Class<?> k = o.getClass(); ; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }
}
