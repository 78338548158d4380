/*
 * Settings screen: opens fixed web pages for the agreements and about info in WebsActivity, logs
 * the user out, and checks for and installs app updates. Logout reads a ride state saved in the
 * "USER" preferences and refuses while that state is "1" or "2". Otherwise it clears those
 * preferences and restarts MainActivity. An update check posts to the server and compares the
 * returned version with the installed versionCode. If the user confirms, downloadAPK writes the
 * package to private storage and reports percentages through hand to the UpDataDialog, and the
 * file is installed only if isSignedAsThisApp accepts it.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.base.BaseDialog;
import com.dm.xiaohongqi.ui.MainActivity;
import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.util.UpDataDialog;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 说明：设置
 */
public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";
    private SharedPreferences preferences;
    private ImageView left_title_back;
    private TextView normal_title_text;
    /**
     * Progress dialog for the current download. It is created only when the user confirms an
     * update, so hand skips progress messages while it is still null.
     */
    private UpDataDialog dia;
    /**
     * Built on the thread that constructs the activity, so downloadAPK's background thread can
     * post to it and setProgress runs on that thread's looper. The percentage travels as the
     * message's what code, e.g. 50 for half done.
     */
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dia != null) {
                dia.setProgress(msg.what);
            }
        }
    };
    /**
     * Snapshot of the stored "open_appoint" flag, taken in getLayoutID. LoginOut tests this copy,
     * not the live preference; an absent key gives the empty string, which allows logout.
     */
    private String open_appoint;

    @Override
    public int getLayoutID() {
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        open_appoint = preferences.getString("open_appoint", "");
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText(R.string.setting);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
        }
    }

    //用户协议
    public void userProtocol(View view) {
        Intent intent = new Intent(SettingActivity.this, WebsActivity.class);
        intent.putExtra("url", "http://app.bikeshare.example/Admin/Guide/content/id/14");
        intent.putExtra("title", "用户协议");
        startActivity(intent);
    }

    //押金说明
    public void depositDesc(View view) {
        Intent intent = new Intent(SettingActivity.this, WebsActivity.class);
        intent.putExtra("url", "http://app.bikeshare.example/Admin/Guide/content/id/5");
        intent.putExtra("title", "押金说明");
        startActivity(intent);
    }

    //充值协议
    public void chargeProtocol(View view) {
        Intent intent = new Intent(SettingActivity.this, WebsActivity.class);
        intent.putExtra("url", "http://app.bikeshare.example/Admin/Guide/content/id/6");
        intent.putExtra("title", "充值协议");
        startActivity(intent);
    }

    //关于我们
    public void aboutWe(View view) {
        Intent intent = new Intent(SettingActivity.this, WebsActivity.class);
        intent.putExtra("url", "http://app.bikeshare.example/index.php/Admin/Api/about");
        intent.putExtra("title", "关于我们");
        startActivity(intent);
    }

    //退出登录
    public void LoginOut(View view) {
        // Checked in order: "1" (reservation in progress) and "2" (riding) each block logout with
        // a toast. Any other value, including empty, asks for confirmation first.
        if (open_appoint.equals("1")) {
            MakeToast.showToast(this, "预约中不允许退出！");
        } else if (open_appoint.equals("2")) {
            MakeToast.showToast(this, "骑行中不允许退出！");
        } else {
            BaseDialog dialog = new BaseDialog();
            dialog.showDialog(this, "确定退出吗？", "退出");
            dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                @Override
                public void okClick(View view) {
                    backLogin();
                }
            });
        }
    }

    /**
     * Runs only after the confirmation dialog's OK. It wipes every key in "USER", then writes
     * "first" as "true" so that flag survives the wipe. The first apply commits the clear and the
     * second commits the new value.
     */
    private void backLogin() {
        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        editor.putString("first", "true");
        editor.apply();
        // MainActivity.main is a static reference to the running main screen. That instance is
        // finished before a fresh one is started, and this screen closes as well.
        MainActivity.main.finish();
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Posts the string "event" under the tag "back" to EventBus subscribers after the screens
        // have been switched.
        EventBus.getDefault().post("event", "back");

    }

    /**
     * Returns the installed versionCode, read from the package manager with no extra flags.
     * updateVersion compares the server's version against this value.
     */
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }

    /**
     * Accepts the downloaded archive only when all of these hold: it parses as a package, carries
     * at least one signature, has this app's package name, and has exactly the same set of
     * signatures as the installed app. Any failed check or failed lookup returns false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            Signature[] own = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (own == null || own.length == 0) {
                return false;
            }
            // Set comparison ignores order and repeats. Installed {A,B} matches archive {B,A}, but
            // {A} does not match {A,B}.
            return new HashSet<>(Arrays.asList(own)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    //版本更新
    public void updateVersion(View view) {
        // The request sends a fixed code parameter. Only a reply with resCode "28001" is acted on;
        // any other code shows nothing.
        OkHttpUtils.post().addParams("code", "1028")
                .url("https://app.bikeshare.example/index.php/Api/Index/index")
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        MakeToast.showToast(SettingActivity.this, "系统繁忙，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.optString("resCode").equals("28001")) {
                                // resData arrives as a string holding JSON, so it is parsed a
                                // second time. A missing "version" reads as 0 through optInt.
                                final JSONObject json = new JSONObject(jsonObject.optString("resData"));
                                final int versionCode = json.optInt("version");
                                // Example: server version 12 against installed 11 offers the
                                // update dialog; a server version of 11 or lower shows the
                                // already-latest toast.
                                if (versionCode > getVersionCode()) {
                                    final BaseDialog dialog = new BaseDialog();
                                    dialog.showDialog(SettingActivity.this, "温馨提示", "有新版本,是否更新", "更新");
                                    dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                                        @Override
                                        public void okClick(View view) {
                                            // The progress dialog is assigned before the task
                                            // starts, so hand has a target for the first
                                            // percentage. The download url is read from the same
                                            // resData object.
                                            dia = new UpDataDialog();
                                            dia.showDialog(SettingActivity.this);
                                            new downloadAPK().execute(json.optString("url"));
                                        }
                                    });
                                }else if(versionCode <= getVersionCode()) {
                                    MakeToast.showToast(SettingActivity.this, "当前已为最新版本");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }

    /**
     * 下载APK
     */
    class downloadAPK extends AsyncTask<String, Integer, File> {


        @Override
        protected File doInBackground(String... params) {
            // The download always goes to the same fixed path, replacing any earlier file there. The path
            // is in the app's own storage, so no other app can replace the file between check and install.
            File updateDir = new File(getFilesDir(), "update");
            if (!updateDir.exists()) {
                updateDir.mkdir();
            }
            // This file is returned even when the connection or a read fails. An earlier download is
            // deleted first, so onPostExecute's signature check rejects a partial or missing download.
            final File file = new File(updateDir, "xiaohongqi.apk");
            file.delete();
            try {
                URL url = new URL(params[0]);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    final int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    // Copies in 256-byte chunks. Each read's percentage is sent to hand before
                    // that chunk is written.
                    byte[] buf = new byte[256];
                    conn.connect();
                    double count = 0;
                    // An error status writes nothing, which leaves the empty file for
                    // onPostExecute to reject.
                    if (conn.getResponseCode() >= 400) {
                        Toast.makeText(SettingActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        double downloaded = 0;
                        while (count <= 100 && is != null) {
                            int numRead = is.read(buf);
                            downloaded += numRead;
                            // Percent is bytes read so far over the Content-Length header.
                            // Example: with length 1024, four full reads send 25, 50, 75 and 100.
                            // The final read returns -1, which lowers the total to 1023, so 99 is
                            // sent before the loop breaks on numRead <= 0.
                            final int percent = (int) ((downloaded / length) * 100);
                            hand.sendEmptyMessage(percent);
                            if (numRead <= 0) {
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        }
                    }
                    conn.disconnect();
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Progress reaches the dialog through hand rather than publishProgress, so this override
         * adds nothing.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The signature check gates the install. A rejected or empty file is deleted and a
            // failure toast is shown, and no installer is launched.
            if (!isSignedAsThisApp(file)) {
                file.delete();
                MakeToast.showToast(SettingActivity.this, "更新失败，请稍后再试");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7.0 a file URI can't be handed to another app. The file is therefore
            // shared through the FileProvider authority with a temporary read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(SettingActivity.this, "com.dm.xiaohongqi.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Granting Temporary Permissions to a URI

                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // The installer reads the file itself here: it may read, but not write, the private copy.
                file.getParentFile().setExecutable(true, false);
                file.setReadable(true, false);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            SettingActivity.this.startActivity(intent);

        }

    }
}
