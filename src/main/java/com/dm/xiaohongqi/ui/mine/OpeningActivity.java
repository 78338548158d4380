/*
 * Runs one bike-unlock attempt behind an animated progress bar. With no device_id extra, it asks
 * the app server for a Bluetooth key and password, hands them to the shared AndroidBle manager,
 * and then reacts to the BLE library's broadcasts. With a device_id, it sends a signed remote open
 * command over HTTP and then polls the app server for the lock's enabled flag. The animator pauses
 * at half progress and resumes only when an unlock is confirmed; that confirmation also triggers a
 * one-time success report that fills id. The screen finishes and posts the "open" event once
 * progress is 100 and id is set, whichever of the two happens last.
 */
package com.dm.xiaohongqi.ui.mine;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.base.BaseApplication;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.method.OKHttpUtils;
import com.dm.xiaohongqi.service.CommandService;
import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.fitsleep.sunshinelibrary.utils.HexUtil;
import com.sunshine.blelibrary.config.Config;
import com.sunshine.blelibrary.impl.AndroidBle;
import com.yanzhikai.pictureprogressbar.PictureProgressBar;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class OpeningActivity extends BaseActivity {
    private static final String TAG = "OpeningActivity";

    SharedPreferences preferences;
    private ImageView left_title_back;
    private TextView normal_title_text, right_title_text;

    /**
     * userId and verify come from the "USER" preferences and go into every app-server request.
     * upload_key and upload_password keep the raw comma-separated strings the server returned.
     */
    private String userId, verify, upload_key = "", upload_password = "";
    PictureProgressBar pb_1;
    TextView tv_progress;
    ValueAnimator valueAnimator;
    /**
     * key is 16 bytes and password 6 bytes, both filled in doOther from the upload_ strings before
     * being handed to the BLE manager.
     */
    byte[] key, password;
    private BluetoothDevice device;
    /**
     * id stays empty until a success report returns code 3003. An empty id blocks finishing and is
     * what lets success or successGPRS run. A non-empty device_id selects the remote (HTTP) unlock
     * path in doOther.
     */
    private String id = "", device_id = "";
    byte[] token = new byte[4];
    /**
     * Set only by gsmInfo; it is true only when the last work-status reply carried network state
     * 0x07.
     */
    private boolean GPRS_TX = false;
    /**
     * Records whether bindService succeeded, because unbinding a connection that was never bound
     * throws IllegalArgumentException in onDestroy.
     */
    private boolean isBind = false;
    /**
     * Reused by every gsmInfo call, which clears it before appending a new status summary.
     */
    private StringBuffer stringBuffer;
    public MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public int getLayoutID() {
        // Besides returning the layout, this does the screen's setup: it reads the stored user
        // credentials and the intent extras that decide the unlock path.
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        device = getIntent().getParcelableExtra("mac_address");
        device_id = getIntent().getStringExtra("device_id");
        Log.i(TAG, "getLayoutID: " + device);
        stringBuffer = new StringBuffer();
        // The receiver is registered before initBLE starts talking to the service, so replies that
        // arrive during setup are not lost. It stays registered until onDestroy.
        registerReceiver(broadcastReceiver, Config.initFilter());
        initBLE();
        return R.layout.activity_opening;
    }

    private void initBLE() {
        // When Bluetooth is off nothing is bound or sent, isBind stays false, and only the remote
        // path in doOther can still open the lock.
        if (BaseApplication.getInstance().getBleManager().isEnable()) {
            // BIND_AUTO_CREATE creates CommandService if needed and keeps it alive while this
            // screen is bound.
            isBind = bindService(new Intent(this, CommandService.class), comm, BIND_AUTO_CREATE);
            // bindService only starts an asynchronous bind, so the device address broadcast is
            // posted to the main looper 500 ms later instead of being sent at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 传入要查询的设备mac地址
                     */
                    Intent intent = new Intent("com.nokelock.fastble.REFRESH_ADDRESS");
                    intent.putExtra("mac", device);
                    sendBroadcast(intent);
                }
            }, 500);
        }
    }

    @Override
    public void initView() {
        //左上角返回图标则结束此界面
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("扫码开锁");
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setVisibility(View.GONE);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        pb_1 = (PictureProgressBar) findViewById(R.id.pb_1);
        pb_1.setDrawableIds(new int[]{R.mipmap.open1, R.mipmap.open2, R.mipmap.open3, R.mipmap.open4, R.mipmap.open5
                , R.mipmap.open6, R.mipmap.open7, R.mipmap.open8, R.mipmap.open9, R.mipmap.open10, R.mipmap.open11, R.mipmap.open12
                , R.mipmap.open13, R.mipmap.open14, R.mipmap.open15});
        // The animator produces integer steps from 0 to 100; each step is copied into the picture
        // progress bar and the percentage label.
        valueAnimator = ValueAnimator.ofInt(0, 100);
        pb_1.setAnimRun(true);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns a boxed Integer for ofInt, so going through toString
                // and parseInt yields the same whole number.
                pb_1.setProgress(Integer.parseInt(animation.getAnimatedValue().toString()));
                Log.i(TAG, "onAnimationUpdate: " + pb_1.getProgress());
                tv_progress.setText("开锁中 "+pb_1.getProgress()+"%");
                // Pausing at half the bar's maximum holds the animation until an unlock is
                // confirmed. open_action or an enabled reply in isOpen resumes it.
                if (pb_1.getProgress() == pb_1.getMax() / 2) {
                    pb_1.setAnimRun(false);
                    valueAnimator.pause();
                } else if (pb_1.getProgress() == 100 && !TextUtils.isEmpty(id)) {
                    finish();
                    // The scanned bike number from the "mobike_num" extra is posted with the tag
                    // "open", so subscribers registered for that tag receive it.
                    EventBus.getDefault().post(getIntent().getStringExtra("mobike_num"), "open");
                    pb_1.setAnimRun(false);
                    valueAnimator.cancel();
                }
            }
        });
        valueAnimator.setDuration(2500);
    }

    @Override
    public void getData() {
    }

    @Override
    public void initEvent() {
        //左上角图标的点击事件---》结束此界面
        left_title_back.setOnClickListener(this);
        //右上角问题的点击时间---》使用帮助的跳转
        right_title_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //左上角结束此布局
            case R.id.left_title_back:
                finish();
                break;
            case R.id.right_title_text:
                Intent intent = new Intent(this, WebsActivity.class);
                intent.putExtra("url", "http://app.bike.example/Admin/Guide/content/id/24");
                intent.putExtra("title", "使用帮助");
                startActivity(intent);
                break;
        }
    }

    /**
     * Both callbacks are empty; the connection object exists only to bind and later unbind
     * CommandService.
     */
    private ServiceConnection comm = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Dispatches on the BLE library's action strings, with the payload in the "data" extra.
     * Actions not listed here are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            switch (intent.getAction()) {
                case "com.sunshine.blelibrary.config.battery_action":
                    if (TextUtils.isEmpty(data)) {
                        MakeToast.showToast(OpeningActivity.this, "锁子没电啦 ");
                    } else {
                        // Payload fields are hex strings. For example "64,01" shows 100 and 1.
                        String[] split = data.split(",");
                        if (split.length == 2) {
                            MakeToast.showToast(OpeningActivity.this, "当前电量" + Integer.parseInt(split[0], 16) + "," + Integer.parseInt(split[1], 16));

                        } else if (split.length == 4) {
                            // The two voltage bytes arrive low byte first, so they are joined in
                            // reverse. For example "64,01,10,0E" gives "0E10", which is 3600.
                            String v = split[3] + split[2];
                            MakeToast.showToast(OpeningActivity.this, "当前电量" + Integer.parseInt(split[0], 16) + "," + Integer.parseInt(split[1], 16) + "\n当前电压：" + Integer.parseInt(v, 16));
                        } else {
                            MakeToast.showToast(OpeningActivity.this, "当前电量" + Integer.parseInt(data, 16));
                        }
                    }
                    // Each battery reply, even an empty one, is followed by a LOCK_GSM request,
                    // continuing the query chain that starts at token_action.
                    sendBroadcast(new Intent("com.nokelock.fastble.LOCK_GSM"));
                    break;
                case "com.sunshine.blelibrary.config.SET_MODE":
                    if (TextUtils.isEmpty(data)) {
                        MakeToast.showToast(OpeningActivity.this, "设置运输模式失败");
                    } else {
                        MakeToast.showToast(OpeningActivity.this, "设置运输模式成功");
                    }
                    break;
                case "com.sunshine.blelibrary.config.GET_ICC_ID":
                    // Characters 4–5 hold a byte count in hex, and that many bytes (twice as many
                    // hex characters) are taken from character 6. For example, a count of "0A"
                    // takes 20 characters.
                    String substring = data.substring(6, 6 + HexStringToInt(data.substring(4, 6)) * 2);
                    MakeToast.showToast(OpeningActivity.this, "ICCID：" + substring);
                    break;
                case "com.sunshine.blelibrary.config.GET_LOCKIP":
                    StringBuffer sbu = new StringBuffer();
                    sbu.append("IP：");
                    // Four bytes starting at character 6 become the dotted address. For example
                    // "C0A80101" gives 192.168.1.1.
                    for (int i = 0; i < 4; i++) {
                        String substring1 = data.substring(6 + i * 2, 8 + i * 2);
                        int i1 = HexStringToInt(substring1);
                        if (i == 0) {
                            sbu.append(Integer.toString(i1));
                        } else {
                            sbu.append(".");
                            sbu.append(Integer.toString(i1));
                        }
                    }
                    MakeToast.showToast(OpeningActivity.this, sbu.toString());
                    break;
                case "com.sunshine.blelibrary.config.GET_DEMAINNAME_FIRST":
                    Log.e("2222222", data);
                    // Uses the same length byte at characters 4–5 as the ICCID case, but each
                    // following byte is turned into one character of the name.
                    int length = HexStringToInt(data.substring(4, 6));
                    StringBuffer daminSbu = new StringBuffer();
                    daminSbu.append("锁域名：");
                    for (int i = 0; i < length; i++) {
                        String substring1 = data.substring(6 + i * 2, 8 + i * 2);
                        int parseInt = Integer.parseInt(substring1, 16);
                        daminSbu.append((char) parseInt);
                    }
                    MakeToast.showToast(OpeningActivity.this, daminSbu.toString());
                    break;
                case "com.sunshine.blelibrary.config.GET_DEMAINNAME_SECOND":
                    Log.e("2222222", data);
                    // The second part of the name uses the same layout as the first but has no
                    // label, so it is shown as a separate toast.
                    int length2 = HexStringToInt(data.substring(4, 6));
                    StringBuffer daminSbu2 = new StringBuffer();
                    for (int i = 0; i < length2; i++) {
                        String substring1 = data.substring(6 + i * 2, 8 + i * 2);
                        int parseInt = HexStringToInt(substring1);
                        daminSbu2.append((char) parseInt);
                    }
                    MakeToast.showToast(OpeningActivity.this, daminSbu2.toString());
                    break;
                case "com.sunshine.blelibrary.config.GEt_LOCK_WORK_STATUS":
                    //工作状态
                    gsmInfo(data);
                    break;
                case "com.sunshine.blelibrary.config.UPDATE_VIEW":
                    handlerViewData(data);
                    break;
                // Receiving the token starts the chain: battery query, then LOCK_GSM, and finally
                // gsmInfo sends the open request.
                case "com.sunshine.blelibrary.config.token_action":
                    //拿到token后查询电量
                    sendBroadcast(new Intent("com.nokelock.fastble.BYTTERY_ACTION"));
                    break;
                case "com.sunshine.blelibrary.config.open_action":
                    if (TextUtils.isEmpty(data)) {
                        MakeToast.showToast(OpeningActivity.this, "开锁失败");
                    } else {
                        MakeToast.showToast(OpeningActivity.this, "开锁成功");
                        pb_1.setAnimRun(true);
                        valueAnimator.resume();
                        // The empty-id check keeps a repeated open broadcast from sending the
                        // success report twice once it has already been recorded.
                        if (TextUtils.isEmpty(id)) {
                            success();
                        }
                    }
                    break;
                case "com.sunshine.blelibrary.config.close_action":
                    if (TextUtils.isEmpty(data)) {
                        MakeToast.showToast(OpeningActivity.this, "复位失败");
                    } else {
                        MakeToast.showToast(OpeningActivity.this, "复位成功");
                    }
                    break;
                case "com.sunshine.blelibrary.config.lock_status_action":
                    if (TextUtils.isEmpty(data)) {
                        MakeToast.showToast(OpeningActivity.this, "锁已关闭");
                    } else {
                        MakeToast.showToast(OpeningActivity.this, "锁已开启");
                    }
                    break;
                case "com.sunshine.blelibrary.config.GSM_ID_ACTION":
                    if (!TextUtils.isEmpty(data)) {
                        MakeToast.showToast(OpeningActivity.this, "GSM ID：" + data);
                        sendBroadcast(new Intent("com.nokelock.fastble.LOCK_GSM_VERSION"));
                    }
                    break;
                case "com.sunshine.blelibrary.config.GSM_VERSION_ACTION":
                    if (!TextUtils.isEmpty(data))
                        MakeToast.showToast(OpeningActivity.this, "GSM版本：" + HexUtil.convertHexToString(data));
                    break;
                case "com.sunshine.blelibrary.config.BLE_DATA":
                    //错误提示透传的数据
                    MakeToast.showToast(OpeningActivity.this, "token error");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the receiver to null after unregistering keeps a second onDestroy pass from
        // unregistering it again, which would throw.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // Unbinding only when isBind is true covers the case where Bluetooth was off and initBLE
        // never bound the service.
        if (comm != null && isBind) {
            this.unbindService(comm);
            comm = null;
            isBind = false;
        }
    }

    @Override
    protected void doOther() {
        //没有device_id时获取蓝牙开锁的秘钥和密码，否则走远程开锁
        if (TextUtils.isEmpty(device_id)) {
            // The same Id, verify and EId body is built again in isOpen, success and successGPRS.
            // Only the request code passed to the HTTP helper differs.
            JSONObject json = new JSONObject();
            try {
                json.put("Id", userId);
                json.put("verify", verify);
                json.put("EId", getIntent().getStringExtra("mobike_num"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Request code 1005 asks for the Bluetooth credentials. A 5003 reply carries them in
            // its data as comma-separated decimal strings.
            OKHttpCommons com = new OKHttpCommons(false, this, "https://app.bike.example/index.php/Api/Open/open", "1005", json);
            com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void loadComplete(Common mCommon) {
                    //接口code=5003---》开锁成功
                    if (mCommon.getResCode().equals("5003")) {
                        try {
                            JSONObject jsonObject = new JSONObject(mCommon.getResData());
                            upload_key = jsonObject.optString("key");//蓝牙开锁秘钥
                            upload_password = jsonObject.optString("password");//蓝牙开锁密码

                            String[] keys = upload_key.split(",");//蓝牙开锁秘钥
                            // The arrays are fixed at 16 and 6 bytes. Values the server leaves out
                            // stay 0, and more values than the array length would throw
                            // ArrayIndexOutOfBoundsException.
                            key = new byte[16];

                            for (int i = 0; i < keys.length; i++) {
                                //须对每个数进行转类型之后才能通过BLE协议进行开锁
                                key[i] = (byte) Integer.parseInt(keys[i]);
                            }
                            String[] passwords = upload_password.split(",");//对应车锁的原始密码
                            password = new byte[6];
                            for (int i = 0; i < passwords.length; i++) {
                                //须对每个数进行转类型之后才能通过BLE协议进行开锁
                                password[i] = (byte) Integer.parseInt(passwords[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The manager is cast to AndroidBle to reach its key and password fields.
                        // These assignments run even when JSON parsing failed above, so the fields
                        // may then receive the previous or a null value.
                        AndroidBle bleManager = (AndroidBle) BaseApplication.getInstance().getBleManager();
                        bleManager.key = key;
                        bleManager.password = password;
                    } else {
                        MakeToast.showToast(OpeningActivity.this, mCommon.getResMsg());
                    }
                }
            });
        } else {
            select(device_id);
        }
    }

    private void select(final String deviceId) {
        // The HTTP call in postJson blocks with execute(), so it runs on a new thread; Android
        // throws NetworkOnMainThreadException for network access on the main thread.
        new Thread() {
            @Override
            public void run() {
                postJson(deviceId);
            }
        }.start();
    }

    private void postJson(String deviceId) {
        Log.i(TAG, "sign: " + deviceId);
        OkHttpClient okHttpClient = new OkHttpClient();
        String userid = "YOUR_USER_ID";
        String cmd = "open";
        String serialnum = "123";
        String userkey = "YOUR_USER_KEY";
        // The signature is the hash of userid, cmd, deviceId, serialnum and userkey concatenated
        // in exactly that order. The same fields are sent alongside it so the server can rebuild
        // it.
        String sign = md5(userid + cmd + deviceId + serialnum + userkey);
        // These log lines only print signatures computed for other command names. Nothing uses
        // them in the request.
        Log.i(TAG, "sign: "+md5("YOUR_USER_IDselect"+deviceId+"123YOUR_USER_KEY"));
        Log.i(TAG, "sign: "+md5("YOUR_USER_IDopen"+deviceId+"123YOUR_USER_KEY"));
        Log.i(TAG, "sign: " + sign);
        Log.i(TAG, "sign: "+md5("YOUR_USER_IDc lose"+deviceId+"123YOUR_USER_KEY"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("cmd", cmd);
            jsonObject.put("deviceid", deviceId);
            jsonObject.put("serialnum", serialnum);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "postJson: " + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        final Request request = new Request.Builder().url("http://gps.lock.example:8888").post(requestBody).build();
        Response response = null;
        try {
            // execute() waits for the full response on this background thread. Any network failure
            // lands in the IOException catch, and then no polling is started.
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                Log.i(TAG, "11111111111112112112121212");
                // Reading string() consumes and closes the body. The failure branch closes it
                // explicitly instead.
                Log.i(TAG, response.body().string());
                // 回到主线程再查询：监听在请求发出后才设置，回调又在主线程执行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isOpen();
                    }
                });
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 开锁上报的回答晚于动画：动画已先走到100时，由这里结束并通知开锁 */
    private void finishIfAnimationDone() {
        // id has just been set by the caller. If the animation is still running, its listener will
        // finish the screen when it reaches 100, so this only covers the case where it got there
        // first.
        if (pb_1.getProgress() == 100) {
            finish();
            EventBus.getDefault().post(getIntent().getStringExtra("mobike_num"), "open");
        }
    }

    private void isOpen() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("EId", getIntent().getStringExtra("mobike_num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Polls the same endpoint and request code 1005 as doOther, but through OKHttpUtils. For
        // the remote path, the reply's "enabled" flag is what matters.
        OKHttpUtils com = new OKHttpUtils(false, this, "https://app.bike.example/index.php/Api/Open/open", "1005", json);
        com.setLoadDataComplete(new OKHttpUtils.isLoadDataListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common mCommon) {
                //接口code=5003---》开锁成功
                if (mCommon.getResCode().equals("5003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(mCommon.getResData());
                        // A missing "enabled" key reads as 0 with optInt. Any value other than 0
                        // or 1 stops polling without any effect.
                        int isopen = jsonObject.optInt("enabled");
                        if (isopen == 1) {
                            pb_1.setAnimRun(true);
                            valueAnimator.resume();
                            if (TextUtils.isEmpty(id)) {
                                // The remote path reports success through successGPRS (code 1013),
                                // not success (code 1003), and the same empty-id check keeps it to
                                // one report.
                                successGPRS();
                            }
                        } else if (isopen == 0) {
                            // Each reply of 0 issues another query immediately with no delay, so
                            // polling repeats until the flag changes or the server answers with a
                            // code other than 5003.
                            isOpen();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    MakeToast.showToast(OpeningActivity.this, mCommon.getResMsg());
                }
            }
        });
    }

    private void success() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("EId", getIntent().getStringExtra("mobike_num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "success: " + json.toString());
        // Request code 1003 records a Bluetooth unlock. Only a 3003 reply sets id; any other reply
        // leaves id empty and the screen open.
        OKHttpCommons com = new OKHttpCommons(false, this, "https://app.bike.example/index.php/Api/Open/open", "1003", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common mCommon) {
                //接口code=3003---》开锁成功
                if (mCommon.getResCode().equals("3003")) {
                    try {
                        JSONObject json = new JSONObject(mCommon.getResData());
                        // optString returns "" when the key is missing, so id would stay empty and
                        // neither finish path would fire.
                        id = json.optString("id");
                        finishIfAnimationDone();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void successGPRS() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("EId", getIntent().getStringExtra("mobike_num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "success: " + json.toString());
        // Same as success, except for request code 1013, which is used for remote (GPRS) unlocks.
        OKHttpCommons com = new OKHttpCommons(false, this, "https://app.bike.example/index.php/Api/Open/open", "1013", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common mCommon) {
                //接口code=3003---》开锁成功
                if (mCommon.getResCode().equals("3003")) {
                    try {
                        JSONObject json = new JSONObject(mCommon.getResData());
                        id = json.optString("id");
                        finishIfAnimationDone();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 16进制转换成10进制
     */
    private int HexStringToInt(String hex) {
        // Two hex characters give one byte value. For example "1F" gives 31, and non-hex input
        // throws NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    /**
     * 扫描蓝牙回调数据
     *
     * @param scan 状态码
     */
    private void handlerViewData(String scan) {
        // Status codes arrive as strings. "1", "3" and any unlisted code produce no toast.
        switch (scan) {
            case "-1":
                MakeToast.showToast(OpeningActivity.this, "未找到设备");
                break;
            case "0":
                MakeToast.showToast(OpeningActivity.this, "找到设备");
                break;
            case "-2":
                MakeToast.showToast(OpeningActivity.this, "连接失败");
                break;
            case "2":
                MakeToast.showToast(OpeningActivity.this, "连接成功");
                break;
            case "1":
                break;
            case "3":
                break;
        }
    }

    /**
     * GSM工作状态
     *
     * @param data GSM
     */
    private void gsmInfo(String data) {
        Log.e("OpeningActivity", String.valueOf(data));
        // Empty or odd-length payloads are ignored, so no open request is sent for them.
        if (TextUtils.isEmpty(data)) {
            return;
        } else if (data.length() % 2 == 0) {
            stringBuffer.setLength(0);
            byte[] bytes = HexUtil.hexStringToBytes(data);
            //锁状态和车锁震动检测 电量 电池电量
            String t = Integer.toBinaryString((bytes[3] & 0xFF) + 0x100).substring(1);
            String lcokStatus;
            // The last character is bit 0 (lock), then bit 1 (vibration function), bit 2
            // (vibration state) and bit 3 (charging). With "00000101" this picks close, normal,
            // vibration and discharge.
            if (t.substring(t.length() - 1, t.length()).equals("0")) {
                lcokStatus = getString(R.string.open);
            } else {
                lcokStatus = getString(R.string.close);
            }
            String zdStatus;
            String ch = null;
            if (t.substring(t.length() - 2, t.length() - 1).equals("0")) {
                ch = getString(R.string.normal);
            } else {
                ch = getString(R.string.malfunction);
            }
            String xd;
            if (t.substring(t.length() - 3, t.length() - 2).equals("0")) {
                xd = getString(R.string.still);
            } else {
                xd = getString(R.string.vibration);
            }
            if (t.substring(t.length() - 4, t.length() - 3).equals("0")) {
                zdStatus = getString(R.string.discharge);
            } else {
                zdStatus = getString(R.string.charge);
            }
            stringBuffer.append(getString(R.string.word_status_and_lock_status) + lcokStatus + getString(R.string.vibration_function) + ch
                    + getString(R.string.vibration_status) + xd + getString(R.string.Charge_and_discharge_state) + zdStatus);
            // Fields are one byte (two hex characters) each: battery at byte 4, network state at
            // byte 5, GPRS time at 6, signal at 7, GPS state at 8, fix time at 9 and satellites at
            // 10. The payload therefore needs at least 22 characters.
            int dianliang = Integer.parseInt(data.substring(8, 10), 16);
            //电池电量
            stringBuffer.append(getString(R.string.enter_battery) + dianliang);

            //GSM NET状态
            int netstatus = Integer.parseInt(data.substring(10, 12), 16);

            // Network states missing from this list append nothing and leave GPRS_TX unchanged.
            switch (netstatus) {
                case 0x00:
                    stringBuffer.append(getString(R.string.gsm_state_off_power));
                    GPRS_TX = false;
                    break;
                case 0x01:
                    stringBuffer.append(getString(R.string.gsm_state_search_SIM));
                    GPRS_TX = false;
                    break;
                case 0x02:
                    stringBuffer.append(getString(R.string.gsm_state_register));
                    GPRS_TX = false;
                    break;
                case 0x03:
                    stringBuffer.append(getString(R.string.gsm_state_init_message));
                    GPRS_TX = false;
                    break;
                case 0x04:
                    stringBuffer.append(getString(R.string.gsm_state_search_gprs));
                    GPRS_TX = false;
                    break;
                case 0x05:
                    stringBuffer.append(getString(R.string.gsm_state_connect_ppp));
                    GPRS_TX = false;
                    break;
                case 0x06:
                    stringBuffer.append(getString(R.string.gsm_state_connect_tcp));
                    GPRS_TX = false;
                    break;
                case 0x07:
                    stringBuffer.append(getString(R.string.gsm_state_communication));
                    GPRS_TX = true;
                    break;
                case 0xFE:
                    stringBuffer.append(getString(R.string.gsm_state_power_on));
                    GPRS_TX = false;
                    break;
                case 0xFF:
                    stringBuffer.append(getString(R.string.gsm_state_malfunction));
                    GPRS_TX = false;
                    break;
            }
            //GPRS上线时间
            int shangxian = Integer.parseInt(data.substring(12, 14), 16);
            //GPRS信号强度
            int xinhao = Integer.parseInt(data.substring(14, 16), 16);
            stringBuffer.append(getString(R.string.gprs_on_line_time) + shangxian + getString(R.string.gprs_signal_strength) + xinhao);

            //GPS状态
            int gpsstatus = Integer.parseInt(data.substring(16, 18), 16);

            // GPS states missing from this list append nothing, and the fix-time and satellite
            // fields are still read.
            switch (gpsstatus) {
                case 0x00:
                    stringBuffer.append(getString(R.string.gps_state_off_power));
                    break;
                case 0x01:
                    stringBuffer.append(getString(R.string.gps_state_unlocation));
                    break;
                case 0x02:
                    stringBuffer.append(getString(R.string.gps_state_location));
                    break;
                case 0xFF:
                    stringBuffer.append(getString(R.string.gps_state_malfunction));
                    break;
            }
            //GPS定位时间
            int dingwei = Integer.parseInt(data.substring(18, 20), 16);
            //GPS获取星数
            int xingshu = Integer.parseInt(data.substring(20, 22), 16);
            stringBuffer.append(getString(R.string.gps_location_time) + dingwei + getString(R.string.gps_get_star_number) + xingshu);
            // This is the only place OPEN_ACTION is sent, so on the Bluetooth path the unlock
            // request waits until a valid work-status reply has been parsed.
            sendBroadcast(new Intent("com.nokelock.fastble.OPEN_ACTION"));
        }
    }
}
