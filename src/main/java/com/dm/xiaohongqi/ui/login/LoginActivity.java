/*
 * Phone login form. getLayoutID opens the "USER" preferences, and initView and initEvent wire up
 * the phone field, the code field and two buttons. A TextWatcher shared by both fields enables
 * submit only while both are non-empty. getCode checks the number locally, then posts it with code
 * "1001". submit posts the phone and code with "1003", and on success writes the returned user
 * fields to the preferences and closes the screen. The fields and submit are protected so a
 * subclass can reuse the form and swap in its own request.
 */
package com.dm.xiaohongqi.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.util.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证: log in (a first login registers) with the phone number and an SMS code. UpdatePhoneActivity reuses the
 * form and submits the new number instead.
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Both requests go to this one address; they differ only in the code string and JSON body
     * passed to OKHttpCommons.
     */
    private static final String URL = "https://app.bikeshare.example/index.php/Api/Index/index";
    private ImageView left_title_back;
    protected TextView normal_title_text;
    protected EditText et_phone;
    protected EditText et_code;
    private TextView tv_get_code;
    private TextView tv_submit;
    /**
     * Null until getLayoutID runs. A subclass that reads it in its own getLayoutID must call super
     * first.
     */
    protected SharedPreferences preferences;

    @Override
    public int getLayoutID() {
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("手机验证");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // The submit button changes only after the first edit in either field, so its state before
        // any typing comes from the layout.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks both fields on every change, so clearing either one disables submit
                // again.
                if (et_phone.length() > 0 && et_code.length() > 0) {
                    tv_submit.setBackgroundResource(R.drawable.btn_bg);
                    tv_submit.setEnabled(true);
                } else {
                    tv_submit.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_submit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        et_phone.addTextChangedListener(watcher);
        et_code.addTextChangedListener(watcher);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_get_code:
                getCode(et_phone.getText().toString().trim());
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * 获取验证码: a number that is not 11 digits starting with 1 is refused here; otherwise Index 1001 sends the SMS
     * code and, on "1003", the button counts down 60 seconds before it can resend.
     */
    private void getCode(String iphone) {
        // The number must be exactly 11 characters, a 1 followed by ten digits: "12345678901"
        // passes, while "1234567890" (ten digits) or any number starting with another digit is
        // refused before any request.
        if (!iphone.matches("1\\d{10}")) {
            MakeToast.showToast(this, "请输入正确的手机号");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("iphone", iphone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(true, this, URL, "1001", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // The server message is shown for every reply, whether or not the code was sent.
                MakeToast.showToast(LoginActivity.this, common.getResMsg());
                if (common.getResCode().equals("1003")) {
                    // Disabling the button first keeps a second tap from sending again and
                    // starting another timer.
                    tv_get_code.setEnabled(false);
                    tv_get_code.setText("60秒后重发");
                    // Runs for 60000 ms and ticks every 1000 ms.
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Adding 999 rounds the seconds up. For example, 59020 ms left gives
                            // (59020+999)/1000 = 60, and 400 ms gives 1 rather than 0.
                            tv_get_code.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
                        }

                        @Override
                        public void onFinish() {
                            // The button comes back only when the countdown ends.
                            tv_get_code.setEnabled(true);
                            tv_get_code.setText("获取验证码");
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * 登录: Index 1003; on "3003" the USER keys the app reads are written and the screen closes.
     */
    protected void submit() {
        JSONObject json = new JSONObject();
        try {
            // Unlike getCode, submit does not check the number's format before sending.
            json.put("iphone", et_phone.getText().toString().trim());
            json.put("code", et_code.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(true, this, URL, "1003", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                if (common.getResCode().equals("3003")) {
                    try {
                        // On "3003" the reply data must be a JSON object string; if parsing fails,
                        // the screen stays open and no message is shown.
                        JSONObject data = new JSONObject(common.getResData());
                        SharedPreferences.Editor edit = preferences.edit();
                        // optString returns "" for a missing key, so absent fields are saved as
                        // empty strings rather than left unchanged.
                        edit.putString("userId", data.optString("id"));
                        edit.putString("verify", data.optString("verify"));
                        edit.putString("iphone", data.optString("iphone"));
                        edit.putString("isRealName", data.optString("is_real"));
                        edit.putString("isHaveDeposit", data.optString("is_deposit"));
                        edit.putString("balance", data.optString("balance"));
                        // Every successful login resets open_appoint to "0".
                        edit.putString("open_appoint", "0");
                        edit.apply();
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every code other than "3003" counts as a failure and shows the server
                    // message.
                    MakeToast.showToast(LoginActivity.this, common.getResMsg());
                }
            }
        });
    }
}
