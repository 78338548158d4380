/*
 * Lists the user's coupons in a pull-to-refresh list and lets the user redeem an exchange code.
 * onCreate reads userId and verify from the USER preferences, then initView builds the list and
 * adapter and loads page 0, and initEvent wires up the clicks and the watcher on the code field.
 * doDownload asks for one page of coupons. A page 0 result replaces couponBeanList and any later
 * page is appended to it, and the screen switches between the list and an empty-state view.
 * Pulling down resets page to 0 and pulling up increments it, and a successful redemption reloads
 * from page 0 and clears the input.
 */
package com.dm.xiaohongqi.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.CouponAdapter;
import com.dm.xiaohongqi.bean.CouponBean;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommon;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.WebsActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CouponActivity";

    private ImageView left_title_back;
    private TextView right_title_text, normal_title_text, tv_exchange;
    private EditText et_exchange_code;

    private ArrayList<CouponBean> couponBeanList;
    private CouponAdapter couponAdapter;
    private PullToRefreshListView lv_coupon;
    private String userId, verify;
    private View include_empty;
    /**
     * Only the first OKHttpCommons request passes true. doDownload sets this to false right after
     * building that request, so every later page load and refresh passes false.
     */
    private boolean show = true;
    /**
     * Index of the last page requested. The refresh listener, the redemption callback and
     * doDownload all share it, and it is only ever reset to 0 or increased.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // userId and verify must be read before initView, because initView immediately calls
        // doDownload, which sends both.
        SharedPreferences share = getSharedPreferences("USER", Activity.MODE_PRIVATE);
        userId = share.getString("userId", "");
        verify = share.getString("verify", "");

        initView();
        initEvent();
    }

    public void initView() {
        couponBeanList = new ArrayList<>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("我的优惠");

        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setText("使用说明");

        lv_coupon = (PullToRefreshListView) findViewById(R.id.lv_coupon);
        // Only configures the labels and the refresh listener, so it can run before the adapter is
        // attached.
        setRefresh();

        couponAdapter = new CouponAdapter(this, couponBeanList, R.layout.item_coupon);

        lv_coupon.setAdapter(couponAdapter);
        et_exchange_code = (EditText) findViewById(R.id.et_exchange_code);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);

        include_empty = findViewById(R.id.include_empty);

        // First load of page 0, made while show is still true.
        doDownload(page);
    }

    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
        right_title_text.setOnClickListener(this);
        et_exchange_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button background follows the text only while the field is visible. Once the
                // field is hidden, changing its text leaves the background as it is.
                if (et_exchange_code.getVisibility() == View.VISIBLE) {
                    if (et_exchange_code.length() > 0) {
                        tv_exchange.setBackgroundResource(R.drawable.btn_bg);
                    } else {
                        tv_exchange.setBackgroundResource(R.drawable.btn_hide_bg);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void dismissInput() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_exchange:
                // tv_exchange works as a two-step button. The first tap reveals the field. The
                // second tap, with a non-empty code, hides the field and submits; with an empty
                // field it only shows a toast.
                if (et_exchange_code.getVisibility() == View.GONE) {
                    et_exchange_code.setVisibility(View.VISIBLE);
                    tv_exchange.setBackgroundResource(R.drawable.btn_hide_bg);
                } else if (et_exchange_code.getVisibility() == View.VISIBLE) {
                    if (et_exchange_code.length() > 0) {
                        // The field is hidden before exchangeCoupon reads it. Hiding does not
                        // clear the text, so the code is still sent.
                        et_exchange_code.setVisibility(View.GONE);
                        tv_exchange.setBackgroundResource(R.drawable.btn_bg);
                        exchangeCoupon();
                    } else {
                        MakeToast.showToast(CouponActivity.this, "请先输入兑换码");
                    }
                }
                break;
            case R.id.right_title_text:
                Intent intent = new Intent(CouponActivity.this, WebsActivity.class);
                intent.putExtra("url", "http://ride.example/Admin/Guide/content/id/17");
                intent.putExtra("title", "使用说明");
                startActivity(intent);
                break;
        }
    }

    private void exchangeCoupon() {
        JSONObject json = new JSONObject();
        try {
            // The code is trimmed, so a field holding only spaces passes the length check in
            // onClick but sends an empty CdKey.
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("CdKey", et_exchange_code.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OKHttpCommon com = new OKHttpCommon(
                CouponActivity.this, "https://ride.example/index.php/Api/Index/index", "1026", json);
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common com) {
                // Only result code 26003 reloads the list, clears the field and hides the
                // keyboard, while every code gets its server message toasted. Assigning page = 0
                // inside the call also resets paging, so the next pull-up asks for page 1.
                if (com.getResCode().equals("26003")) {
                    doDownload(page = 0);
                    // setText("") fires onTextChanged, but the field was already hidden on submit,
                    // so the button background stays as it is.
                    et_exchange_code.setText("");
                    dismissInput();
                }
                MakeToast.showToast(CouponActivity.this, com.getResMsg());
            }
        });
    }

    private void setRefresh() {

        // 顶部下拉和底部上拉都可以刷新
        lv_coupon.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉 标签设置
        ILoadingLayout startLabels = lv_coupon
                .getLoadingLayoutProxy(true, false);
        // 下拉过程中显示的标签
        startLabels.setPullLabel("下拉可以刷新...");
        // The calls at the end of this method set the same proxies again. For the refreshing and
        // release labels those later values are set last, so they are the ones shown.
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        // 上拉标签设置
        ILoadingLayout endLabels = lv_coupon
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        lv_coupon.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        lv_coupon.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");// 上拉达到一定距离时，显示的提示
        lv_coupon.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");// 刷新时

        lv_coupon.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        lv_coupon.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");// 下拉达到一定距离时，显示的提示
        lv_coupon.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");// 刷新时
        // 设置刷新的时候是否可以滚动
        lv_coupon.setScrollingWhileRefreshingEnabled(true);
        // 设置上拉和下拉时刷新的监听
        lv_coupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 设置最近更新时间的标签
                String label = "最近刷新时间"
                        + DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false)
                        .setLastUpdatedLabel(label);

                // A pull-down drops the paging state and reloads page 0. The list is then cleared
                // when that response arrives.
                page = 0;
                doDownload(0);
                // 延时结束刷新状态
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 设置最近更新时间的标签
                String label = "最近加载时间"
                        + DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true)
                        .setLastUpdatedLabel(label);

                // page is advanced before the request and is kept even if the server returns no
                // data. For example, if page 2 comes back empty, the next pull-up asks for page 3.
                page += 1;
                doDownload(page);
                // 延时结束刷新状态
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * 等待一秒后结束刷新状态
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on the AsyncTask background thread, so the sleep does not block the UI.
                // onPostExecute then runs on the UI thread, where the list view may be touched.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_coupon.onRefreshComplete();
        }
    }

    /**
     * The parameter hides the field of the same name, so the callback checks the page this request
     * was made for, not the current field. For example, a page 1 response that arrives after a
     * pull-down reset is still appended.
     */
    private void doDownload(final int page) {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("type", "1");
            // The page number is sent as a string, so page 2 becomes "2".
            json.put("page", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends request code 1008 with type "1". Only the very first call can pass true for show.
        OKHttpCommons com = new OKHttpCommons(show, this, "https://ride.example/index.php/Api/Index/index", "1008", json);
        show = false;
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common com) {

                // On 8003, a page 0 response clears the list first, so it replaces the old
                // content, and later pages append. The empty view depends on the whole list, so an
                // empty later page still leaves the list visible if earlier items exist.
                if (com.getResCode().equals("8003")) {
                    if (page == 0) {
                        couponBeanList.clear();
                    }
                    try {
                        // If the data cannot be parsed as an array, nothing is added and the
                        // visibility toggle is skipped. The adapter is still notified afterwards.
                        JSONArray jsonArray = new JSONArray(com.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.optJSONObject(i);
                            CouponBean couponBean = new CouponBean();
                            couponBean.setId(jObject.optString("id"));
                            couponBean.setUser_id(jObject.optString("user_id"));
                            couponBean.setNum(jObject.optString("num"));
                            couponBean.setEnd_time(jObject.optString("end_time"));
                            couponBean.setPrice(jObject.optString("price"));
                            couponBeanList.add(couponBean);
                        }
                        if (couponBeanList.size() == 0) {
                            include_empty.setVisibility(View.VISIBLE);
                            lv_coupon.setVisibility(View.GONE);
                        } else {
                            include_empty.setVisibility(View.GONE);
                            lv_coupon.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    couponAdapter.notifyDataSetChanged();
                } else if (com.getResCode().equals("8004")) {
                    if (page == 0) {
                        include_empty.setVisibility(View.VISIBLE);
                        lv_coupon.setVisibility(View.GONE);
                    } else {
                        MakeToast.showToast(CouponActivity.this, com.getResMsg());
                    }
                } else {
                    // Any other result code leaves the list untouched and only shows the server
                    // message.
                    MakeToast.showToast(CouponActivity.this, com.getResMsg());
                }
            }
        });
    }
}
