/*
 * Shows the details of one ride, whose id arrives as the "Id" intent extra, and lets the user
 * share it. getData requests the ride with code "1027" and fills in the avatar, name, bicycle
 * number and figures, while initView sizes the white card in proportion to the screen. The share
 * button opens a one-key share sheet whose callbacks post message codes to handler. Only a
 * completed share leads to shareTrip, which reports the ride to the server with the stored user id
 * and verify value.
 */
package com.dm.xiaohongqi.ui.mine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommon;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.util.MakeToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TripDetailActivity extends BaseActivity {

    private ImageView left_title_back,iv_icon;
    private TextView normal_title_text,tv_phone,tv_distance,tv_bike_num,tv_time,tv_carbon,tv_cal;
    private String userId;
    private String verify;
    private LinearLayout ll_white,ll_trip_distence;
    private TextView right_title_text;
    /**
     * Turns share outcomes into UI actions: code 1 reports the share to the server, code 2 shows a
     * failure toast and code 3 shows a cancel toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Only a completed share, code 1, calls the server to record it.
                    shareTrip();
                }
                break;
                case 2: {
                    showToast(TripDetailActivity.this, "分享失败");
                }
                break;
                case 3: {
                    showToast(TripDetailActivity.this, "您取消了分享");
                }
                break;
                default:
                    break;
            }
        }
    };


    @Override
    public int getLayoutID() {
        // Missing keys fall back to empty strings; shareTrip and the share links both use these
        // values.
        SharedPreferences preferences = getSharedPreferences("USER",MODE_PRIVATE);
        userId = preferences.getString("userId","");
        verify=preferences.getString("verify","");
        return R.layout.activity_trip_detail;

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void initView() {
        left_title_back= (ImageView) findViewById(R.id.left_title_back);
        normal_title_text= (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("行程详情");
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setText("分享");
        ll_white = (LinearLayout) findViewById(R.id.ll_white);
        ll_trip_distence = (LinearLayout) findViewById(R.id.ll_trip_distence);
        // The card size scales a 340x472 design on a 360x640 base to the real screen; for example,
        // on 1080x1920 it gets w = 1020 and h = 1416.
        int w = (int) (340 / 360.0 * getScreenWidth());
        int h = (int) (472 / 640.0 * getScreenHeight());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        // Margins scale the same way, so on 1080x1920 they are 30 left and right, 90 at the top
        // and 216 at the bottom.
        layoutParams.setMargins((int) (10 / 360.0 * getScreenWidth()),(int) (30 / 640.0 * getScreenHeight()),
               (int) (10 / 360.0 * getScreenWidth()),(int) (72 / 640.0 * getScreenHeight()));
        ll_white.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
        iv_icon= (ImageView) findViewById(R.id.iv_icon);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        tv_distance= (TextView) findViewById(R.id.tv_distance);
        tv_bike_num= (TextView) findViewById(R.id.tv_bike_num);
        tv_time= (TextView) findViewById(R.id.tv_time);
        tv_carbon= (TextView) findViewById(R.id.tv_carbon);
        tv_cal= (TextView) findViewById(R.id.tv_cal);
    }

    @Override
    public void getData() {
        JSONObject json= new JSONObject();
        try {
            // The trip id comes from the "Id" extra set by the list screen.
            json.put("Id",getIntent().getStringExtra("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon okHttpCommon = new OKHttpCommon(TripDetailActivity.this,"https://app.cycleshare.example/index.php/Api/Index/index","1027",json);
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Code "27002" carries a JSON object describing the ride; any other code shows the
                // server's message.
                if(common.getResCode().equals("27002")){
                    try {
                        JSONObject jsonObject = new JSONObject(common.getResData());
                        // Falls back to the bundled default icon when the image can't be loaded,
                        // and caches the source image on disk.
                        Glide.with(getApplicationContext()).load(jsonObject.optString("icon")).error(R.mipmap.defalut_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_icon);
                        // Shows the nickname when there is one; otherwise it masks the middle four
                        // digits of an 11-digit phone field, so 12345678901 becomes 123****8901.
                        if(TextUtils.isEmpty(jsonObject.optString("nickname"))){
                            tv_phone.setText(jsonObject.optString("iphone").replaceAll( "(\\d{3})\\d{4}(\\d{4})","$1****$2"));
                        }else{
                            tv_phone.setText(jsonObject.optString("nickname"));
                        }
                        tv_bike_num.setText("自行车编号:"+jsonObject.optString("equip"));
                        // Distance, carbon and the "achieve" value are shown as sent, with empty
                        // text for any missing field.
                        tv_distance.setText(jsonObject.optString("consum"));
                        tv_carbon.setText(jsonObject.optString("carbon"));
                        tv_cal.setText(jsonObject.optString("achieve"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    MakeToast.showToast(TripDetailActivity.this,
                            common.getResMsg());
                }

            }
        });

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        right_title_text.setOnClickListener(this);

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
            case R.id.right_title_text:
                // The right title text acts as the share button.
                showShare();
                break;
            default:
                break;
        }
    }
    private void showShare() {
        try{
            // A NoClassDefFoundError thrown while initialising the SDK is logged, and the share
            // sheet is still built.
            ShareSDK.initSDK(this);
        }catch (NoClassDefFoundError e){
            Log.d("showShare","NoClassDefFoundError");
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl("http://app.cycleshare.example/Public/upload/20170704/595b2c1ea98ec.png");
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("我在「绿行单车」完成了一次骑行，快来围观吧！");
        // The title link, the share link and the site link are the same address, carrying the user
        // id and the trip id as query parameters.
        oks.setTitleUrl("http://app.cycleshare.example/index.php/Admin/Api/sharing?uid="+userId+"&order_id="+getIntent().getStringExtra("Id"));
        oks.setText("邀请好友资费下调0.1元，最低骑行一小时仅需0.1元。");
        // 分享链接
        oks.setUrl("http://app.cycleshare.example/index.php/Admin/Api/sharing?uid="+userId+"&order_id="+getIntent().getStringExtra("Id"));
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://app.cycleshare.example/index.php/Admin/Api/sharing?uid="+userId+"&order_id="+getIntent().getStringExtra("Id"));

// 分享的操作结果通过回调交给handler处理
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // 分享失败，throwable是异常信息
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = platform;
                // Only the message code reaches the handler; sendEmptyMessage carries no arguments
                // and no platform.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> hashMap) {

                // 成功操作
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = platform;
                // Code 1 makes the handler call shareTrip.
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onCancel(Platform platform, int action) {
                // 取消操作
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = platform;
                handler.sendEmptyMessage(3);
            }

        });

// 启动分享
        oks.show(this);
    }
    /**
     * Reports a share to the server with code "1009", sending the user id, the verify value and
     * the trip id as "rId"; the reply decides which toast appears.
     */
    private void shareTrip() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify",verify);
            json.put("rId", getIntent().getStringExtra("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // false is passed as the first constructor argument, as in the list screen's later
        // requests.
        OKHttpCommons okHttpCommons = new OKHttpCommons(false,TripDetailActivity.this,"https://app.cycleshare.example/index.php/Api/Open/open","1009",json);
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common common) {
                // Only code "9003" counts as success; every other code shows the failure toast.
                if(common.getResCode().equals("9003")){
                    showToast(TripDetailActivity.this,"分享成功");
                }else{
                    showToast(TripDetailActivity.this,"分享失败");
                }
            }
        });
    }
}
