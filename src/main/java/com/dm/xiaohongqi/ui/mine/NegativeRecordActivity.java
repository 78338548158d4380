/*
 * Shows the user's negative records as a paged pull-to-refresh list loaded from the server. The
 * stored user id and verify token are read in getLayoutID and sent with every request, together
 * with type 1 and the page number. The page field is shared between the refresh listeners and the
 * doDownload callback. Pull-down resets it to 0 so the list is rebuilt, pull-up increments it so
 * results are appended, and a failed later page decrements it again. FinishRefresh ends the
 * refresh animation one second after each gesture, whether or not the response has arrived.
 */
package com.dm.xiaohongqi.ui.mine;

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
import com.dm.xiaohongqi.adapter.NegaRecordAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.NegaRecordBean;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.util.MakeToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负面记录
 */
public class NegativeRecordActivity extends BaseActivity {

    private static final String TAG = "NegativeRecordActivity";
    private PullToRefreshListView lv_detail;
    private NegaRecordAdapter negaRecordAdapter;
    private ArrayList<NegaRecordBean> negaRecordBeanList;
    private ImageView left_title_back;
    private TextView normal_title_text;
    private String userId;
    private String verify;
    /**
     * True only for the first request; doDownload passes it to OKHttpCommons and then sets it to
     * false.
     */
    private boolean show = true;
    /**
     * Last page requested, with 0 as the first page; the callback steps it back when a later page
     * fails.
     */
    private int page = 0;

    @Override
    public int getLayoutID() {
        // Credentials are read once here; empty strings are sent if nothing was stored.
        SharedPreferences preferences = this.getSharedPreferences("USER",MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_negative_record;
    }

    @Override
    public void initView() {

        // This list instance is passed to the adapter's constructor, and it is the one the
        // callback later clears and fills before notifying the adapter.
        negaRecordBeanList = new ArrayList<>();


        left_title_back = (ImageView) findViewById(R.id.left_title_back);

        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("负面纪录");

        lv_detail = (PullToRefreshListView) findViewById(R.id.lv_detail);
        setRefresh();
        negaRecordAdapter = new NegaRecordAdapter(NegativeRecordActivity.this, negaRecordBeanList, R.layout.item_nega_record);
        lv_detail.setAdapter(negaRecordAdapter);

        // Initial load of page 0, which clears the list before filling it.
        doDownload(page);

    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {

        left_title_back.setOnClickListener(this);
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
            default:

                break;
        }
    }

    /**
     * 设置下拉刷新以及定义上拉和下拉时的现实效果
     */
    private void setRefresh() {
        // BOTH enables the pull-down reload and the pull-up append gestures handled by the
        // listener below.
        lv_detail.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉时显示

        ILoadingLayout startLabels = lv_detail.getLoadingLayoutProxy(true, false);

        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        // 设置上拉时显示
        ILoadingLayout endLabels = lv_detail.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        // These set the same labels again through fresh proxy calls; because they run last, their
        // text is what the header and footer end up with.
        lv_detail.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉可以加载更多...");
        lv_detail.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开立即加载...");
        lv_detail.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");
        lv_detail.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉可以刷新...");
        lv_detail.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");
        lv_detail.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");
        // 刷新时允许滚动列表
        lv_detail.setScrollingWhileRefreshingEnabled(true);
        // 设置上拉和下拉时监听，并显示更新时间
        lv_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近刷新时间"
                        + DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                // 下拉刷新
                page = 0;
                // The field is reset before the call, so the callback sees page 0 and clears the
                // old records first.
                doDownload(page);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近加载时间"
                        + DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                // 上拉加载更多
                page++;
                // The field is incremented first: with pages 0 and 1 loaded this requests page 2,
                // and a failure brings the field back to 1.
                doDownload(page);
                // Ends the refresh indicator after a fixed one-second delay, not when the response
                // arrives.
                new FinishRefresh().execute();
            }
        });
    }


    /**
     * 负面纪录
     *
     * @param page 页码，0 为第一页
     */
    private void doDownload(final int page) {

        JSONObject param = new JSONObject();
        try {
            param.put("Id", userId);
            param.put("verify", verify);
            param.put("type", "1");
            // The page is sent as a string alongside type 1 and the credentials.
            param.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttp = new OKHttpCommons(show, this, "https://api.example/index.php/Api/Index/index", "1012", param);
        show = false;
        okHttp.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Only 12003 is treated as success; every other code goes to the rollback branch.
                if (common.getResCode().equals("12003")) {

                    // Clearing and notifying before parsing empties the visible list at once on a
                    // reload, even if parsing then fails.
                    if (page == 0) {
                        negaRecordBeanList.clear();
                    }
                    negaRecordAdapter.notifyDataSetChanged();

                    try {
                        // A malformed array skips to the catch, so a reload that fails here leaves
                        // the list empty and the page field unchanged.
                        JSONArray jsonArray = new JSONArray(common.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.optJSONObject(i);
                            NegaRecordBean negaRecordBean = new NegaRecordBean();
                            // Each field falls back to optString's empty default when missing.
                            negaRecordBean.setId(jObject.optString("id"));
                            negaRecordBean.setCause(jObject.optString("cause"));//理由
                            negaRecordBean.setDevice(jObject.optString("device"));//设备号
                            negaRecordBean.setType(jObject.optString("type"));//类型
                            negaRecordBean.setIntegral(jObject.optString("integral"));//积分
                            negaRecordBean.setCreate_time(jObject.optString("create_time"));//创建时间
                            negaRecordBeanList.add(negaRecordBean);

                        }
                        negaRecordAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any non-success code rolls back a later page so the next pull-up asks for it
                    // again; page 0 stays at 0. No empty placeholder exists on this screen.
                    if (page > 0) {
                        NegativeRecordActivity.this.page--;
                    }
                    MakeToast.showToast(NegativeRecordActivity.this, common.getResMsg());
                }
            }
        });

    }

    /**
     * Waits one second off the UI thread, then ends the refresh state on the UI thread in
     * onPostExecute; the delay is fixed and not tied to the request.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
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

}
