/*
 * Lets the user pay a deposit, whose amount arrives as the "deposit" intent extra, by WeChat or
 * Alipay. Tapping a method row sets peyMethod ("1" for WeChat, "2" for Alipay, the default) and
 * writes flags to the "USER" preferences. Tapping pay posts the amount and method to the server.
 * On code "10113", the reply's "url" field is either Alipay order info or a JSON object of WeChat
 * parameters. Alipay info goes to PayTask on a worker thread, whose result returns through
 * mHandler. WeChat parameters are copied into a PayReq and sent via the WeChat API. An EventBus
 * "destroy" event closes the screen.
 */
package com.dm.xiaohongqi.ui.mine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.alipay.PayResult;
import com.dm.xiaohongqi.util.MakeToast;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class RechargeDepositActivity extends BaseActivity {
    private static final String TAG = "RechargeDepositActivity";
    private ImageView left_title_back;

    private TextView normal_title_text;

    private TextView tv_now_pay;

    private RelativeLayout rl_wechat;

    private RelativeLayout rl_alipay;
    private TextView tv_deposit;
    private ImageView iv_wechat_yes;

    private ImageView iv_alipay_yes;
    private String userId;
    private String verify;
    /**
     * Payment method code sent to the server: "1" selects WeChat and "2" Alipay. It starts as "2",
     * so paying without tapping a row uses Alipay.
     */
    private String peyMethod = "2";
    private String isHaveDeposit;
    private SharedPreferences preferences;
    /**
     * WeChat payment parameters, stored from the server reply in onResponse and read later by
     * genPayReq; they hold the values of the most recent reply.
     */
    private String partnerId;
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String prepayId;
    private String sign;
    private PayReq payReq;
    private IWXAPI api ;
    @Override
    public int getLayoutID() {
        // Subscribes this activity for @Subscriber methods such as destroy; the subscription is
        // removed in onDestroy.
        EventBus.getDefault().register(this);
        preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId","");
        verify = preferences.getString("verify","");
        return R.layout.activity_recharge_deposit;
    }
    /**
     * Any EventBus post tagged "destroy" with a String payload closes this screen; the payload
     * itself is ignored.
     */
    @Subscriber(tag = "destroy")
    public void destroy(String s) {
        this.finish();
    }
    @Override
    public void initView() {
        // Creates the WeChat API for this context and registers the app id; doWeiXinPay registers
        // it again before each payment.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        left_title_back = (ImageView)findViewById(R.id.left_title_back);
        normal_title_text = (TextView)findViewById(R.id.normal_title_text);
        normal_title_text.setText("押金充值");
        tv_now_pay = (TextView)findViewById(R.id.tv_now_pay);
        rl_wechat = (RelativeLayout)findViewById(R.id.rl_wechat);
        rl_alipay = (RelativeLayout)findViewById(R.id.rl_alipay);
        iv_wechat_yes = (ImageView)findViewById(R.id.iv_wechat_yes);
        iv_alipay_yes = (ImageView)findViewById(R.id.iv_alipay_yes);
        tv_deposit = (TextView)findViewById(R.id.tv_deposit);
        // The same "deposit" extra is shown here with a yuan sign and sent unchanged as the
        // "recharge" amount, so the shown and requested amounts come from one value.
        tv_deposit.setText("￥"+getIntent().getStringExtra("deposit"));
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_now_pay.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        // A local editor on the same "USER" file; only the two method-selection branches write to
        // it.
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor peditor = preferences.edit();

        switch (v.getId()) {
            default:
                break;
            case R.id.left_title_back:
                finish();
                break;
            case R.id.rl_wechat:
                peyMethod = "1";
                iv_wechat_yes.setVisibility(View.VISIBLE);
                iv_alipay_yes.setVisibility(View.GONE);
                // Choosing either method records is_register as "no" and is_deposit as "yes" at
                // once, before any payment is attempted.
                peditor.putString("is_register","no");
                peditor.putString("is_deposit","yes");
                peditor.apply();
                break;
            case R.id.rl_alipay:
                peyMethod = "2";
                iv_wechat_yes.setVisibility(View.GONE);
                iv_alipay_yes.setVisibility(View.VISIBLE);
                peditor.putString("is_register","no");
                peditor.putString("is_deposit","yes");
                peditor.apply();
                break;
            // alipay() serves both methods: it sends peyMethod with the request and branches on it
            // when the reply arrives.
            case R.id.tv_now_pay:
                Log.i(TAG, "onClick: "+peyMethod);
                alipay();
                break;
        }
    }
    private void alipay(){

        // Posts user id, method, pay_type "1" and the deposit amount as form parameters; network
        // failures reach onError and show a busy message.
        OkHttpUtils
                .post()
                .addParams("user_id", userId)
                .addParams("payment",peyMethod)
                .addParams("pay_type","1")
                .addParams("recharge",getIntent().getStringExtra("deposit"))
                .url("https://app.service.example/index.php/Admin/Pay/pay")
                .build()
                .execute(new StringCallback()
                {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("damai", "exception1111"+e);
                        MakeToast.showToast(RechargeDepositActivity.this,"系统繁忙，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response)
                    {
                        Log.i("damai", "jsonObject======="+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // Only code "10113" continues to payment; any other code, or a reply
                            // that is not valid JSON, shows the payment-failed toast.
                            if(jsonObject.optString("code").equals("10113")){
                                if (peyMethod.equals("2")){
                                    pay(jsonObject.optString("url"));
                                }else if (peyMethod.equals("1")){
                                    // For WeChat the "url" field holds a JSON object string, whose
                                    // six fields are stored for genPayReq.
                                    JSONObject json= new JSONObject(jsonObject.optString("url"));
                                    partnerId = json.optString("partnerid");
                                    prepayId = json.optString("prepayid");
                                    packageValue  = json.optString("package");
                                    noncestr  = json.optString("noncestr");
                                    timestamp  = json.optString("timestamp");
                                    sign  = json.optString("sign");
                                    // If WeChat is not installed, the user is asked to install it
                                    // and no payment request is sent.
                                    if (!api.isWXAppInstalled()){
                                        MakeToast.showToast(RechargeDepositActivity.this,"您还没有安装微信，请安装新版微信");
                                    }else {
                                        doWeiXinPay();
                                    }
                                }
                            }else {
                                MakeToast.showToast(RechargeDepositActivity.this,"支付失败...");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            MakeToast.showToast(RechargeDepositActivity.this,"支付失败...");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }
private void doWeiXinPay(){

    payReq = new PayReq();
    api.registerApp("YOUR_WECHAT_APP_ID");
    genPayReq();
}
    /**
     * Fills the PayReq from the fields stored in onResponse plus the fixed app id, then sends it;
     * it runs only after doWeiXinPay has created payReq.
     */
    private void genPayReq() {

        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId =partnerId;
        payReq.prepayId =prepayId;
        payReq.packageValue =packageValue;
        payReq.nonceStr =noncestr;
        payReq.timeStamp =timestamp;
        payReq.sign = sign;

        sendPayReq();
    }
    private void sendPayReq() {
        api.sendReq(payReq);
    }
    /**
     * Created on the main thread, so handleMessage runs there and can show toasts and finish the
     * activity. Only what == 1, posted by pay(), is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Map returned by payV2 on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("damai", "handleMessage: "+resultStatus);
                    // Status "9000" stores isHaveDeposit as "1" and closes the screen. "8000" only
                    // reports that the result is pending, and any other status reports failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MakeToast.showToast(RechargeDepositActivity.this, "支付成功");
                        SharedPreferences.Editor peditor = preferences.edit();

                        peditor.putString("isHaveDeposit","1");
                        peditor.apply();
                        finish();
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        MakeToast.showToast(RechargeDepositActivity.this, "支付结果正在处理中...");
                    }else{
                        MakeToast.showToast(RechargeDepositActivity.this, "支付失败...");
                    }
                    break;
            }
        }
    };
    /**
     * Runs payV2 with the server-built order string on a new thread. It then posts the result map
     * to mHandler with what = 1, so the outcome is handled on the main thread.
     */
    public void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeDepositActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        // Removes the EventBus subscription made in getLayoutID, so "destroy" events no longer
        // reach this finished activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
