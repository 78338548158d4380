/*
 * Shows the user's wallet (balance, deposit and rechargeable amounts) and starts top-up payments
 * through either the WeChat or the Alipay SDK, plus deposit top-up or refund. onResume fetches the
 * wallet and label list via getLabel and the required deposit via needDeposit, and these fill the
 * shared fields status, deposit, need_deposit and labels_id. A tap on tv_now_pay posts the chosen
 * label and method to the pay endpoint. The reply goes either to pay(), which runs Alipay on a
 * worker thread and reports back through mHandler, or to doWeiXinPay, genPayReq and sendPayReq,
 * which hand a PayReq to the WeChat API. getLayoutID must run first because it loads the
 * preferences, user id and verify token that every request and onResume use.
 */
package com.dm.xiaohongqi.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.PurseLabelsAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.base.BaseDialog;
import com.dm.xiaohongqi.bean.PursesLable;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.method.alipay.PayResult;
import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.widget.NoScrollGridView;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @名称：PurseActivity
 * @描述：我的钱包
 */
public class PurseActivity extends BaseActivity {
    private static final String TAG = "PurseActivity";
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView right_title_text;
    private TextView tv_ts;
    private TextView tv_now_pay;
    private RelativeLayout rl_wechat;
    private RelativeLayout rl_alipay;
    private ImageView iv_wechat_yes, iv_alipay_yes;
    private NoScrollGridView gv_labels;
    private ArrayList<PursesLable> list_purse;
    PurseLabelsAdapter adapter;
    private SharedPreferences preferences;
    private String userId, verify;
    /**
     * Sent as the payment parameter by alipay(), and it also decides whether the reply's url field
     * is treated as an Alipay order string or as WeChat JSON; it starts as "2" and changes only
     * through the two method rows.
     */
    private String peyMethod = "2";//支付方式1、微信 2、支付宝
    /**
     * Id of the selected recharge label, sent as the recharge parameter; it stays empty until
     * getLabel loads a non-empty list, then it follows grid taps.
     */
    private String labels_id = "";
    private IWXAPI api;

    /**
     * Copied from the WeChat branch of the pay reply in alipay() and read only by genPayReq, so
     * they hold the most recent order's values.
     */
    private String partnerId, prepayId, packageValue, noncestr, timestamp, sign;
    private PayReq payReq;
    private TextView tv_balance, tv_deposit, tv_recharge;
    /**
     * Wallet status from getLabel's info object; null until the first successful load, and it
     * selects both the tv_recharge label and the tv_recharge click branch.
     */
    private String status;
    private String deposit;
    /**
     * Read once in getLayoutID, so a later change to the stored value is not seen by onClick until
     * this activity is created again.
     */
    private String open_appoint;

    @Override
    public int getLayoutID() {
        // Loads the user's id and verify token before the layout is returned; backDeposit,
        // getLabel and alipay send these values, and the preferences field is reused by onResume.
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        open_appoint = preferences.getString("open_appoint", "");
        return R.layout.activity_purse;
    }

    @Override
    public void initView() {
        // The same app id is registered here and again in doWeiXinPay, and isWXAppInstalled is
        // checked on this instance before any WeChat payment.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        list_purse = new ArrayList<>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("我的钱包");
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setText("查看交易明细");
        tv_ts = (TextView) findViewById(R.id.tv_ts);
        // Offset 16 is where the full-width book-title bracket starts: six characters, a comma and
        // nine more come before it. So the clickable range from 16 to the end covers exactly the
        // bracketed agreement name.
        SpannableString spannableString = new SpannableString("点击立即充值,即表示阅读并已同意《充值协议》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent launchIntent = new Intent(PurseActivity.this, WebsActivity.class);
                launchIntent.putExtra("url", "http://app.cyclehub.example/Admin/Guide/content/id/6");
                launchIntent.putExtra("title", "充值协议");
                startActivity(launchIntent);
            }
        }, 16, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the same 16-to-end range red (ARGB 0xffd80c18) so the link stands out once its
        // underline is removed.
        spannableString.setSpan(new ForegroundColorSpan(0xffd80c18), 16, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_ts.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan and
        // the agreement link would not open.
        tv_ts.setMovementMethod(LinkMovementMethod.getInstance());
        // Must come after setText, because it edits the Spannable that the TextView now holds.
        removeHyperLinkUnderline(tv_ts);
        tv_now_pay = (TextView) findViewById(R.id.tv_now_pay);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        iv_wechat_yes = (ImageView) findViewById(R.id.iv_wechat_yes);
        iv_alipay_yes = (ImageView) findViewById(R.id.iv_alipay_yes);
        gv_labels = (NoScrollGridView) findViewById(R.id.gv_labels);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
    }

