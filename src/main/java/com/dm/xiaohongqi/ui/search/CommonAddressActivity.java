/*
 * Lets the user search for an address with AMap input tips or pick one from a saved history list,
 * then returns the chosen place to the caller as a result intent with "name", "address", "lat" and
 * "lng" extras. Typing in search_edit drives onTextChanged. It swaps the history list for the
 * suggestion list and starts an asynchronous tips query for the "city" given in the launching
 * intent. onGetInputtips stores a successful answer in tipsList and rebinds list_search. Tapping a
 * suggestion, tapping a history row, or pressing the keyboard search key with a usable first
 * suggestion sets RESULT_OK and finishes.
 */
package com.dm.xiaohongqi.ui.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.SearchAdapter;
import com.dm.xiaohongqi.adapter.SearchRecordAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.ListItem;
import com.dm.xiaohongqi.db.HistoryDao;
import com.dm.xiaohongqi.method.overlay.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索并选择常用地址
 */
public class CommonAddressActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher, Inputtips.InputtipsListener {

    private static final String TAG = "CommonAddressActivity";
    private ImageView left_title_back;
    private AutoCompleteTextView search_edit;
    private TextView search_right;
    private ListView list_search, list_search_history;
    private ImageView iv_delete;

    /**
     * Latest successful suggestion list, null until a query first succeeds; row positions in
     * list_search index straight into it.
     */
    private List<Tip> tipsList;
    private HistoryDao historyDao;
    /**
     * History entries in the reversed order built in initView; row positions in
     * list_search_history index straight into it.
     */
    private ArrayList<ListItem> mList;
    private SearchRecordAdapter searchRecordAdapter;


    @Override
    public int getLayoutID() {
        return R.layout.activity_common_address;
    }

    @Override
    public void initView() {

        left_title_back = findViewById(R.id.left_title_back);
        search_edit = findViewById(R.id.search_edit);
        // Gives the keyboard a search key, whose press reaches onEditorAction as
        // IME_ACTION_SEARCH.
        search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_edit.setOnEditorActionListener(this);
        search_right = findViewById(R.id.search_right);
        iv_delete = findViewById(R.id.iv_delete);
        historyDao = new HistoryDao(this);
        mList = historyDao.query(-1);
        // Reverses the list returned by the history query, so rows are shown in the opposite of
        // the returned order.
        Collections.reverse(mList);
        list_search_history = (ListView) findViewById(R.id.list_search_history);
        list_search = findViewById(R.id.list_search);
    }

    @Override
    public void getData() {
    }

