/*
 * Shows the user's profile screen. On each resume it reads the login id and verify token from the
 * USER preferences and switches between a logged-out layout with a login prompt and a logged-in
 * layout. For a logged-in user it posts request 1015, and a 15003 reply fills the avatar, name,
 * points, balance and ride totals, with the balance also written back to USER. A scroll listener
 * fades in the top bar as the page scrolls, clicks open login, settings, points and other screens,
 * and an EventBus post tagged "back" closes the activity.
 */
package com.dm.xiaohongqi.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.login.LoginActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.widget.CircleImageView;
import com.dm.xiaohongqi.widget.ObservableScrollView;
import com.dm.xiaohongqi.widget.StatusBarCompat;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PersonalActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PersonalActivity";
    private ImageView iv_back;
    private CircleImageView iv_user_image;
    private TextView tv_user_phone;
    private ImageView lv_mine;
    private TextView tv_go_login;
    private TextView tv_point;
    private ImageView iv_setting;
    private View status_bar_fake;
    private ImageView iv_top_setting;
    /**
     * Opened once in onCreate and reused by onResume to re-read the login state on every return to
     * this screen.
     */
    SharedPreferences preferences;
    /**
     * Empty string when not logged in; onResume and the avatar click both use that to choose the
     * logged-out path.
     */
    private String userId;
    private String verify;
    /**
     * Top bar whose alpha follows the scroll position; initView starts it fully transparent.
     */
    private RelativeLayout Rlayout;
    private ObservableScrollView scrollView;
    private TextView tv_total_distance;
    private TextView tv_total_save;
    private TextView tv_achieve;
    private TextView tv_num_benifit;
    private TextView ed_money;
    private LinearLayout ll_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values default to an empty string rather than null, so the later isEmpty checks and
        // the JSON request body always get a string.
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        setContentView(R.layout.activity_personal);

        // Until the unregister in onDestroy, any String posted with the "back" tag closes this
        // screen.
        EventBus.getDefault().register(this);

        Window window = getWindow();
        // 根据系统版本设置状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor only shows when the translucent-status flag is cleared and
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which these two lines arrange.
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setStatusHeight();
        }
        // initView must run first, because initEvent attaches listeners to the views that initView
        // looks up.
        initView();
        initEvent();
    }

    /**
     * The posted String is ignored; only the tag matters.
     */
    @Subscriber(tag = "back")
    public void back(String s) {
        finish();
    }

    /**
     * 拿到id
     */
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The back arrow has its own listener, so it does not go through onClick below.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_mine = (ImageView) findViewById(R.id.lv_mine);
        tv_go_login = (TextView) findViewById(R.id.tv_go_login);
        iv_user_image = (CircleImageView) findViewById(R.id.iv_user_image);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_point = (TextView) findViewById(R.id.tv_point);
        ed_money = (TextView) findViewById(R.id.ed_money);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_top_setting = (ImageView) findViewById(R.id.iv_top_setting);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        Rlayout = ((RelativeLayout) findViewById(R.id.Rlayout));
        Rlayout.setAlpha(0);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);

        scrollView.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                //与屏幕高度的37.5%对比
                int h = (int) (0.375 * BaseActivity.getScreenHeight());
                // alpha equals y / h. For example, a screen height of 1920 gives h = 720, and y = 360
                // gives alpha 0.5.
                float alpha = 1 - ((float) h - (float) y) / (float) h;
                // The background colour is reset on every scroll callback, so only the alpha
                // varies between calls.
                Rlayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                // There are three bands: 0 < y < h fades in proportionally, y == 0 is fully
                // transparent, and y >= h is fully opaque; with h = 720, y = 900 gives alpha 1.
                if (y < h && y != 0) {
                    Rlayout.setAlpha(alpha);
                } else if (y == 0) {       /**防止上滑过快，监听不到y轴为0，所以这里如果y==0则把rlayout设置为透明*/
                    Log.i("appdev", "onScrollChanged: ");
                    Rlayout.setAlpha(0);
                } else {
                    Rlayout.setAlpha(1);
                }
            }
        });

        tv_total_distance = ((TextView) findViewById(R.id.tv_total_distance));
        tv_total_save = (TextView) findViewById(R.id.tv_total_save);
        tv_achieve = ((TextView) findViewById(R.id.tv_achieve));
        tv_num_benifit = ((TextView) findViewById(R.id.tv_num_benifit));
    }

    /**
     * 点击事件
     */
    public void initEvent() {
        // The back arrow is not registered here because initView already gave it a listener.
        iv_user_image.setOnClickListener(this);
        tv_go_login.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        iv_top_setting.setOnClickListener(this);
        tv_point.setOnClickListener(this);
    }

    /**
     * 设置状态栏的高度
     */
    public void setStatusHeight() {
        StatusBarCompat.getStatusBarHeight(this);
        Log.i(TAG, "getLayoutID: " + StatusBarCompat.getStatusBarHeight(this));
        status_bar_fake = this.findViewById(R.id.status_bar_fake);
        // Sizes the fake view to the full screen width and the status bar height, so the content
        // below starts under the translucent bar.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(BaseActivity.getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_image:
                // Profile details open only for a logged-in user; when logged out the avatar does
                // nothing, and tv_go_login is the visible way in.
                if (!TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(PersonalActivity.this, PersonDetailActivity.class));
                }
                break;
            case R.id.tv_go_login:
                startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                break;
            case R.id.tv_point:
                startActivity(new Intent(PersonalActivity.this, PointActivity.class));
                break;
            // Both setting icons open the same screen, and onResume shows or hides them together.
            case R.id.iv_setting:
                startActivity(new Intent(PersonalActivity.this, SettingActivity.class));
                break;
            case R.id.iv_top_setting:
                startActivity(new Intent(PersonalActivity.this, SettingActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because these are re-read here, a login or logout saved to USER while another screen was
        // in front shows up when this one returns.
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        Log.i(TAG, "onResume: " + userId);
        if (TextUtils.isEmpty(userId)) {
            // In the logged-out branch the default icon and the login prompt show, and all account
            // views, including ll_data, are hidden.
            Glide.with(getApplicationContext()).load(R.mipmap.defalut_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_user_image);
            lv_mine.setVisibility(View.VISIBLE);
            tv_go_login.setVisibility(View.VISIBLE);
            tv_user_phone.setVisibility(View.GONE);
            tv_point.setVisibility(View.GONE);
            iv_setting.setVisibility(View.GONE);
            iv_top_setting.setVisibility(View.GONE);
            ll_data.setVisibility(View.GONE);
        } else {
            tv_user_phone.setVisibility(View.VISIBLE);
            tv_point.setVisibility(View.VISIBLE);
            iv_setting.setVisibility(View.VISIBLE);
            iv_top_setting.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.VISIBLE);
            lv_mine.setVisibility(View.GONE);
            tv_go_login.setVisibility(View.GONE);
            // getInfo fills the fields asynchronously, so until its reply arrives they keep
            // whatever text they last had.
            getInfo();
        }
    }

    /**
     * These handlers take a View so they can serve as layout click handlers; each one only opens
     * its screen and does not check the login state.
     */
    public void minePurse(View view) {
        startActivity(new Intent(PersonalActivity.this, PurseActivity.class));
    }

    public void mineTrip(View view) {
        startActivity(new Intent(PersonalActivity.this, TripActivity.class));
    }

    public void mineBenifit(View view) {
        startActivity(new Intent(PersonalActivity.this, CouponActivity.class));
    }

    public void message(View view) {
        startActivity(new Intent(PersonalActivity.this, MessageActivity.class));
    }

    public void share(View view) {
        startActivity(new Intent(PersonalActivity.this, ShareActivity.class));
    }

    public void userGuide(View view) {
        startActivity(new Intent(PersonalActivity.this, UserGuideActivity.class));
    }


    /**
     * 获取个人信息
     */
    private void getInfo() {
        // put with String values does not throw here, so the catch only logs.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 1015 asks for the profile; the reply comes back through the listener below,
        // where 15003 means success.
        OKHttpCommons request = new OKHttpCommons(false, PersonalActivity.this, "https://api.bikeshare.example/index.php/Api/Index/index", "1015", json);
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common result) {
                if (result.getResCode().equals("15003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResData());
                        // If loading the icon fails, error() shows the default icon instead.
                        Glide.with(getApplicationContext()).load(jsonObject.optString("icon")).error(R.mipmap.defalut_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_user_image);
                        if (TextUtils.isEmpty(jsonObject.optString("nickname"))){
                            // Without a nickname the phone number is masked, keeping the first
                            // three and last four of any 11-digit run: 13812345678 becomes
                            // 138****5678.
                            tv_user_phone.setText(jsonObject.optString("iphone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                        }else{
                            tv_user_phone.setText(jsonObject.optString("nickname"));
                        }
                        tv_point.setText("信用积分 "+jsonObject.optString("integral"));
                        String balance = jsonObject.optString("balance");
                        ed_money.setText(balance+"元");
                        // Reopens the same USER file the field holds and saves the balance there;
                        // apply updates memory at once and writes to disk in the background.
                        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("balance",balance);
                        editor.apply();
                        // Each stat falls back to zero with its unit when the key is missing or
                        // empty, since optString then returns an empty string.
                        if (TextUtils.isEmpty(jsonObject.optString("consum"))){
                            setFontSize(tv_total_distance,"0分钟");
                        }else{
                            setFontSize(tv_total_distance,jsonObject.optString("consum") + "分钟");
                        }
                        if (TextUtils.isEmpty(jsonObject.optString("carbon"))){
                            setFontSize(tv_total_save,"0千克");
                        }else{
                            // carbon is divided by 1000 and rounded to one decimal, so 2350
                            // becomes 2.35 and then 2.4 kilograms; a non-numeric value makes
                            // optDouble return NaN, which round rejects with a
                            // NumberFormatException that the JSONException catch does not handle.
                            setFontSize(tv_total_save,round(jsonObject.optDouble("carbon") / 1000, 1) + "千克");
                        }
                        if (TextUtils.isEmpty(jsonObject.optString("achieve"))){
                            setFontSize(tv_achieve,"0大卡");
                        }else{
                            // achieve goes through the same divide-by-1000 and one-decimal
                            // rounding before its unit is added.
                            setFontSize(tv_achieve,round(jsonObject.optDouble("achieve") / 1000, 1) + "大卡");
                        }
                        if (TextUtils.isEmpty(jsonObject.optString("count"))){
                            // The count uses plain setText, so its unit keeps the view's normal
                            // text size.
                            tv_num_benifit.setText("0张");
                        }else{
                            tv_num_benifit.setText(jsonObject.optString("count")+"张");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For any other result code the server's message is shown as a toast, and the
                    // views keep their previous content.
                    MakeToast.showToast(PersonalActivity.this, result.getResMsg());
                }
            }
        });
    }

    /**
     * 四舍五入保留小数
     */
    public static double round(double v, int scale) {
        // The value is rounded half up by dividing by one at the given scale; Double.toString
        // gives the BigDecimal the short decimal form instead of the double's full binary
        // expansion. A NaN or infinite value makes the constructor throw NumberFormatException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The   scale   must   be   a   positive   integer   or   zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 修改textView字体大小，末尾两个字（单位）字号较小
     */
    private void setFontSize(TextView textView,String str){
        // Sizes scale from a 360-wide design, so a 1080-pixel-wide screen gives 45 px for the
        // number and 36 px for the unit. The last two characters take the smaller size, so str
        // needs at least two characters; every caller appends a two-character unit.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // 设置字体大小 （绝对值,单位：像素）
        int textSize_01 = (int) (15 / 360.0 * BaseActivity.getScreenWidth());
        int textSize_02 = (int) (12 / 360.0 * BaseActivity.getScreenWidth());
        builder.setSpan(new AbsoluteSizeSpan(textSize_01), 0, builder.length()-2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize_02), builder.length()-2, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus stops delivering "back" posts to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
