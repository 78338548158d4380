/*
 * Drives the app's update flow against the test backend by raising the backend's version to 2 and
 * checking what the app shows, downloads and keeps. One test answers the update prompt shown at
 * launch; the other checks twice from the settings screen, first at the unchanged version and then
 * at the raised one. Backend.state() is shared by every test, so its fields are changed only while
 * synchronized on it, and each test puts the version back to 1 in a finally block so later tests
 * see no update.
 */
package com.dm.xiaohongqi;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.xiaohongqi.ui.mine.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.Backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void newerVersionAtStartDownloadsAndRefusesAForeignFile() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        synchronized (Backend.state()) {
            Backend.state().version = 2;
        }
        try {
            Harness.launch();
            Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && "有新版本,是否更新".equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
            // Length of the backend log before the tap, so the final assertion reads only entries
            // this download wrote, not those of earlier tests.
            int logged = log().length();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            // Taken right after the OK click, before anything else can become the latest dialog.
            Dialog progress = ShadowDialog.getLatestDialog();
            ProgressBar bar = progress.findViewById(R.id.progressBar);
            Harness.waitUntil(() -> "安装包校验失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // The bar moved, so bytes arrived, yet the package was refused: the dialog is closed
            // and no apk is left under update/.
            assertTrue(bar.getProgress() > 0);
            assertFalse(progress.isShowing());
            assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "update/xiaohongqi.apk").exists());
            assertTrue(log().substring(logged).contains("GET app.bikeshare.example/Public/download/xiaohongqi.apk -> 200"));
        } finally {
            synchronized (Backend.state()) {
                Backend.state().version = 1;
            }
        }
    }

    /**
     * Reads the whole backend request log from the file named by the server.log system property,
     * decoded as UTF-8.
     */
    private static String log() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("server.log"))), StandardCharsets.UTF_8);
    }

    @Test
    public void settingsCheckAtTheSameVersionAndANewerOne() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Harness.tap(a, "检查更新");
        // At the unchanged version 1 the check reports that the app is already up to date.
        Harness.waitUntil(() -> "当前已为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (Backend.state()) {
            Backend.state().version = 2;
        }
        try {
            Harness.tap(a, "检查更新");
            Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && "有新版本,是否更新".equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            Harness.waitUntil(() -> "更新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // the package is kept in the app's own storage between the check and the installer, not in shared storage
            assertTrue(new File(a.getFilesDir(), "update").isDirectory());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "update").exists());
        } finally {
            synchronized (Backend.state()) {
                Backend.state().version = 1;
            }
        }
    }
}