    /**
     * Adds a NoUnderlineSpan over the same range starting at offset 16 as the link, so the
     * ClickableSpan's default underline is turned off; text that is not a Spannable is left
     * unchanged.
     */
    private void removeHyperLinkUnderline(TextView tv) {
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            Log.i("test", "true");
            Spannable s = (Spannable) tv.getText();
            NoUnderlineSpan underlineSpan = new NoUnderlineSpan();
            s.setSpan(underlineSpan, 16, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }

    }

    /**
     * An UnderlineSpan whose only change is to clear the paint's underline flag, which cancels the
     * underline the ClickableSpan draws over the same range.
     */
    @SuppressLint("ParcelCreator")
    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

    }


    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        // Every clickable view uses the activity as its listener, and onClick tells them apart by
        // view id.
        left_title_back.setOnClickListener(this);
        right_title_text.setOnClickListener(this);
        tv_now_pay.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        // Opened on every click, but only the two payment-method cases write to the editor.
        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.right_title_text:
                startActivity(new Intent(this, PurseDetailActivity.class));
                break;
            case R.id.rl_wechat:
                peyMethod = "1";
                iv_wechat_yes.setVisibility(View.VISIBLE);
                iv_alipay_yes.setVisibility(View.GONE);
                // Choosing either method stores "no" under both keys, so neither key records which
                // method was chosen.
                editor.putString("is_register", "no");//微信支付
                editor.putString("is_deposit", "no");//微信支付
                editor.apply();
                break;
            case R.id.rl_alipay:
                peyMethod = "2";
                iv_wechat_yes.setVisibility(View.GONE);
                iv_alipay_yes.setVisibility(View.VISIBLE);
                editor.putString("is_register", "no");//支付宝
                editor.putString("is_deposit", "no");//支付宝
                editor.apply();
                break;
            case R.id.tv_now_pay:
                // The same request is used for both methods; peyMethod, set by the rows above,
                // decides which SDK alipay() hands the reply to.
                alipay();
                break;
            case R.id.tv_recharge:
                //充值押金 退款押金
                if ("3".equals(status)) {
                    // need_deposit comes from needDeposit, which runs on each onResume; the extra
                    // is whatever value it has when the user taps.
                    startActivity(new Intent(this, RechargeDepositActivity.class).putExtra("deposit", need_deposit));
                } else if ("2".equals(status)) {
                    // Refunds are blocked with a toast while open_appoint is "1" (a booking) or
                    // "2" (a ride). Any other value, including an empty string, shows the confirm
                    // dialog.
                    if (open_appoint.equals("1")) {
                        MakeToast.showToast(this, "预约中不允许退还押金！");
                    } else if (open_appoint.equals("2")) {
                        MakeToast.showToast(this, "骑行中不允许退还押金！");
                    } else {
                        // backDeposit runs only from the dialog's OK callback, so the refund
                        // request needs explicit confirmation.
                        final BaseDialog dialog = new BaseDialog();
                        dialog.showDialog(this);
                        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                            @Override
                            public void okClick(View view) {
                                backDeposit();
                            }
                        });
                    }
                } else if (status != null) {
                    // Any other loaded status, such as "1" when the button reads as refund in
                    // progress, disables the button. A null status means the wallet has not loaded
                    // yet, so the tap does nothing.
                    tv_recharge.setEnabled(false);
                }
                break;
        }
    }

    /**
     * 支付
     */
    private void alipay() {
        // Posts the user id, payment method, a fixed pay_type of "2" and the selected label id. A
        // reply with code "10113" routes the url field to Alipay or WeChat by peyMethod, and every
        // other code or a parse error shows a failure toast.
        OkHttpUtils.post()
                .addParams("user_id", userId)
                .addParams("payment", peyMethod)//1：微信 2支付宝
                .addParams("pay_type", "2")
                .addParams("recharge", labels_id)
                .url("https://app.cyclehub.example/index.php/Admin/Pay/pay")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("damai", "exception1111" + e);
                        MakeToast.showToast(PurseActivity.this, "系统繁忙，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("damai", "jsonObject=======" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.optString("code").equals("10113")) {
                                if (peyMethod.equals("2")) {//支付宝
                                    // For Alipay the url field is passed unchanged as the order
                                    // string to payV2.
                                    pay(jsonObject.optString("url"));
                                } else if (peyMethod.equals("1")) {//微信
                                    // For WeChat the url field is itself a JSON string, so it is
                                    // parsed a second time to extract the signed fields that
                                    // PayReq needs.
                                    JSONObject json = new JSONObject(jsonObject.optString("url"));
                                    partnerId = json.optString("partnerid");
                                    prepayId = json.optString("prepayid");
                                    packageValue = json.optString("package");
                                    noncestr = json.optString("noncestr");
                                    timestamp = json.optString("timestamp");
                                    sign = json.optString("sign");
                                    // If WeChat is not installed, the parsed fields are kept in
                                    // their members but no request is sent.
                                    if (!api.isWXAppInstalled()) {
                                        MakeToast.showToast(PurseActivity.this, "您还没有安装微信，请安装新版微信");
                                    } else {
                                        doWeiXinPay();
                                    }

                                }
                            } else {
                                MakeToast.showToast(PurseActivity.this, "支付失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MakeToast.showToast(PurseActivity.this, "支付失败");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });

    }

    /**
     * Creates a fresh PayReq for each payment, so values from an earlier order are not reused,
     * then fills and sends it.
     */
    private void doWeiXinPay() {
        payReq = new PayReq();
        api.registerApp("YOUR_WECHAT_APP_ID");
        genPayReq();
    }

    /**
     * Copies the fields saved by alipay() into the request, then sends it at once; the order of
     * steps matters because sendPayReq reads payReq.
     */
    private void genPayReq() {
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = partnerId;// 商户号
        payReq.prepayId = prepayId;// 预支付交易会话ID
        payReq.packageValue = packageValue;// 扩展字段
        payReq.nonceStr = noncestr;// 随机字符串
        payReq.timeStamp = timestamp;// 时间戳
        payReq.sign = sign;// 签名
        sendPayReq();
    }

    private void sendPayReq() {
        // Only sends the request; this class has no handler for the WeChat result and does not
        // refresh the wallet after a WeChat payment.
        api.sendReq(payReq);
    }

    /**
     * Runs on the thread that created the activity, so pay()'s worker thread can post the Alipay
     * result here and toasts and views are updated from the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the map returned by payV2; PayResult reads the status code from
                    // it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("damai", "handleMessage: " + resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MakeToast.showToast(PurseActivity.this, "支付成功");
                        // Reloads the wallet and labels after a successful Alipay payment so the
                        // new balance appears.
                        getLabel();
                    } else {
                        // "8000"表示支付结果仍在处理中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            MakeToast.showToast(PurseActivity.this, "支付结果正在处理中...");
                        } else {
                            // 其他值均视为支付失败
                            MakeToast.showToast(PurseActivity.this, "支付失败");
                        }
                    }
                    break;
                }

            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * wrapped in a message with what = 1, the only case mHandler handles.
     */
    public void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PurseActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //退还押金
    private void backDeposit() {
        // Builds the request body from the stored id and verify token; a JSONException here is
        // only logged and the request is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends request code "1016" to the shared API endpoint through OKHttpCommons, which calls
        // loadComplete with the parsed result.
        OKHttpCommons com = new OKHttpCommons(false, this, "https://app.cyclehub.example/index.php/Api/Index/index", "1016", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void loadComplete(Common com) {
                // On result code "16003" it opens the success screen with the deposit amount that
                // getLabel last loaded; any other code shows the server's message.
                if (com.getResCode().equals("16003")) {
                    MakeToast.showToast(PurseActivity.this, "申请退还押金成功");
                    startActivity(new Intent(PurseActivity.this, BackSuccessActivity.class).
                            putExtra("deposit", deposit));
                } else {
                    MakeToast.showToast(PurseActivity.this, com.getResMsg());
                }
            }
        });
    }

    //获取标签列表
    private void getLabel() {
        // Sends request code "1005" and, on result code "5003", fills balance, deposit and status
        // from the info object and rebuilds the recharge label grid from list. Called on each
        // onResume and after an Alipay success.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(false, this, "https://app.cyclehub.example/index.php/Api/Index/index", "1005", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void loadComplete(Common com) {
                if (com.getResCode().equals("5003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        String balance = jsonObject.optJSONObject("info").optString("balance");
                        tv_balance.setText(balance);
                        deposit = jsonObject.optJSONObject("info").optString("deposit");
                        tv_deposit.setText("押金" + deposit + "元");
                        status = jsonObject.optJSONObject("info").optString("status");
                        // Only "1", "2" and "3" change the button text; any other status leaves
                        // the previous text.
                        switch (status) {
                            case "1":
                                tv_recharge.setText("退款中");
                                break;
                            case "2":
                                tv_recharge.setText("押金退款");
                                break;
                            case "3":
                                tv_recharge.setText("充值押金");
                                break;
                        }
                        // If list is missing, optString gives an empty string and this throws, so
                        // the catch skips the grid rebuild while the balance fields above are
                        // already set.
                        JSONArray jsonArray = new JSONArray(jsonObject.optString("list"));
                        // The list is cleared before refilling so repeated loads do not add
                        // duplicate labels. If the new array is empty, no new adapter is set and
                        // labels_id keeps its earlier value.
                        if (list_purse.size() > 0) {
                            list_purse.clear();
                        }
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PursesLable purseLable = new PursesLable();
                                JSONObject object = jsonArray.optJSONObject(i);
                                purseLable.setId(object.optString("id"));
                                purseLable.setFull(object.optString("full"));
                                purseLable.setSend(object.optString("send"));
                                // Exactly one label starts selected, the first, and labels_id is
                                // set to match it below.
                                if (i == 0) {
                                    purseLable.setIs_selected(true);
                                } else {
                                    purseLable.setIs_selected(false);
                                }
                                list_purse.add(purseLable);
                            }
                            adapter = new PurseLabelsAdapter(PurseActivity.this, list_purse, R.layout.item_labels);
                            gv_labels.setAdapter(adapter);
                            labels_id = list_purse.get(0).getId();
                            gv_labels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The tapped label's id is taken even when it is already
                                    // selected. Otherwise every label is cleared and the tapped
                                    // one is marked, keeping a single selection.
                                    labels_id = list_purse.get(position).getId();
                                    if (!list_purse.get(position).is_selected()) {
                                        for (int t = 0; t < list_purse.size(); t++) {
                                            list_purse.get(t).setIs_selected(false);
                                        }
                                        list_purse.get(position).setIs_selected(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MakeToast.showToast(PurseActivity.this, com.getResMsg());
                }
            }
        });
    }

    private String isHaveDeposit;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after the agreement page or the deposit
        // screen, so the wallet and the required deposit are always reloaded.
        isHaveDeposit = preferences.getString("isHaveDeposit", "");
        getLabel();
        needDeposit();
    }

    /**
     * Set by needDeposit's response and passed to RechargeDepositActivity; it keeps its last value
     * if a later response fails to parse.
     */
    private String need_deposit;

    /**
     * Posts request code "1029" with no user parameters and reads resData.deposit. If resData is
     * missing, getJSONObject throws and the exception is only logged.
     */
    private void needDeposit() {
        OkHttpUtils.post()
                .addParams("code", "1029")
                .url("https://app.cyclehub.example/index.php/Api/Index/index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("young", "exception1111" + e);
                        MakeToast.showToast(PurseActivity.this, "系统繁忙，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            need_deposit = jsonObject.getJSONObject("resData").optString("deposit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }
}
