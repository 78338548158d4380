/*
 * Shows a feedback-success confirmation under a fixed title. Both the OK button and the back arrow
 * simply close the screen, and getData and doOther do nothing.
 */
package com.dm.xiaohongqi.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;

public class FeedBackSuccessActivity extends BaseActivity {
    private static final String TAG = FeedBackSuccessActivity.class.getSimpleName();
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView tv_ok;

    @Override
    public int getLayoutID() {
        return R.layout.activity_feed_back_success;
    }

    @Override
    public void initView() {
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("反馈成功");
        tv_ok = findViewById(R.id.tv_ok);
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

    /**
     * Both cases call finish, so either view returns to the screen below it in the back stack.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                finish();
                break;
            case R.id.left_title_back:
                finish();
                break;
        }
    }
}
