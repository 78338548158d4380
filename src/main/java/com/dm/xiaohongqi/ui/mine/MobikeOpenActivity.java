/*
 * Lets the user type a lock number and either hands it back to another screen or asks the server
 * whether that lock can be opened. getLayoutID loads the stored user id and verify token from the
 * USER preferences, and initEvent enables the confirm button only while the input is non-empty. On
 * confirm, a non-empty type extra sends the number out on the EventBus tag equip and closes the
 * screen. Otherwise the number is posted with the credentials. The reply then either starts
 * OpeningActivity, by device id or by a MAC address matched against QrCodeActivity.deviceBeanList,
 * or shows a toast saying why not.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.method.android.view.QrCodeActivity;
import com.dm.xiaohongqi.util.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 输入编号开锁
 */
public class MobikeOpenActivity extends BaseActivity {

    private static final String TAG = "MobikeOpenActivity";
    private ImageView left_title_back;
    private TextView normal_title_text, right_title_text;
    private EditText et_mobilke_num;
    private TextView tv_ok;
    SharedPreferences preferences;
    private String userId;
    private String verify;
    /**
     * Filled from each successful lookup reply; mac_address is only used when device_id comes back
     * empty.
     */
    private String mac_address;
    private String device_id;

    @Override
    public int getLayoutID() {
        // Read here so userId and verify are set before any click can send them; both are empty
        // strings when nothing is stored.
        preferences = this.getSharedPreferences("USER",MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_mobike_open;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);

        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("输入编号开锁");
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setVisibility(View.GONE);
        et_mobilke_num = (EditText) findViewById(R.id.et_mobilke_num);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        et_mobilke_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the field's current length: an empty field disables the button, so a tap
                // cannot send an empty number.
                if (et_mobilke_num.length() > 0) {
                    tv_ok.setBackgroundResource(R.drawable.btn_bg);
                    tv_ok.setEnabled(true);
                } else {
                    tv_ok.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_ok.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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
            case R.id.tv_ok:

                Log.i(TAG, "onClick: " +getIntent().getStringExtra("type"));

                // With a non-empty type extra no server check is made; the trimmed number is
                // posted with tag equip and the screen closes at once.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {

                    //向我要设备页面
                    EventBus.getDefault().post(et_mobilke_num.getText().toString().trim(), "equip");

                    finish();
                    return;
                }

                JSONObject param = new JSONObject();
                try {
                    param.put("Id", userId);
                    param.put("verify", verify);
                    param.put("EId", et_mobilke_num.getText().toString().trim());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // false is passed as the first argument on every lookup, unlike the list screens,
                // which pass true on their first request.
                OKHttpCommons okHttp = new OKHttpCommons(false, MobikeOpenActivity.this, "https://api.example/index.php/Api/Open/open", "1005", param);
                okHttp.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void loadComplete(Common common) {
                        // Only result code 5003 is parsed; any other code just shows the server
                        // message.
                        if (common.getResCode().equals("5003")) {
                            try {
                                JSONObject jsonObject = new JSONObject(common.getResData());

                                // optInt gives 0 for a missing key, so a reply without enabled or
                                // is_sub counts as neither in use nor reserved.
                                int enabled = jsonObject.optInt("enabled");//判断是否被使用
                                int is_sub = jsonObject.optInt("is_sub");//判断是否被预约

                                mac_address = jsonObject.optString("mac_address");
                                device_id = jsonObject.optString("device_id");

                                Log.i(TAG, "loadComplete: "+jsonObject.optString("device_type"));

                                // Both flags must be 0 to try opening. If enabled is 1 the in-use
                                // toast wins even when is_sub is also 1, and values other than 0
                                // or 1 show nothing at all.
                                if(enabled==0&&is_sub==0){
                                       // A non-empty device_id takes precedence: OpeningActivity
                                       // gets the number and device_id, and the scanned device
                                       // list is never consulted.
                                       if (!TextUtils.isEmpty(device_id)) {//远程开锁
                                           startActivity(new Intent(MobikeOpenActivity.this, OpeningActivity.class)
                                                   .putExtra("mobike_num", et_mobilke_num.getText().toString().trim()).putExtra("device_id", device_id));
                                           finish();
                                           return;
                                       }
                                       // 在已扫描到的设备中查找该锁
                                       for(int i=0;i<QrCodeActivity.deviceBeanList.size();i++) {
                                           // Compares the server MAC address with each scanned
                                           // device's string form. The first match starts
                                           // OpeningActivity with that device object, not the
                                           // string, as the mac_address extra.
                                           if (mac_address.equals(QrCodeActivity.deviceBeanList.get(i).getDevice().toString())) {
                                               Log.i(TAG, "＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋");
                                               startActivity(new Intent(MobikeOpenActivity.this, OpeningActivity.class)
                                                       .putExtra("mobike_num",et_mobilke_num.getText().toString().trim())
                                                       .putExtra("mac_address", QrCodeActivity.deviceBeanList.get(i).getDevice()));
                                               Log.i(TAG, "＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋"+QrCodeActivity.deviceBeanList.get(i)+"");
                                               finish();
                                               return;
                                           }
                                       }
                                    // Reached when device_id is empty and no scanned device
                                    // matches, including when the scan list is empty.
                                    MakeToast.showToast(MobikeOpenActivity.this,"没有发现小红骑，请重试！");
                                }else if (enabled == 1) {
                                    MakeToast.showToast(MobikeOpenActivity.this, "该设备在使用中，请找寻其他锁吧！");
                                }else if (is_sub == 1){
                                    MakeToast.showToast(MobikeOpenActivity.this, "该设备已被预约，请找寻其他锁吧！");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MakeToast.showToast(MobikeOpenActivity.this, common.getResMsg());
                        }
                    }
                });
                break;
        }
    }
}