    @Override
    public void initEvent() {

        // Both title views go to onClick below, and each of them finishes the screen.
        left_title_back.setOnClickListener(this);
        search_right.setOnClickListener(this);
        search_edit.addTextChangedListener(this);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides this button and
                // shows the history list again.
                search_edit.setText("");
            }
        });


        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tip without a point has no coordinates to return, so a toast is shown and the
                // screen stays open.
                if (tipsList.get(position).getPoint() != null) {
                    Intent intent = new Intent();
                    // Falls back to the tip's district when its address is empty, so the caller
                    // still gets place text under "address".
                    if (!TextUtils.isEmpty(tipsList.get(position).getAddress())) {
                        intent.putExtra("name", tipsList.get(position).getName());
                        intent.putExtra("address", tipsList.get(position).getAddress());
                    } else {
                        intent.putExtra("name", tipsList.get(position).getName());
                        intent.putExtra("address", tipsList.get(position).getDistrict());
                    }
                    // Coordinates come from the tip's point, which the check above has made
                    // non-null.
                    intent.putExtra("lat", tipsList.get(position).getPoint().getLatitude());
                    intent.putExtra("lng", tipsList.get(position).getPoint().getLongitude());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(CommonAddressActivity.this, "未找到结果");
                }

            }
        });
        // Hides the keyboard whenever the suggestion list is touched; returning false leaves the
        // touch to the list, so scrolling and item clicks still work.
        list_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissInput();
                return false;
            }
        });
        // History rows return their stored name, address, lat and lng without any point check.
        list_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", mList.get(position).getName());
                intent.putExtra("address", mList.get(position).getAddress());
                intent.putExtra("lat", mList.get(position).getLat());
                intent.putExtra("lng", mList.get(position).getLng());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }


    /**
     * 隐藏软键盘
     */
    private void dismissInput() {
        // peekDecorView gives null while the window has no decor view yet; then there is no window
        // token and nothing is hidden.
        View view = CommonAddressActivity.this.getWindow().peekDecorView();
        if (view != null) {
            // 隐藏软键盘
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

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
            // The right title view also just closes the screen, and no result is set here.
            case R.id.search_right:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history adapter is rebuilt on every resume from the same mList, which is loaded only
        // once in initView.
        searchRecordAdapter = new SearchRecordAdapter(this, mList);
        list_search_history.setAdapter(searchRecordAdapter);   //显示搜索记录

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even spaces alone, shows the suggestion list and starts a query,
        // though the query string itself is trimmed.
        if (s.length() > 0) {
            iv_delete.setVisibility(View.VISIBLE);
            list_search.setVisibility(View.VISIBLE);
            list_search_history.setVisibility(View.GONE);
            final String newText = s.toString().trim();
            // The city comes from the launching intent's "city" extra; if that extra is absent,
            // getStringExtra yields null.
            InputtipsQuery inputquery = new InputtipsQuery(newText, getIntent().getStringExtra("city"));
            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int rCode) {
                    // Drops answers for text no longer in the box. For example, typing "ab" and
                    // then "abc" sends two queries, and an "ab" answer that arrives after "abc"
                    // was typed is ignored.
                    if (newText.equals(search_edit.getText().toString().trim())) CommonAddressActivity.this.onGetInputtips(tipList, rCode);
                }
            });
            // Every text change starts a new asynchronous request, and its result arrives only
            // through the listener set above.
            inputTips.requestInputtipsAsyn();
        } else {
            // Empty text hides the suggestions and shows the history again; tipsList keeps its old
            // value.
            iv_delete.setVisibility(View.GONE);
            list_search.setVisibility(View.GONE);
            list_search_history.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                Intent intent = new Intent();
                // length() counts every character, spaces included.
                if (search_edit.length() > 0) {
                    // Before any successful answer, tipsList is null and the search key does
                    // nothing.
                    if (tipsList != null) {
                        // Only the first suggestion is considered; an empty list, or a first tip
                        // with no point, shows a toast instead.
                        if (!tipsList.isEmpty() && tipsList.get(0).getPoint() != null) {   //如果有结果，返回第一条数据
                            if (!TextUtils.isEmpty(tipsList.get(0).getAddress())) {
                                intent.putExtra("name", tipsList.get(0).getName());
                                intent.putExtra("address", tipsList.get(0).getAddress());
                            } else {
                                intent.putExtra("name", tipsList.get(0).getName());
                                intent.putExtra("address", tipsList.get(0).getDistrict());
                            }
                            intent.putExtra("lat", tipsList.get(0).getPoint().getLatitude());
                            intent.putExtra("lng", tipsList.get(0).getPoint().getLongitude());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showToast(this, "未找到结果");
                        }
                    }
                }

                break;
        }
        // Returns true for every action, marking the event handled whether or not a result was
        // chosen.
        return true;
    }


    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Only the success code replaces tipsList and the adapter. Any other code keeps the previous
        // suggestions and shows an error toast for that code. Responses can arrive in any order;
        // onTextChanged passes on only those for the text still in the box.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            tipsList = tipList;
            // A fresh adapter is built for each answer rather than the old one being updated.
            SearchAdapter searchAdapter = new SearchAdapter(this, tipList);
            list_search.setAdapter(searchAdapter);
        } else {

            ToastUtil.showerror(this.getApplicationContext(), rCode);
        }
    }

}
