/*
 * Shows the summary of a finished ride using the launching Intent's extras (price, consum,
 * balance, id, equip), and routes taps to going back, sharing, the trip detail screen or the fault
 * screen. doOther posts the order id through OKHttpCommons with a completion listener that ignores
 * the response. userId is read from the USER preferences in getLayoutID, and showShare later puts
 * it into the shared link. ShareSDK reports the share outcome through a callback, which forwards
 * codes 1, 2 or 3 to a Handler that turns them into toasts.
 */
package com.dm.xiaohongqi.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.mine.TripDetailActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TripEndActivity extends BaseActivity {
    private static final String TAG = "TripEndActivity";

    private ImageView left_title_back;
    private TextView right_title_text, normal_title_text, tv_price, tv_time, tv_balance, tv_share;
    private RelativeLayout rl_trip_detail;
    private String userId;

    /**
     * Maps msg.what to a toast: 1 is success, 2 is failure and 3 is cancel, and any other code is
     * ignored. The share callback only sends empty messages, so msg.what is the only field that
     * carries anything here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://成功
                    showToast(TripEndActivity.this, "分享成功");
                    break;
                case 2://失败
                    showToast(TripEndActivity.this, "分享失败");
                    break;
                case 3://取消
                    showToast(TripEndActivity.this, "您取消了分享");
                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        // The stored user id is read here while the layout id is supplied. An absent value becomes
        // the empty string, which then goes unchanged into the share link's uid parameter.
        SharedPreferences share = getSharedPreferences("USER", Activity.MODE_PRIVATE);
        userId = share.getString("userId", "");
        return R.layout.activity_trip_end;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);

        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("骑行结束");

        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setText("故障");

        rl_trip_detail = (RelativeLayout) findViewById(R.id.rl_trip_detail);

        tv_price = (TextView) findViewById(R.id.tv_price);
        // Extras are shown as raw strings. A missing extra is concatenated as the text "null", so
        // a missing price shows "- ¥ null".
        tv_price.setText("- ¥ " + getIntent().getStringExtra("price"));

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(getIntent().getStringExtra("consum") + "分钟");

        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_balance.setText(getIntent().getStringExtra("balance") + "元");

        tv_share = (TextView) findViewById(R.id.tv_share);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        right_title_text.setOnClickListener(this);
        rl_trip_detail.setOnClickListener(this);
        tv_share.setOnClickListener(this);
    }

    @Override
    protected void doOther() {
        // The body holds only orderId, taken from the "id" extra. A JSONException from put would
        // only be printed, and the request is still built.
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", getIntent().getStringExtra("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The false flag and the request code "1012" are passed to OKHttpCommons as they stand.
        // The listener below does nothing with the response, so this call changes nothing on this
        // screen.
        OKHttpCommons com = new OKHttpCommons(false, TripEndActivity.this, "https://ride.example/index.php/Api/Open/open", "1012", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_share:
                showShare();
                break;
            case R.id.rl_trip_detail:
                // The trip detail screen receives the same order id, but under the key "Id" with a
                // capital I.
                startActivity(new Intent(TripEndActivity.this, TripDetailActivity.class).
                        putExtra("Id", getIntent().getStringExtra("id")));
                break;
            case R.id.right_title_text:
                // The fault screen gets the "equip" extra forwarded unchanged.
                startActivity(new Intent(TripEndActivity.this, FaultRepairActivity.class).
                        putExtra("equip", getIntent().getStringExtra("equip")));
                break;
        }
    }

    private void showShare() {
        // If the ShareSDK class is missing, the error is only logged, and the method still goes on
        // to build and show the share panel.
        try {
            ShareSDK.initSDK(this);
        } catch (NoClassDefFoundError error) {
            Log.d("showShare", "NoClassDefFoundError");
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl("http://ride.example/Public/upload/20170704/595b2c1ea98ec.png");
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("我在「小红骑」完成了一次骑行，快来围观吧！");
        // The title link, the content url and the site url are all the same sharing address. For
        // example, userId 42 and order id 7 give the query uid=42&order_id=7.
        oks.setTitleUrl("http://ride.example/index.php/Admin/Api/sharing?uid=" + userId + "&order_id=" + getIntent().getStringExtra("id"));
        // text是分享文本
        oks.setText("邀请好友资费下调0.1元，最低骑行一小时仅需0.1元。");
        oks.setUrl("http://ride.example/index.php/Admin/Api/sharing?uid=" + userId + "&order_id=" + getIntent().getStringExtra("id"));
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://ride.example/index.php/Admin/Api/sharing?uid=" + userId + "&order_id=" + getIntent().getStringExtra("id"));
        // Each callback only posts a what code to handler: 1 on complete, 2 on error and 3 on
        // cancel. The toast is then shown from the handler's thread rather than from inside the
        // callback.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = i;
                msg.obj = platform;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = i;
                msg.obj = platform;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = i;
                msg.obj = platform;
                handler.sendEmptyMessage(3);
            }
        });
        // 启动分享GUI
        oks.show(this);
    }
}
