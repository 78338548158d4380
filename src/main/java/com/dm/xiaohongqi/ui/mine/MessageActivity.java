/*
 * Shows a paged list of system messages fetched from the server, with pull-down to reload and
 * pull-up to append. initView finds the views, sets up pull-to-refresh and requests page 0. Each
 * pull gesture changes the shared page field and calls getSystemMsg again. getSystemMsg sends the
 * page number, and its callback rebuilds or extends msgBeanList, switches between the list and the
 * empty view, and steps the page field back when a later page fails. A separate FinishRefresh task
 * ends the refresh animation one second after each gesture, whether or not the response has
 * arrived.
 */
package com.dm.xiaohongqi.ui.mine;

import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.SystemMsgAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.SystemMsgBean;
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
 * 系统消息页面
 */
public class MessageActivity extends BaseActivity {

    private static final String TAG = "MessageActivity";
    private PullToRefreshListView lv_app_message;
    private ArrayList<SystemMsgBean> msgBeanList;
    private ImageView left_title_back;
    private TextView normal_title_text;
    private SystemMsgAdapter systemMsgAdapter;
    /**
     * Passed to the first OKHttpCommons request only; getSystemMsg sets it to false right after
     * building that request, so every later reload or page passes false.
     */
    private boolean show = true;
    /**
     * Index of the last page requested, shared by the refresh listeners and the request callback.
     * The callback decrements it when a later page fails, so the next pull-up asks for the same
     * page again.
     */
    private int page = 0;
    /**
     * Placeholder view shown in place of the list whenever the page-0 result or the accumulated
     * list is empty.
     */
    private View include_empty;

    @Override
    public int getLayoutID() {

        return R.layout.activity_message;
    }

    @Override
    public void initView() {

        // Created before the first request so the callback always has a list to clear or append
        // to.
        msgBeanList = new ArrayList<>();

        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("活动中心");
        lv_app_message = (PullToRefreshListView) findViewById(R.id.lv_app_message);
        include_empty = findViewById(R.id.include_empty);

        // Must run after lv_app_message is looked up, since it configures that view directly.
        setRefresh();
        systemMsgAdapter = new SystemMsgAdapter(this);
        lv_app_message.setAdapter(systemMsgAdapter);

        // Initial load; page is 0 here, so the callback replaces the list and hands it to the
        // adapter through setData.
        getSystemMsg(page);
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
        // BOTH enables the pull-down and pull-up gestures, which reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        lv_app_message.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉时显示

        ILoadingLayout startLabels = lv_app_message
                .getLoadingLayoutProxy(true, false);
        // The proxy for (true, false) addresses the header layout used on pull-down; (false, true)
        // below addresses the footer used on pull-up.
        startLabels.setPullLabel("下拉可以刷新...");
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        // 设置上拉时显示
        ILoadingLayout endLabels = lv_app_message.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");

        // These set the same labels again through fresh proxy calls; because they run last, their
        // text is what each layout ends up with for pull, release and refreshing.
        lv_app_message.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉可以加载更多...");
        lv_app_message.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开立即加载...");
        lv_app_message.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");
        lv_app_message.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉可以刷新...");
        lv_app_message.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");
        lv_app_message.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");
        // 刷新时允许滚动列表
        lv_app_message.setScrollingWhileRefreshingEnabled(true);
        // 设置上拉和下拉时监听，并显示更新时间
        lv_app_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
                // The field is reset to 0 before the call, so the callback sees page 0 and clears
                // the old messages before adding the fresh ones.
                getSystemMsg(page);
                // Ends the refresh indicator after a fixed one-second delay, not when the request
                // returns.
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
                // The field is incremented first: with pages 0 and 1 shown it becomes 2 and page 2
                // is requested; if that fails, the callback brings it back to 1.
                getSystemMsg(page);
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * 系统消息
     *
     * @param page 页码，0 为第一页
     */
    private void getSystemMsg(final int page) {

        JSONObject param = new JSONObject();
        try {
            param.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttp = new OKHttpCommons(show, this, "https://api.example/index.php/Api/Index/index", "1023", param);
        show = false;
        okHttp.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Only result code 23001 parses the returned array; 23002 and every other code are
                // handled in the branches below.
                if (common.getResCode().equals("23001")) {
                    JSONArray jsonArray;
                    try {
                        // This page is the final parameter captured for this request, not the
                        // field, so a gesture that changes the field later cannot change how this
                        // response is merged.
                        if (page == 0) {
                            msgBeanList.clear();
                        }
                        // A malformed array jumps to the catch after any page-0 clear, so neither
                        // the adapter nor the view visibility is updated for that response.
                        jsonArray = new JSONArray(common.getResData());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            SystemMsgBean systemMsgBean = new SystemMsgBean();
                            JSONObject object = jsonArray.optJSONObject(i);
                            // Fields missing from an element are stored as optString's empty
                            // default instead of failing.
                            systemMsgBean.setId(object.optString("id"));
                            systemMsgBean.setTitle(object.optString("title"));
                            systemMsgBean.setPic(object.optString("pic"));
                            systemMsgBean.setIntro(object.optString("intro"));
                            systemMsgBean.setUrl(object.optString("url"));
                            systemMsgBean.setCreate_time(object.optString("create_time"));
                            msgBeanList.add(systemMsgBean);
                        }

                        // Tests the whole accumulated list, so an empty later page still leaves
                        // the list visible when earlier pages had items.
                        if (msgBeanList.size() == 0) {
                            include_empty.setVisibility(View.VISIBLE);
                            lv_app_message.setVisibility(View.GONE);
                        } else {
                            include_empty.setVisibility(View.GONE);
                            lv_app_message.setVisibility(View.VISIBLE);
                        }
                        // The first page hands the list to the adapter through setData; later
                        // pages have only appended to msgBeanList and just call
                        // notifyDataSetChanged.
                        if (page == 0) {
                            systemMsgAdapter.setData(msgBeanList);
                        } else {
                            systemMsgAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (common.getResCode().equals("23002")) {
                    if (page == 0) {
                        include_empty.setVisibility(View.VISIBLE);
                        lv_app_message.setVisibility(View.GONE);
                    } else {
                        // Written through MessageActivity.this because the parameter page hides
                        // the field; this undoes the increment from onPullUpToRefresh.
                        MessageActivity.this.page--;
                        MakeToast.showToast(MessageActivity.this, common.getResMsg());
                    }
                } else {
                    // For any other code the field is rolled back only for later pages, since page
                    // 0 has no earlier page to return to; the server message is shown in both
                    // cases.
                    if (page > 0) {
                        MessageActivity.this.page--;
                    }
                    MakeToast.showToast(MessageActivity.this, common.getResMsg());
                }
            }
        });
    }

    /**
     * 延时一秒后结束刷新状态
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Runs off the UI thread, so the one-second wait does not block the screen;
                // onPostExecute then runs on the UI thread, where the list view may be touched.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            lv_app_message.onRefreshComplete();

        }
    }

}
