/*
 * Shows the result of a deposit refund, with the amount taken from the "deposit" extra. The screen
 * can be left three ways: the title back button, the OK button or the hardware back key. Each of
 * these writes isHaveDeposit = "0" to the USER preferences and then finishes, so the stored flag
 * is cleared whenever the user leaves by any of them.
 */
package com.dm.xiaohongqi.ui.mine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;

public class BackSuccessActivity extends BaseActivity {
    private static final String TAG = "BackSuccessActivity";

    private ImageView left_title_back;
    private TextView normal_title_text;

    private TextView tv_ok, tv_deposit;

    @Override
    public int getLayoutID() {
        return R.layout.activity_back_success;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("退款结果");

        tv_ok = (TextView) findViewById(R.id.tv_ok);

        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        // A missing extra shows as "￥null", because a null string is concatenated as the text
        // "null".
        tv_deposit.setText("￥" + getIntent().getStringExtra("deposit"));
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        // A preferences editor is created on every click, even for views outside the two handled
        // ids. Only those two ids write the flag.
        SharedPreferences share = getSharedPreferences("USER", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        switch (v.getId()) {
            case R.id.left_title_back:
                edit.putString("isHaveDeposit", "0");
                // apply() commits to memory at once and writes to disk asynchronously, so finish()
                // does not wait for the disk write.
                edit.apply();
                finish();
                break;
            case R.id.tv_ok:
                edit.putString("isHaveDeposit", "0");
                edit.apply();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SharedPreferences share = getSharedPreferences("USER", Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putString("isHaveDeposit", "0");
                edit.apply();
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
