/*
 * Shows the signed-in user's ride history as a paged list inside a pull-to-refresh scroll view,
 * and opens a detail screen for a tapped ride. Every page request made by getTrip carries the
 * credentials read from the "USER" preferences. Pulling down resets page to 0 and reloads, while
 * pulling up increments page and appends. Replies become TripBean objects in tripBeanList, the one
 * list that both the adapter shows and the item click reads by position. When that list is empty,
 * an empty-state view with a clickable prompt back to the main screen replaces the list.
 */
package com.dm.xiaohongqi.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.TripAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.TripBean;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.MainActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class TripActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView normal_title_text;
    private PullToRefreshScrollView scrollView;
    private ListView lv_trip;
    private TripAdapter tripAdapter;
    private View include_empty;
    private TextView tv_ts;
    private String userId;
    private String verify;
    private ArrayList<TripBean> tripBeanList;
    /**
     * Index of the last requested page, where 0 is the first page; a reply for page 0 clears the
     * list before its rows are added.
     */
    private int page =0;
    /**
     * True only until the first request is built; getTrip passes it as the first OKHttpCommons
     * argument and then sets it to false, so every later request passes false.
     */
    private boolean show =true;
    private static final String TAG="TripActivity";
    @Override
    public int getLayoutID() {
        // Missing keys fall back to empty strings, which getTrip then sends as they are in its
        // request body.
        SharedPreferences preferences = getSharedPreferences("USER",MODE_PRIVATE);
        userId = preferences.getString("userId","");
        verify=preferences.getString("verify","");
        return R.layout.activity_trip;
    }

    @Override
    public void initView() {
        tripBeanList= new ArrayList<>();
        left_title_back= (ImageView) findViewById(R.id.left_title_back);
        normal_title_text= (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("我的行程");
        scrollView= (PullToRefreshScrollView) findViewById(R.id.scrollView);
        lv_trip= (ListView) findViewById(R.id.lv_trip);
        setRefresh();
        include_empty=findViewById(R.id.include_empty);
        tv_ts = (TextView) findViewById(R.id.tv_ts);
        // Characters 0 to 9 form the plain message and index 10 onward is "快去骑行", which is why
        // every span below starts at 10.
        SpannableString ss = new SpannableString("您还没骑行记录 , 快去骑行");
        ss.setSpan(new ClickableSpan() {
            @Override//设置响应单击事件
            public void onClick(View v) {
                // Finishes the existing main screen through its static reference, starts a new
                // one, closes this screen, then posts an event tagged "back" on the default bus.
                MainActivity.main.finish();
                startActivity(new Intent(TripActivity.this, MainActivity.class));
                finish();
                EventBus.getDefault().post("event", "back");
            }
        }, 10, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xffD80C18), 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
        tv_ts.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span is only
        // drawn.
        tv_ts.setMovementMethod(LinkMovementMethod.getInstance());//不设置没有点击事件
        removeHyperLinkUnderline(tv_ts);
        // Loads the first page at startup; later pages come only from a pull-up.
        getTrip(page);
    }
    //去除下划线
    private void removeHyperLinkUnderline(TextView mContent) {
        // Acts only when the displayed text is Spannable, so a span can be added to it in place;
        // other text is left unchanged.
        CharSequence text = mContent.getText();
        if (text instanceof Spannable) {
            Log.i(TAG, "true");
            Spannable buffer = (Spannable) mContent.getText();
            NoUnderlineSpan mSpan = new NoUnderlineSpan();
            // Covers the same range as the clickable span, from index 10 to the end of the text.
            buffer.setSpan(mSpan, 10, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
    @SuppressLint("ParcelCreator")
    class NoUnderlineSpan extends UnderlineSpan {
        // 重写该方法
        @Override
        public void updateDrawState(TextPaint ds) {
            // Turning the underline flag off in the paint is the whole effect of this span.
            ds.setUnderlineText(false);
        }
    }
    @Override
    public void getData() {


    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        lv_trip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes tripBeanList directly, which matches the list given
                // to the adapter, and the ride id travels as the "Id" extra that
                // TripDetailActivity reads.
                startActivity(new Intent(TripActivity.this,TripDetailActivity.class).putExtra("Id",tripBeanList.get(position).getId()));
            }
        });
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
            default:
                break;

        }
    }
    private void setRefresh() {
        // BOTH enables the pull-down header and the pull-up footer, and each one drives one of the
        // listener callbacks below.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // The proxy for (true, false) addresses only the header labels, and (false, true)
        // addresses only the footer labels.
        ILoadingLayout startLabes = scrollView
                .getLoadingLayoutProxy(true, false);
        startLabes.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabes.setRefreshingLabel("松开立即刷新...");// 刷新时
        startLabes.setReleaseLabel("正在刷新数据中...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = scrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 刷新时
        endLabels.setReleaseLabel("正在加载数据中...");// 上拉达到一定距离时，显示的提示
        // Setting a label again replaces its earlier text, so these later calls decide what the
        // footer and header show.
        scrollView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉可以加载更多...");
        scrollView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开立即加载...");
        scrollView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载数据中...");

        scrollView.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉可以刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");
        // Lets the user keep scrolling the list while a refresh indicator is showing.
        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 下拉
                        String label ="最近刷新时间"+ DateUtils.formatDateTime(getApplicationContext(), System
                                .currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Records the time of this pull in the header before reloading.
                        refreshView.getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(label);

                        // Resetting to 0 makes the reply handler clear the old rows, so the list
                        // is replaced instead of appended to.
                        page =0;
                        getTrip(page);
                        // Hides the indicator about one second later, whether or not the request
                        // has answered yet.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 上拉
                        String label ="最近加载时间"+ DateUtils.formatDateTime(getApplicationContext(), System
                                .currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setLastUpdatedLabel(label);
                        // Example: after pages 0 and 1 have loaded, a pull-up requests page 2 and
                        // its rows are appended.
                        page = page + 1;
                        getTrip(page);
                        new FinishRefresh().execute();
                    }
                });
    }
    /**
     * Builds the request with the user id, the verify value and the page number sent as a string,
     * posts it with code "1014", and handles the reply in the listener; the final page parameter
     * tells the callback which page it answers.
     */
    private void getTrip(final int page) {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify",verify);
            json.put("page", page+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons = new OKHttpCommons(show,TripActivity.this,"https://app.cycleshare.example/index.php/Api/Index/index","1014",json);
        // Cleared right after the first request is built, so only that request receives true.
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Code "14003" carries a JSON array of rides in the response data; other codes are
                // handled further down.
                if(common.getResCode().equals("14003")){
                    // Old rows are dropped only when page 0 answers, so a refresh replaces the
                    // list while other pages add to it.
                    if (tripBeanList.size()>0&&page==0){
                        tripBeanList.clear();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(common.getResData());
                        for(int i=0;i<jsonArray.length();i++){
                            // optString returns an empty string for a missing field, so a ride
                            // with absent fields still produces a TripBean with empty values.
                            JSONObject jObject =jsonArray.optJSONObject(i);
                            TripBean tripBean = new TripBean();
                            tripBean.setId(jObject.optString("id"));
                            tripBean.setUser_id(jObject.optString("user_id"));
                            tripBean.setEquip(jObject.optString("equip"));
                            tripBean.setConsum(jObject.optString("consum"));
                            tripBean.setPrice(jObject.optString("price"));
                            tripBean.setCreate_time(jObject.optString("create_time"));
                            tripBeanList.add(tripBean);
                        }
                        // An empty result on page 0 leaves the list empty, so the empty-state view
                        // is shown in place of the scroll view.
                        if (tripBeanList.size()==0){
                            include_empty.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }else{
                            include_empty.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);

                        }
                        // Each reply gets a new adapter, which is given the whole accumulated
                        // list.
                        tripAdapter = new TripAdapter(TripActivity.this);
                        tripAdapter.setData(tripBeanList);
                        lv_trip.setAdapter(tripAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (common.getResCode().equals("14004")){
                    // For code "14004", page 0 shows the empty-state view; on later pages only the
                    // server message appears and the existing rows stay.
                    if (page==0){
                        include_empty.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }else{
                        MakeToast.showToast(TripActivity.this,
                                common.getResMsg());
                    }
                }else {
                    // Any other code only shows the server's message.
                    MakeToast.showToast(TripActivity.this,
                            common.getResMsg());
                }
            }
        });
    }
    /**
     * 异步线程
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        /**
         * Sleeps about one second off the main thread; an interrupt is logged and the task returns
         * early.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, and there it closes the scroll view's refresh
            // indicator.
            scrollView.onRefreshComplete();
        }
    }
}
