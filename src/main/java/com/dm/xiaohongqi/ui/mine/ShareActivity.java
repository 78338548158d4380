/*
 * Invite-friends screen: shows the user's invite code and an illustration, links to the rules
 * page, and shares an invitation link through ShareSDK's one-key share panel. The stored "iphone"
 * value is shown as the invite code, and the stored "userId" is appended as uid to each share
 * link. Share outcomes come back through a PlatformActionListener. It posts a what code of 1, 2 or
 * 3 to handler, which shows the matching toast on handler's thread.
 */
package com.dm.xiaohongqi.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.ui.WebsActivity;

import java.util.HashMap;

/**
 * 说明：邀请好友
 */
public class ShareActivity extends BaseActivity {
    private static final String TAG = "ShareActivity";
    private TextView right_title_text;
    private ImageView iv_ce;
    private TextView tv_share, tv_code;
    private TextView normal_title_text;
    private ImageView left_title_back;
    /**
     * Both values are read once from the "USER" preferences in getLayoutID. A missing key becomes
     * the empty string, so the code label and share links then carry nothing after their prefixes.
     */
    private String iphone,userId;

    @Override
    public int getLayoutID() {
        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        iphone = preferences.getString("iphone", "");
        userId=preferences.getString("userId","");
        return R.layout.activity_share;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("邀请好友");
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setText("查看详细规则");
        iv_ce = (ImageView) findViewById(R.id.iv_ce);
        // Height keeps a 360:347 width-to-height ratio against the screen width. For example, a
        // 1080-pixel-wide screen gives 1080*347/360 = 1041 pixels, with integer division
        // truncating any remainder.
        iv_ce.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), getScreenWidth() * 347 / 360));
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_code.setText("你的邀请码:"+iphone);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        right_title_text.setOnClickListener(this);
        tv_share.setOnClickListener(this);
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
            case R.id.tv_share:
                showShare();
                break;
            case R.id.right_title_text:
                Intent intent = new Intent(ShareActivity.this, WebsActivity.class);
                intent.putExtra("url", "http://app.bikeshare.example/Admin/Guide/content/id/16");
                intent.putExtra("title", "邀请好友详细规则");
                startActivity(intent);
                break;
        }
    }

    /**
     * 分享
     */
    private void showShare() {
        // If the ShareSDK classes are absent at runtime, the NoClassDefFoundError is only logged,
        // and the method still goes on to build the share panel.
        try {
            ShareSDK.initSDK(this);
        } catch (NoClassDefFoundError err) {
            Log.d("showShare", "NoClassDefFoundError");
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl("http://app.bikeshare.example/Public/upload/20170704/595b2c1ea98ec.png");
        oks.disableSSOWhenAuthorize();
        oks.setTitle("走路太远？打车太近？小红骑为您解决～");
        // Title link, content link and site link all point to the same share page carrying this
        // user's uid, so whichever field a platform uses leads to the same invitation.
        oks.setTitleUrl("http://app.bikeshare.example/index.php/Admin/Api/share?uid="+userId);
        oks.setText("扫码即可开锁，路边空地还车。一小时只需一块钱，快点加入我们骑行大军吧！");
        oks.setUrl("http://app.bikeshare.example/index.php/Admin/Api/share?uid="+userId);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://app.bikeshare.example/index.php/Admin/Api/share?uid="+userId);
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
        oks.show(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast(ShareActivity.this, "分享成功");
                    break;
                case 2:
                    showToast(ShareActivity.this, "分享失败");
                    break;
                case 3:
                    showToast(ShareActivity.this, "您取消了分享");
            }
        }
    };
}
