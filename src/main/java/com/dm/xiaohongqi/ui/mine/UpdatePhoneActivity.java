/*
 * Reuses LoginActivity's form, code request and button logic to change the logged-in user's phone
 * number. getLayoutID calls super so the preferences are open, then reads the stored userId and
 * verify and returns a different layout. That layout must contain every view id LoginActivity's
 * initView looks up. submit is replaced by a "1021" request carrying those credentials with the
 * new number and code. On "21003" it saves the number, posts a "finish" event, then closes.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.util.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 更换手机号: the login form for the new number and the SMS code sent to it (Index 1021). On success PhoneActivity
 * is closed through the EventBus tag "finish".
 */
public class UpdatePhoneActivity extends LoginActivity {
    private String userId;
    private String verify;

    @Override
    public int getLayoutID() {
        // Required: super opens preferences, and without it the next line throws
        // NullPointerException. Its returned layout is ignored.
        super.getLayoutID();
        // Both values default to "" when no user is stored, and they are sent as they are.
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_update_phone;
    }

    @Override
    public void initView() {
        super.initView();
        // Replaces the "手机验证" title that super.initView set.
        normal_title_text.setText("更换手机号");
        ((TextView) findViewById(R.id.tv_name)).setText("实名认证用户: " + getIntent().getStringExtra("name"));
    }

    @Override
    protected void submit() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("iphone", et_phone.getText().toString().trim());
            json.put("code", et_code.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(true, this, "https://app.bikeshare.example/index.php/Api/Index/index", "1021", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Shows the server message for every reply, success or failure.
                MakeToast.showToast(UpdatePhoneActivity.this, common.getResMsg());
                if (common.getResCode().equals("21003")) {
                    SharedPreferences.Editor edit = preferences.edit();
                    // Stores the number the server returns, not the text typed in the field.
                    edit.putString("iphone", common.getResData());
                    edit.apply();
                    // Uses the EventBus post(event, tag) form; subscribers for the tag "finish"
                    // are notified before this screen closes.
                    EventBus.getDefault().post("finish", "finish");
                    finish();
                }
            }
        });
    }
}
