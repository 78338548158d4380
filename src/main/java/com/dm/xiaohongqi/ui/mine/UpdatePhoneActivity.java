package com.dm.xiaohongqi.ui.mine;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.util.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 更换手机号: the new number and the SMS code sent to it (Index 1021). On success PhoneActivity is closed
 * through the EventBus tag "finish".
 */
public class UpdatePhoneActivity extends BaseActivity {
    private static final String TAG = "UpdatePhoneActivity";
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView tv_name;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_get_code;
    private TextView tv_ok;
    private SharedPreferences preferences;
    private String userId;
    private String verify;

    @Override
    public int getLayoutID() {
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_update_phone;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("更换手机号");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText("实名认证用户: " + getIntent().getStringExtra("name"));
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (et_phone.length() > 0 && et_code.length() > 0) {
                    tv_ok.setBackgroundResource(R.drawable.btn_bg);
                    tv_ok.setEnabled(true);
                } else {
                    tv_ok.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_ok.setEnabled(false);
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
                LoginActivity.getCode(this, et_phone.getText().toString().trim(), tv_get_code);
                break;
            case R.id.tv_ok:
                updatePhone();
                break;
        }
    }

    private void updatePhone() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("iphone", et_phone.getText().toString().trim());
            json.put("code", et_code.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(true, this, "http://app.bikeshare.example/index.php/Api/Index/index", "1021", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                MakeToast.showToast(UpdatePhoneActivity.this, common.getResMsg());
                if (common.getResCode().equals("21003")) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("iphone", common.getResData());
                    edit.apply();
                    EventBus.getDefault().post("finish", "finish");
                    finish();
                }
            }
        });
    }
}
