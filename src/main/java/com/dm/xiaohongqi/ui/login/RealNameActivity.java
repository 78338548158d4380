/*
 * Collects a real name and an identity number and sends them with the stored user id and verify
 * token under code 1004. The two text watchers and onClick share one rule: the button works only
 * while both fields have text. On click the number must also pass isPersionIdNO before realName
 * runs. When the reply's result code is 4003, the screen stores isRealName as "1" in the USER
 * preferences and closes. Any other code shows the reply message as a toast.
 */
package com.dm.xiaohongqi.ui.login;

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
import com.dm.xiaohongqi.method.OKHttpCommon;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.widget.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends BaseActivity {
    private static final String TAG = RealNameActivity.class.getSimpleName();
    private ImageView left_title_back;
    private TextView normal_title_text;
    private ProgressView preview_view;
    /**
     * Step icons passed to the progress view, in order: two finished icons, the current icon at
     * index 2, then one future icon.
     */
    private int[] images = new int[]{R.mipmap.flow_finished, R.mipmap.flow_finished, R.mipmap.flow_currt, R.mipmap.flow_future};
    private EditText et_real_name;
    private EditText et_identity_code;
    private TextView tv_identification;
    /**
     * Kept as a field because the callback in realName writes isRealName back into this same USER
     * store.
     */
    private SharedPreferences preferences;
    private String userId;
    private String verify;

    @Override
    public int getLayoutID() {
        // userId and verify fall back to an empty string when absent, and are then sent unchanged
        // in the request body.
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_real_name;
    }

    @Override
    public void initView() {
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("实名认证");
        preview_view = findViewById(R.id.preview_view);
        preview_view.setImages(this, images);
        et_real_name = findViewById(R.id.et_real_name);
        et_identity_code = findViewById(R.id.et_identity_code);
        tv_identification = findViewById(R.id.tv_identification);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_identification.setOnClickListener(this);
        // Both watchers apply one rule: a typed name with an empty ID field keeps the button grey
        // (btn_hide_bg) and disabled. Lengths are untrimmed, so a lone space counts as text.
        et_real_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (et_real_name.length() > 0 && et_identity_code.length() > 0) {
                    tv_identification.setBackgroundResource(R.drawable.btn_bg);
                    tv_identification.setEnabled(true);
                } else {
                    tv_identification.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_identification.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_identity_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same check as the name watcher, reading both fields, so the button state is the
                // same whichever field was edited last.
                if (et_real_name.length() > 0 && et_identity_code.length() > 0) {
                    tv_identification.setBackgroundResource(R.drawable.btn_bg);
                    tv_identification.setEnabled(true);
                } else {
                    tv_identification.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_identification.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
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
            case R.id.tv_identification:
                // Lengths are checked again at click time; if either field is empty, the button is
                // disabled instead of sending anything.
                if (et_real_name.length() > 0 && et_identity_code.length() > 0) {
                    // isPersionIdNO gets the trimmed number. Only a true result sends the request;
                    // otherwise a toast asks for a correct ID number.
                    if (isPersionIdNO(et_identity_code.getText().toString().trim())) {
                        realName();
                    } else {
                        MakeToast.showToast(this, "请输入正确的身份证号");
                    }
                } else {
                    tv_identification.setEnabled(false);
                }
                break;
        }
    }


    /**
     * Builds the body from the stored credentials plus the trimmed name and ID number. A
     * JSONException is only printed, so the request still goes out with whatever keys were already
     * put.
     */
    private void realName() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("name", et_real_name.getText().toString().trim());
            json.put("identity", et_identity_code.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same endpoint URL appears elsewhere with other code strings (1018 and 1019 in the
        // repair screen). The reply arrives in the listener set just below.
        OKHttpCommon com = new OKHttpCommon(this, "https://app.bikeshare.example/index.php/Api/Index/index", "1004", json);
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // 处理数据
                if (common.getResCode().equals("4003")) {
                    // Marks verification as done in the USER store before closing. apply() writes
                    // asynchronously, so the screen does not wait for the disk.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("isRealName", "1");
                    edit.apply();
                    finish();
                } else {
                    MakeToast.showToast(RealNameActivity.this, common.getResMsg());
                }

            }
        });
    }
}
