/*
 * Shows the signed-in user's point history as a paged list that the user can refresh by pulling
 * down or extend by pulling up. getLayoutID reads the credentials from the "USER" preferences, and
 * each request sends them. doDownload posts a page number; when the response carries the success
 * code, it fills the list that the adapter also holds. Page 0 replaces the rows and later pages
 * append to them. The pull gestures move the page counter and start a request, while a separate
 * timed task ends the refresh animation.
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
import com.dm.xiaohongqi.adapter.PointHistoryAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.PointHistoryBean;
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

public class PointHistoryActivity extends BaseActivity {
    private static final String TAG = "PointHistoryActivity";
    private ImageView left_title_back;
    private TextView normal_title_text;
    private ArrayList<PointHistoryBean> pointHistoryBeanList;
    private PointHistoryAdapter pointHistoryAdapter;

    private String userId;
    private String verify;
    private boolean show = true;
    private PullToRefreshListView lv_detail;
    private int page=0;

    @Override
    public int getLayoutID() {
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        // Missing keys fall back to empty strings, which are still sent in every request.
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_point_history;//信用历史
    }

    @Override
    public void initView() {
        // The list must exist before the adapter is built, because the adapter and doDownload
        // share this one instance.
        pointHistoryBeanList = new ArrayList<>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("我的信用历史");

        lv_detail = (PullToRefreshListView) findViewById(R.id.lv_detail);
        setRefresh();
        pointHistoryAdapter = new PointHistoryAdapter(this, pointHistoryBeanList, R.layout.item_point_history);
        lv_detail.setAdapter(pointHistoryAdapter);
        // The page is 0 here, so the response replaces the list rather than appending to it.
        doDownload(page);//第一次加载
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
        }
    }
    /**
     * 设置刷新的属性
     */
    private void setRefresh() {
        // BOTH turns on the pull-down gesture and the pull-up gesture together.
        lv_detail.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_detail.getLoadingLayoutProxy(true, false);// 得到下拉刷新的布局
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉的状态的label
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = lv_detail.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");
        // Both proxies are fetched and labelled a second time, and these later values are the ones
        // left on screen, so change the text here.
        ILoadingLayout loadingLayoutProxy = lv_detail.getLoadingLayoutProxy(false, true);

        loadingLayoutProxy.setPullLabel("上拉可以加载更多...");
        loadingLayoutProxy.setReleaseLabel("松开立即加载...");
        loadingLayoutProxy.setRefreshingLabel("正在加载数据中...");

        loadingLayoutProxy = lv_detail.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel("下拉可以刷新...");
        loadingLayoutProxy.setReleaseLabel("松开立即刷新...");
        loadingLayoutProxy.setRefreshingLabel("正在刷新数据中..");

        // 允许listview正在刷新的时候滚动
        lv_detail.setScrollingWhileRefreshingEnabled(true);

        // OnRefreshListener2 gives a separate callback for each pull direction, which lets each
        // one move the page counter differently.
        lv_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新调用此方法
                String label = "最近刷新时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                        label);
                // Resetting to 0 makes the response clear the old rows before it adds the new
                // ones.
                page = 0;
                doDownload(page);
                // This task runs alongside the request, so the spinner stops after about one
                // second whether or not the response has arrived.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉刷新调用此方法
                String label = "最近加载时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                // The counter goes up before the request, so after the first load of page 0 the
                // first pull-up asks for page 1 and appends it. It also goes up when that request
                // fails.
                page++;
                doDownload(page);
                new FinishRefresh().execute();
            }

        });
    }

    /**
     * 模拟刷新完成
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interruption is ignored, and onPostExecute still runs.
                Thread.sleep(1000); // 模拟请求数据正在刷新
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // onPostExecute runs on the UI thread, which is where this view call has to be made.
            lv_detail.onRefreshComplete();// 更新数据完成之后,要完成刷新动作
        }
    }

    /**
     * The parameter hides the field, and the listener captures this value, so a later change to
     * the field does not change how this response is handled.
     */
    private void doDownload(final int page) {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("type", "2");
            // The page goes out as a string, for example "1" for the second page.
            json.put("page", page+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, PointHistoryActivity.this, "https://app.bikeshare.example/index.php/Api/Index/index", "1012", json);
        // Only the first request passes true; every later refresh or load passes false.
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Any other code leaves the list as it is and shows the server's message.
                if (common.getResCode().equals("12003")) {
                    if(page==0){
                        pointHistoryBeanList.clear();
                    }
                    // This notify comes right after the clear, so a refresh shows the old rows
                    // gone even if parsing later fails.
                    pointHistoryAdapter.notifyDataSetChanged();
                    try {
                        JSONArray jsonArray = new JSONArray(common.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.optJSONObject(i);
                            PointHistoryBean pointHistoryBean = new PointHistoryBean();
                            // optString gives an empty string for a missing field, so a partial
                            // record still becomes a row.
                            pointHistoryBean.setId(jObject.optString("id"));
                            pointHistoryBean.setCause(jObject.optString("cause"));
                            pointHistoryBean.setDevice(jObject.optString("device"));
                            pointHistoryBean.setType(jObject.optString("type"));
                            pointHistoryBean.setIntegral(jObject.optString("integral"));
                            pointHistoryBean.setCreate_time(jObject.optString("create_time"));

                            pointHistoryBeanList.add(pointHistoryBean);

                        }
                    } catch (JSONException e) {
                        // On a parse error, rows added before the bad entry stay in the list.
                        e.printStackTrace();
                    }
                    // 数据加入列表后刷新显示
                    pointHistoryAdapter.notifyDataSetChanged();

                } else {
                    // The toast shows the response's message text, whatever the server sent.
                    MakeToast.showToast(PointHistoryActivity.this, common.getResMsg());
                }
            }
        });
    }
}
