package com.dm.xiaohongqi;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the backend on this machine, the phone's location, the main looper. */
public final class Harness {
    public static final double SPOT_LAT = 22.5431, SPOT_LNG = 114.0579;

    private Harness() {
    }

    /** Starts the backend stand-in, grants what a user grants at the prompts, and puts the phone at lat/lng. */
    public static Application device(double lat, double lng) {
        server.Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setLocation(lat, lng);
        // targetSdk 28: BluetoothDevice.toString() shows the address, as on a device (Robolectric redacts it by default)
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(), Collections.singleton(265103382L)));
        startServices(app);
        return app;
    }

    /** Robolectric creates no service on bindService: create each service of the manifest and hand out its binder. */
    private static void startServices(Application app) {
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<? extends Service> c = Class.forName(info.name).asSubclass(Service.class);
                Intent intent = new Intent(app, c);
                IBinder binder = Robolectric.buildService(c, intent).create().get().onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), binder);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Starts the launcher activity of the manifest, as Android does. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, launch).setup().get();
    }

    /** Runs the main looper until done holds (callbacks from the network arrive on it), at most 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            main.poll(50);
            main.idle();
        }
    }

    /** Lets the fake clock (timers, animations) run along with real time (network), in 10 ms steps. */
    public static void runUntil(BooleanSupplier done) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); ) {
                if (System.nanoTime() > end) fail("timed out");
                main.poll(10);
                main.idleFor(java.time.Duration.ofMillis(10));
            }
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
            main.idleFor(java.time.Duration.ofMillis(50)); // the frame scheduled while paused
        }
    }

    /** Runs the main looper for ms of real time. */
    public static void pump(long ms) {
        long end = System.nanoTime() + ms * 1_000_000L;
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        while (System.nanoTime() < end) {
            main.poll(50);
            main.idle();
        }
    }

    /** The code the SMS gateway stand-in last logged for this number. */
    public static String smsCode(String phone) {
        String code = null;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("server.log")), StandardCharsets.UTF_8)) {
                Matcher m = Pattern.compile("SMS " + phone + ": (\\d+)").matcher(line);
                if (m.find()) code = m.group(1);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return code;
    }

    private static int phones;

    /** A phone number no test of this run has used yet (the backend keeps its users for the whole run). */
    public static String newPhone() {
        return String.format("139%08d", ++phones + (int) (System.nanoTime() / 1000 % 900000) * 100);
    }

    /** Logs in through LoginActivity as a user does: number, 获取验证码, the code from the server's log, 登录. */
    public static String login(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        String before = smsCode(phone);
        a.findViewById(R.id.tv_get_code).performClick();
        waitUntil(() -> smsCode(phone) != null && !smsCode(phone).equals(before));
        ((EditText) a.findViewById(R.id.et_code)).setText(smsCode(phone));
        a.findViewById(R.id.tv_submit).performClick();
        waitUntil(a::isFinishing);
        return phone;
    }

    /** The visible texts of a view tree, one per line, for printing and for assertions. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() != View.NO_ID && v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : null;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (id != null || (text != null && text.length() > 0)) {
            sb.append(id == null ? v.getClass().getSimpleName() : id);
            if (text != null && text.length() > 0) sb.append(": ").append(text);
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Taps the row showing text (rows with android:onClick and no id): the first clickable view holding it. */
    public static void tap(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The simple class name of the next activity a started (null if none), e.g. "LoginActivity". */
    public static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** A user's pull up on a pull-to-refresh list or scroll view: once the last refresh is over, scroll to the end, drag up. */
    public static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshBase<?> v) {
        waitUntil(() -> !v.isRefreshing());
        View inner = v.getRefreshableView();
        if (inner instanceof android.widget.ListView) {
            ((android.widget.ListView) inner).setSelection(((android.widget.ListView) inner).getCount() - 1);
        } else {
            inner.scrollTo(0, ((android.widget.ScrollView) inner).getChildAt(0).getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int[] e : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 400}, {android.view.MotionEvent.ACTION_MOVE, 100}, {android.view.MotionEvent.ACTION_UP, 100}}) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
    }
}
