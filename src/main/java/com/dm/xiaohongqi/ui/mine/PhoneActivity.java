/*
 * Shows the current phone number passed in the "iphone" extra and decides whether the user may
 * start changing it. onResume loads the reservation, deposit and real-name flags from USER, and
 * the update button checks them in order. An active reservation or ride blocks the change, an
 * unrefunded deposit offers the purse screen, and otherwise a user with real-name data goes on to
 * UpdatePhoneActivity. An EventBus post tagged "finish" closes the screen, and onDestroy
 * unregisters.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.base.BaseDialog;
import com.dm.xiaohongqi.util.MakeToast;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PhoneActivity extends BaseActivity {

    private static final String TAG = "PhoneActivity";
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView tv_update_phone;
    private TextView tv_curt_phone;
    private String userId;
    private String verify;
    private String isHaveDeposit;
    private String isRealName;
    private String open_appoint;

    @Override
    public int getLayoutID() {
        EventBus.getDefault().register(this);
        return R.layout.activity_phone;
    }

    @Subscriber(tag = "finish")
    public void finish(String s){
        finish();
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText(R.string.telphone);
        tv_update_phone = (TextView) findViewById(R.id.tv_update_phone);
        tv_curt_phone = (TextView) findViewById(R.id.tv_curt_phone);
        // If the extra is absent, string concatenation shows the word null.
        tv_curt_phone.setText("您当前的手机号为 "+ getIntent().getStringExtra("iphone"));
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_update_phone.setOnClickListener(this);

    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_update_phone:
                // These flags come from onResume with an empty-string default, so equals never
                // sees null, and onResume runs before the screen takes clicks.
                if (open_appoint.equals("1")){
                    MakeToast.showToast(PhoneActivity.this,"预约中不允许更换手机号！");
                }else if (open_appoint.equals("2")){
                    MakeToast.showToast(PhoneActivity.this,"骑行中不允许更换手机号！");
                }else{
                    // A deposit flag other than "1" or "0" makes the button do nothing.
                    if (isHaveDeposit.equals("1")) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.showDialog(PhoneActivity.this, "更换手机号需先退押金您还未退押金,是否前去退押金？", "确定");
                        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                            @Override
                            public void okClick(View view) {
                                startActivity(new Intent(PhoneActivity.this, PurseActivity.class));
                            }
                        });
                    } else if (isHaveDeposit.equals("0")){
                        if (isRealName.equals("0")){
                            showToast(PhoneActivity.this,"当前手机号无个人信息绑定所以无需更换,使用新手机号登录注册即可。");
                        }else{
                            // Forwards the name extra this screen received, unchanged.
                            startActivity(new Intent(this, UpdatePhoneActivity.class).putExtra("name", getIntent().getStringExtra("name")));
                        }
                    }
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        isRealName = preferences.getString("isRealName", "");
        isHaveDeposit = preferences.getString("isHaveDeposit", "");
        verify = preferences.getString("verify", "");
        open_appoint = preferences.getString("open_appoint", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
