/*
 * Shows the user's credit points, with a header whose height is sized from the screen height.
 * initView sends request 1013 with the id and verify token read in getLayoutID; a 13003 reply
 * fills the total points, the latest change and its time, and any other reply shows the server
 * message. Clicks lead to the points history, a rules web page and the negative record screen.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.util.MakeToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PointActivity extends BaseActivity {

    private static final String TAG = "PointActivity";
    private ImageView left_title_back;
    private TextView normal_title_text;
    private RelativeLayout rl_point_top;
    private TextView tv_total_point;
    private TextView tv_time;
    private TextView tv_money;
    private TextView tv_point_history;
    private LinearLayout ll_rule;
    private LinearLayout ll_fu_record;
    private String userId;
    private String verify;

    @Override
    public int getLayoutID() {
        // getPoint, called from initView, sends these values, so they must be loaded before
        // initView runs; missing keys give empty strings.
        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_point;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("信用积分");

        rl_point_top = (RelativeLayout) findViewById(R.id.rl_point_top);
        // The header spans the full width and is 221/640 of the screen height, for example 663 px
        // on a screen 1920 pixels tall.
        rl_point_top.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), (int) (221 / 640.0 * getScreenHeight())));
        tv_total_point = (TextView) findViewById(R.id.tv_total_point);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_point_history = (TextView) findViewById(R.id.tv_point_history);
        ll_rule = (LinearLayout) findViewById(R.id.ll_rule);
        ll_fu_record = (LinearLayout) findViewById(R.id.ll_fu_record);

        // The request is sent from initView only, so the values are not refreshed when the screen
        // resumes.
        getPoint();
    }

    @Override
    public void getData() {
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_point_history.setOnClickListener(this);
        ll_rule.setOnClickListener(this);
        ll_fu_record.setOnClickListener(this);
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
            case R.id.tv_point_history:
                startActivity(new Intent(this, PointHistoryActivity.class));
                break;
            case R.id.ll_rule:
                // WebsActivity receives the page address and the title as extras.
                Intent intent = new Intent(this, WebsActivity.class);
                intent.putExtra("url","http://api.bikeshare.example/Admin/Guide/content/id/22");
                intent.putExtra("title", "规则解读");
                startActivity(intent);
                break;
            case R.id.ll_fu_record:
                startActivity(new Intent(this, NegativeRecordActivity.class));
                break;
        }
    }

    /**
     * 信用积分
     */
    private void getPoint() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 1013 returns the point data, and 13003 below marks success.
        OKHttpCommons request = new OKHttpCommons(false, PointActivity.this, "https://api.bikeshare.example/index.php/Api/Index/index", "1013", json);
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common result) {
                if (result.getResCode().equals("13003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResData());
                        tv_total_point.setText(jsonObject.optString("integral"));
                        tv_money.setText("信用积分 +"+jsonObject.optString("l_integral"));
                        // A value in the form yyyy-MM-dd HH:mm:ss ends up as yyyy.MM.dd HH:mm
                        // without seconds; a missing key gives an empty string, which Math.min
                        // keeps in range.
                        String time = jsonObject.optString("create_time");
                        // Dashes become dots and at most the first 16 characters are kept.
                        tv_time.setText(time.replace("-", ".").substring(0, Math.min(16, time.length())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MakeToast.showToast(PointActivity.this, result.getResMsg());
                }
            }
        });
    }

}
