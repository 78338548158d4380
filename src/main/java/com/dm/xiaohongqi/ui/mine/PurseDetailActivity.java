/*
 * Shows the user's paged transaction history in a pull-to-refresh list, using the user id and
 * verify token stored in the "USER" preferences. initView builds the list and adapter and requests
 * page 0. Pulling down resets the page to 0 and reloads, and pulling up moves to the next page and
 * appends it. doDownload posts a JSON body with request code "1007". On result code "7003" it
 * rebuilds or extends the list before notifying the adapter. A separate one-second task ends the
 * refresh animation, whether or not the network reply has arrived.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.PurseDetailAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.PurseDetailBean;
import com.dm.xiaohongqi.method.Common;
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

public class PurseDetailActivity extends BaseActivity {
    private static final String TAG = "PurseDetailActivity";
    private PullToRefreshListView lv_detail;
    private TextView right_title_text;
    private ImageView left_title_back;
    private TextView normal_title_text;
    /**
     * Backing list handed to the adapter; doDownload clears and appends to it in place and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<PurseDetailBean> purseDetailBeanList;
    /**
     * True only until the first doDownload call, which passes it to OKHttpCommons and then sets it
     * to false, so every later request is made with false.
     */
    private boolean show = true;
    private PurseDetailAdapter purseDetailAdapter;
    private String verify;
    private String userId;
    /**
     * Zero-based page index sent with each request; a pull-down resets it to 0 and each pull-up
     * adds one, e.g. two pull-ups after the first load request page 2.
     */
    private int page = 0;
    @Override
    public int getLayoutID() {
        // Both values fall back to an empty string when the keys are absent, and they are sent
        // unchanged in every request.
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId","");
        verify = preferences.getString("verify","");
        return R.layout.activity_purse_detail;
    }

    @Override
    public void initView() {
        // The list is created before the adapter that receives it, and the first load of page 0
        // starts only once the adapter is attached.
        purseDetailBeanList = new ArrayList<>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("交易明细");
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setText("退款说明");
        lv_detail = (PullToRefreshListView) findViewById(R.id.lv_detail);
        setRefresh();
        purseDetailAdapter = new PurseDetailAdapter(this, purseDetailBeanList, R.layout.item_purse_detail);
        lv_detail.setAdapter(purseDetailAdapter);
        doDownload(page);
    }

    @Override
    public void getData() {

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
        Intent intent;
        switch (v.getId()) {
            default:
                break;
            case R.id.left_title_back:
                finish();
                break;
            // Opens the refund-notes page in WebsActivity, passing its address and title as the
            // "url" and "title" extras.
            case R.id.right_title_text:
                intent = new Intent(this, WebsActivity.class);
                intent.putExtra("url", "http://app.service.example/Admin/Guide/content/id/20");
                intent.putExtra("title", "退款说明");
                startActivity(intent);
                break;
        }

    }
    private void setRefresh() {
        // BOTH enables pull-down at the top and pull-up at the bottom, matching the two callbacks
        // of the OnRefreshListener2 below.
        lv_detail.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉刷新文字描述

        ILoadingLayout startLabels = lv_detail
                .getLoadingLayoutProxy(true, false);
        // These header and footer labels are set again further down, in some cases with different
        // strings; those later calls run after these, so their values are the ones left in effect.
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        // 上拉加载更多文字描述
        ILoadingLayout endLabels = lv_detail
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        lv_detail
                .getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉可以加载更多...");
        lv_detail
                .getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开立即加载...");
        lv_detail
                .getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载数据中...");

        lv_detail
                .getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉可以刷新...");
        lv_detail
                .getLoadingLayoutProxy(true, false)
                .setReleaseLabel("松开立即刷新...");
        lv_detail
                .getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新数据中..");
        // Lets the list keep scrolling while a refresh or load is in progress.
        lv_detail.setScrollingWhileRefreshingEnabled(true);
        lv_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Formats the current time as an abbreviated date and time and shows it as the
                // header's last-updated line.
                String label = "最近刷新时间" + DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false)
                        .setLastUpdatedLabel(label);
                // Resetting to page 0 makes doDownload clear the list before adding the reply, so
                // a pull-down replaces the rows rather than duplicating them.
                page=0;
                doDownload(page);
                // 刷新数据..
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近加载时间" + DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true)
                        .setLastUpdatedLabel(label);
                // The counter moves forward before the request is sent and stays advanced whatever
                // the reply is, so the next pull-up asks for the page after this one.
                page++;
                doDownload(page);
                // 刷新数据..
                new FinishRefresh().execute();
            }
        });
    }
    /**
     * 延迟一秒后结束上拉加载/下拉刷新状态
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Fixed one-second wait on a background thread; onPostExecute then runs on the UI
                // thread, where the list's onRefreshComplete is called.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_detail.onRefreshComplete();
        }
    }
    /**
     * Builds the request body {Id, verify, page} with page as a string, e.g. page 3 becomes "3",
     * and sends it through OKHttpCommons with request code "1007". The listener fires later with
     * the parsed Common result.
     */
    private void doDownload(final int page){

        JSONObject js = new JSONObject();
        try {
            js.put("Id",userId);
            js.put("verify",verify);
            js.put("page",page+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons commons = new OKHttpCommons(show, this,
                "https://app.service.example/index.php/Api/Index/index", "1007", js);
        show = false;
        commons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Only result code "7003" counts as success; any other code shows the server's
                // message and leaves the list unchanged.
                if (common.getResCode().equals("7003")){
                    // This page is the final parameter captured when the request was sent, not the
                    // field. A reply for page 0 therefore clears the old rows even if later pulls
                    // have already advanced the field.
                    if (page==0){
                        purseDetailBeanList.clear();
                    }
                    purseDetailAdapter.notifyDataSetChanged();
                    try {
                        // getResData is parsed as a JSON array of transaction objects, and each
                        // field is read with optString, so a missing key yields an empty string.
                        // If parsing throws, the rows added before the failure stay and the
                        // adapter is still notified.
                        JSONArray jsonArray= new JSONArray(common.getResData());
                        for (int i = 0;i<jsonArray.length();i++){
                            JSONObject jObject= jsonArray.optJSONObject(i);
                            PurseDetailBean purseDetailBean = new PurseDetailBean();
                            purseDetailBean.setId(jObject.optString("id"));
                            purseDetailBean.setType(jObject.optString("type"));
                            purseDetailBean.setUser_id(jObject.optString("user_id"));
                            purseDetailBean.setPrice(jObject.optString("price"));
                            purseDetailBean.setCreate_time(jObject.optString("create_time"));
                            purseDetailBean.setPay_time(jObject.optString("pay_time"));
                            purseDetailBean.setPayment(jObject.optString("payment"));
                            purseDetailBean.setState(jObject.optString("state"));
                            purseDetailBeanList.add(purseDetailBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    purseDetailAdapter.notifyDataSetChanged();

                }else {
                    MakeToast.showToast(PurseDetailActivity.this, common.getResMsg());
                }
            }
        });
    }
}
