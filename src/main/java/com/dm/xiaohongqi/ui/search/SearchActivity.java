/*
 * Lets the user pick a destination and returns its latitude and longitude to the calling activity
 * in a RESULT_OK intent with "lat" and "lng" extras. The point can come from three places: live
 * AMap input tips fetched as the user types, a local SQLite search history, or up to two common
 * addresses stored on the server. The common addresses are loaded, added and edited through the
 * same API endpoint, each with its own request code. A continuous AMap location client keeps the
 * current city up to date; the city scopes the tip queries and is passed to CommonAddressActivity.
 * Picking a tip records it in the history before the activity finishes, and commonBeanList,
 * indexed 0 and 1, mirrors the two common-address slots shown on screen.
 */
package com.dm.xiaohongqi.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.SearchAdapter;
import com.dm.xiaohongqi.adapter.SearchRecordAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.base.BaseDialog;
import com.dm.xiaohongqi.bean.CommonAddressBean;
import com.dm.xiaohongqi.bean.DbBean;
import com.dm.xiaohongqi.bean.ListItem;
import com.dm.xiaohongqi.db.HistoryDao;
import com.dm.xiaohongqi.db.MyDB;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.method.overlay.ToastUtil;
import com.dm.xiaohongqi.util.MakeToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener, editor-action listener, text watcher and input-tips listener;
 * the tips callback is reached through a wrapper in onTextChanged that filters out stale replies.
 */
public class SearchActivity extends BaseActivity implements AMapLocationListener,
        TextView.OnEditorActionListener, TextWatcher, Inputtips.InputtipsListener {

    private ImageView left_title_back, iv_delete, iv_address1, iv_address2, iv_right1, iv_right2;
    private TextView search_right, tv_location, tv_location_name, tv_location_address, tv_clean_history,
            tv_loca_name, tv_loca_address, tv_update_address1, tv_update_address2;
    private LinearLayout ll_show, ll_have, ll_address1, ll_address2;
    private AutoCompleteTextView search_edit;
    private static final String TAG = "SearchActivity";
    private HistoryDao historyDao;
    private SearchRecordAdapter searchRecordAdapter;
    private ListView list_search, list_search_history;
    /**
     * Suggestions from the last successful tip query, null until the first reply arrives; item
     * taps and the search key index into it by position, so it must stay the list the current
     * SearchAdapter shows.
     */
    private List<Tip> tipsList;
    /**
     * One history entry object reused by every insert call: its fields are overwritten and saved
     * each time.
     */
    private ListItem listItem;
    /**
     * History rows in reversed HistoryDao order; positions in the history adapter map straight to
     * entries here.
     */
    private ArrayList<ListItem> mList;
    /**
     * Static scratch lists filled by query() and query_id(); both methods append to them, so
     * callers reset them to empty lists before calling.
     */
    static List<String> list;
    static List<DbBean> id_list;
    /**
     * city comes from location fixes and stays null until the first successful fix; userId and
     * verify are read from preferences and sent with every common-address request.
     */
    private String city, userId, verify;
    /**
     * Common-address slots: index 0 is address 1 and index 1 is address 2; the list size decides
     * which slot views are filled and what a tap on each slot does.
     */
    private ArrayList<CommonAddressBean> commonBeanList;
    /**
     * Started in getLocation and released in onDestroy.
     */
    private AMapLocationClient mlocationClient;

    @Override
    public int getLayoutID() {
        // Credentials are read here because initView checks userId to decide whether the
        // common-address panel is shown, so it must already hold the stored value.
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        commonBeanList = new ArrayList<CommonAddressBean>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        ll_have = (LinearLayout) findViewById(R.id.ll_have);
        ll_show = (LinearLayout) findViewById(R.id.ll_show);
        // An empty or absent userId hides the common-address panel and skips the server request
        // for saved addresses.
        if (TextUtils.isEmpty(userId)) {
            ll_have.setVisibility(View.GONE);
        } else {
            ll_have.setVisibility(View.VISIBLE);
            getAddress();
        }
        search_edit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        // Gives the keyboard a search key, whose press reaches onEditorAction as
        // IME_ACTION_SEARCH.
        search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_edit.setOnEditorActionListener(this);
        search_right = (TextView) findViewById(R.id.search_right);
        tv_location = (TextView) findViewById(R.id.tv_location);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        historyDao = new HistoryDao(this);
        listItem = new ListItem();
        // History is loaded once here and reversed; insert reloads it the same way after each
        // save.
        mList = historyDao.query(-1);
        Collections.reverse(mList);
        list_search = (ListView) findViewById(R.id.list_search);
        tv_clean_history = (TextView) findViewById(R.id.tv_clean_history);
        list_search_history = (ListView) findViewById(R.id.list_search_history);
        // Starts location updates so that city is filled in before tip queries and the address
        // picker need it.
        getLocation();
        iv_address1 = findViewById(R.id.iv_address1);
        iv_address2 = findViewById(R.id.iv_address2);
        ll_address1 = findViewById(R.id.ll_address1);
        ll_address2 = findViewById(R.id.ll_address2);
        tv_loca_name = findViewById(R.id.tv_loca_name);
        tv_loca_address = findViewById(R.id.tv_loca_address);
        tv_location_name = findViewById(R.id.tv_location_name);
        tv_location_address = findViewById(R.id.tv_location_address);
        tv_update_address1 = findViewById(R.id.tv_update_address1);
        tv_update_address2 = findViewById(R.id.tv_update_address2);
        iv_right1 = findViewById(R.id.iv_right1);
        iv_right2 = findViewById(R.id.iv_right2);
    }

    //1011常用地址列表
    private void getAddress() {
        // Builds the request body for API code 1011 from the stored credentials; a JSONException
        // here is only printed and the request still goes out.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons request = new OKHttpCommons(false, this, "https://app.example/index.php/Api/Index/index", "1011", json);
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common common) {
                // 11003 marks success, and resData then holds a JSON array of saved addresses.
                if (common.getResCode().equals("11003")) {
                    try {
                        JSONArray jsonArray = new JSONArray(common.getResData());
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = jsonArray.optJSONObject(i);
                                CommonAddressBean commonBean = new CommonAddressBean();
                                commonBean.setId(jObject.optString("id"));
                                commonBean.setLat(jObject.optDouble("lat"));
                                commonBean.setLng(jObject.optDouble("lng"));
                                commonBean.setAddress(jObject.optString("address"));
                                commonBean.setS_address(jObject.optString("s_address"));
                                commonBean.setCreate_time(jObject.optString("create_time"));
                                // Entries are appended in array order, so the first element
                                // becomes slot 0 and the second slot 1; the list is not cleared
                                // first.
                                commonBeanList.add(commonBean);
                            }
                        }
                        // The size picks the slot layout. With 0, both slots show placeholders and
                        // arrows. With 1, slot 1 is filled and slot 2 stays a placeholder. With 2,
                        // both slots are filled and both edit links show. Any other size matches
                        // no case and leaves the views as inflated.
                        switch (commonBeanList.size()) {
                            case 0:
                                iv_address1.setImageResource(R.mipmap.start_unselected);
                                iv_address2.setImageResource(R.mipmap.start_unselected);
                                tv_loca_name.setText("常用地址 1 ");
                                tv_loca_address.setText("设置常用地址");
                                tv_location_name.setText("常用地址 2 ");
                                tv_location_address.setText("设置常用地址");
                                tv_update_address1.setVisibility(View.GONE);
                                tv_update_address2.setVisibility(View.GONE);
                                iv_right1.setVisibility(View.VISIBLE);
                                iv_right2.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                iv_address1.setImageResource(R.mipmap.start_selected);
                                iv_address2.setImageResource(R.mipmap.start_unselected);
                                tv_loca_name.setText(commonBeanList.get(0).getAddress());
                                tv_loca_address.setText(commonBeanList.get(0).getS_address());
                                tv_location_name.setText("常用地址 2 ");
                                tv_location_address.setText("设置常用地址");
                                tv_update_address1.setVisibility(View.VISIBLE);
                                tv_update_address2.setVisibility(View.GONE);
                                iv_right1.setVisibility(View.GONE);
                                iv_right2.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                iv_address1.setImageResource(R.mipmap.start_selected);
                                iv_address2.setImageResource(R.mipmap.start_selected);
                                tv_loca_name.setText(commonBeanList.get(0).getAddress());
                                tv_loca_address.setText(commonBeanList.get(0).getS_address());
                                tv_location_name.setText(commonBeanList.get(1).getAddress());
                                tv_location_address.setText(commonBeanList.get(1).getS_address());
                                tv_update_address1.setVisibility(View.VISIBLE);
                                tv_update_address2.setVisibility(View.VISIBLE);
                                iv_right1.setVisibility(View.GONE);
                                iv_right2.setVisibility(View.GONE);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 11004 is passed over silently; any other non-success code shows the server
                    // message.
                    if (!common.getResCode().equals("11004")) {
                        MakeToast.showToast(SearchActivity.this, common.getResMsg());
                    }
                }
            }
        });
    }

    /**
     * Requests high-accuracy fixes every 2000 ms without stopping after the first, so city and the
     * shown address keep tracking the device until onDestroy releases the client.
     */
    private void getLocation() {
        AMapLocationClientOption mLocationOption;
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mLocationOption.setOnceLocation(false);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 means a valid fix; city is refreshed on each one, so a later tip query uses
        // the latest city.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                aMapLocation.getLocationType();
                city = aMapLocation.getCity();
                tv_location.setText(aMapLocation.getAddress());
            } else {
                // A failed fix is only logged, and city keeps its previous value, which may still
                // be null.
                Log.i(TAG, "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        // The back arrow, the search text button, the clear-history button and the four address
        // views all route to onClick below.
        left_title_back.setOnClickListener(this);
        search_right.setOnClickListener(this);
        tv_clean_history.setOnClickListener(this);
        search_edit.addTextChangedListener(this);
        // Clearing the text fires onTextChanged with empty text, which restores the idle panel.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_edit.setText("");
            }
        });
        // The position indexes tipsList, which is the list backing the adapter set in
        // onGetInputtips.
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick: " + tipsList.get(position).getPoint());
                // A tip without a point has no coordinates to return, so a not-found toast is
                // shown and the screen stays open.
                if (tipsList.get(position).getPoint() != null) {
                    // History stores the tip's address, or its district when the address is empty,
                    // so the saved row still gets a second line of text.
                    if (!TextUtils.isEmpty(tipsList.get(position).getAddress())) {
                        insert(tipsList.get(position).getName(), tipsList.get(position).getAddress(),
                                tipsList.get(position).getPoint().getLatitude(), tipsList.get(position).getPoint().getLongitude());
                    } else {
                        insert(tipsList.get(position).getName(), tipsList.get(position).getDistrict(),
                                tipsList.get(position).getPoint().getLatitude(), tipsList.get(position).getPoint().getLongitude());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("lat", tipsList.get(position).getPoint().getLatitude());
                    intent.putExtra("lng", tipsList.get(position).getPoint().getLongitude());
                    SearchActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToast(SearchActivity.this, "未找到结果");
                }
            }
        });
        // Hides the keyboard when the suggestion list is touched; returning false leaves the touch
        // for normal scrolling and item clicks.
        list_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissInput();
                return false;
            }
        });
        // History taps return the stored coordinates directly, without re-recording the entry.
        list_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("lat", mList.get(position).getLat());
                intent.putExtra("lng", mList.get(position).getLng());
                SearchActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        ll_address1.setOnClickListener(this);
        ll_address2.setOnClickListener(this);
        tv_update_address1.setOnClickListener(this);
        tv_update_address2.setOnClickListener(this);
    }

    private void dismissInput() {
        // peekDecorView returns null when the window has no decor view yet; there is then no
        // window token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        // The back arrow and search_right both close without setting a result, so the caller
        // receives RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.search_right:
                finish();
                break;
            case R.id.ll_address1: // 常用地址1
                // With at least one saved address, slot 1 returns the coordinates at index 0. With
                // none, it opens CommonAddressActivity under request 101 to create one.
                if (commonBeanList.size() >= 1) {
                    Intent intent = new Intent();
                    intent.putExtra("lat", commonBeanList.get(0).getLat());
                    intent.putExtra("lng", commonBeanList.get(0).getLng());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    startActivityForResult(new Intent(this, CommonAddressActivity.class).putExtra("city", city), 101);
                }
                break;
            case R.id.tv_update_address1: // 修改常用地址1
                // The edit link is made visible only once slot 1 is filled, which onActivityResult
                // relies on when it reads index 0 for request 103.
                startActivityForResult(new Intent(this, CommonAddressActivity.class).putExtra("city", city), 103);
                break;
            case R.id.ll_address2: // 常用地址2
                // Slot 2 needs slot 1 first. Size 2 returns the second address, size 0 asks the
                // user to add address 1, and size 1 opens the picker under 102 so the new entry
                // lands at index 1.
                if (commonBeanList.size() == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("lat", commonBeanList.get(1).getLat());
                    intent.putExtra("lng", commonBeanList.get(1).getLng());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (commonBeanList.size() == 0) {
                    showToast(this, "请先添加常用地址1");
                } else {
                    startActivityForResult(new Intent(this, CommonAddressActivity.class).putExtra("city", city), 102);
                }
                break;
            case R.id.tv_update_address2: // 修改常用地址2
                startActivityForResult(new Intent(this, CommonAddressActivity.class).putExtra("city", city), 104);
                break;
            case R.id.tv_clean_history:
                dialogShow();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes map to slots: 101 and 102 add at index 0 and 1, while 103 and 104 update
        // index 0 and 1 using the server id already held in commonBeanList. The picker's "name"
        // extra is stored as address and its "address" extra as s_address; missing coordinates
        // default to 0.
        switch (requestCode) {
            case 101:
                if (data != null && resultCode == RESULT_OK)
                    setCommonAddress(0, data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0),
                            data.getStringExtra("name"), data.getStringExtra("address"));
                break;
            case 102:
                if (data != null && resultCode == RESULT_OK)
                    setCommonAddress(1, data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0),
                            data.getStringExtra("name"), data.getStringExtra("address"));
                break;
            case 103: // 更新常用地址1
                if (data != null && resultCode == RESULT_OK)
                    updateCommonAddress(commonBeanList.get(0).getId(), 0, data.getDoubleExtra("lat", 0),
                            data.getDoubleExtra("lng", 0), data.getStringExtra("name"), data.getStringExtra("address"));
                break;
            case 104: // 更新常用地址2
                if (data != null && resultCode == RESULT_OK)
                    updateCommonAddress(commonBeanList.get(1).getId(), 1, data.getDoubleExtra("lat", 0),
                            data.getDoubleExtra("lng", 0), data.getStringExtra("name"), data.getStringExtra("address"));
                break;
        }
    }

    //设置常用地址
    private void setCommonAddress(final int id, final double lat, final double lng, final String address, final String s_address) {
        // API code 1009 adds a common address; the parameter named id is the slot index, not a
        // server id.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("lat", lat);
            json.put("lng", lng);
            json.put("address", address);
            json.put("s_address", s_address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons request = new OKHttpCommons(true, this, "https://app.example/index.php/Api/Index/index", "1009", json);
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common common) {
                // 9003 marks success; resData is taken as the new entry's server id, which is
                // needed later as AId when editing.
                if (common.getResCode().equals("9003")) {
                    CommonAddressBean commonBean = new CommonAddressBean();
                    commonBean.setId(common.getResData());
                    commonBean.setLat(lat);
                    commonBean.setLng(lng);
                    commonBean.setAddress(address);
                    commonBean.setS_address(s_address);
                    Log.i(TAG, "loadComplete: " + id);
                    // Inserting at index id keeps slot order. Id 0 is requested only when the list
                    // is empty, and id 1 only when it holds one entry, so both calls add at the
                    // end, at the position the slot expects.
                    commonBeanList.add(id, commonBean);
                    if (id == 0) {
                        iv_address1.setImageResource(R.mipmap.start_selected);
                        tv_loca_name.setText(address);
                        tv_loca_address.setText(s_address);
                        tv_update_address1.setVisibility(View.VISIBLE);
                        iv_right1.setVisibility(View.GONE);
                    } else {
                        iv_address2.setImageResource(R.mipmap.start_selected);
                        tv_location_name.setText(address);
                        tv_location_address.setText(s_address);
                        tv_update_address2.setVisibility(View.VISIBLE);
                        iv_right2.setVisibility(View.GONE);
                    }
                }
                // The server message is shown whether or not the add succeeded.
                MakeToast.showToast(SearchActivity.this, common.getResMsg());
            }
        });
    }

    //修改常用地址
    private void updateCommonAddress(final String AId, final int id, final double lat, final double lng, final String address,
                                     final String s_address) {
        // API code 1010 edits the entry named by AId, the server id stored for that slot.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("AId", AId);
            json.put("verify", verify);
            json.put("lat", lat);
            json.put("lng", lng);
            json.put("address", address);
            json.put("s_address", s_address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons request = new OKHttpCommons(true, this, "https://app.example/index.php/Api/Index/index", "1010", json);
        request.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common common) {
                // 10003 marks success; the slot's icon and edit link are already in the filled
                // state, so only its two text lines change.
                if (common.getResCode().equals("10003")) {
                    CommonAddressBean commonBean = new CommonAddressBean();
                    commonBean.setId(AId);
                    commonBean.setLat(lat);
                    commonBean.setLng(lng);
                    commonBean.setAddress(address);
                    commonBean.setS_address(s_address);
                    // replace the updated entry instead of inserting a duplicate
                    commonBeanList.set(id, commonBean);
                    if (id == 0) {
                        tv_loca_name.setText(address);
                        tv_loca_address.setText(s_address);
                    } else {
                        tv_location_name.setText(address);
                        tv_location_address.setText(s_address);
                    }
                }
                MakeToast.showToast(SearchActivity.this, common.getResMsg());
            }
        });
    }

    @Override
    protected void onResume() {
        // The history adapter is rebuilt from mList on each resume. The clear button is shown when
        // history exists, but it is not hidden here when there is none.
        super.onResume();
        searchRecordAdapter = new SearchRecordAdapter(this, mList);
        list_search_history.setAdapter(searchRecordAdapter);
        if (mList.size() > 0) {
            tv_clean_history.setVisibility(View.VISIBLE);
        }
    }

    private void insert(String name, String address, double lat, double lng) {
        // Works as a move-to-end. Every stored row with the same name and address is deleted
        // before the new entry is saved, so repeating a search leaves a single row for it. For
        // example, rows (1,A,x), (2,B,y), (3,A,x) plus a new A,x: ids 1 and 3 are deleted, then a
        // fresh row is saved. The scratch lists are reset before each query because query() and
        // query_id() append.
        list = new ArrayList<>();
        list = query();
        id_list = new ArrayList<>();
        id_list = query_id();
        for (int i = 0; i < id_list.size(); i++) {
            if (id_list.get(i).getName().equals(name) &&
                    id_list.get(i).getAddress().equals(address)) {
                historyDao.delete(id_list.get(i).getId());
                Log.i(TAG, "insert: " + id_list.get(i).getId());
            }
        }
        // These four values are set on the shared entry right before save, so the saved row takes
        // them.
        listItem.setName(name);
        listItem.setAddress(address);
        listItem.setLat(lat);
        listItem.setLng(lng);
        historyDao.save(listItem);
        list = new ArrayList<>();
        list = query();
        // Reloads and reverses mList so that history taps after this point index the updated rows.
        mList = historyDao.query(-1);
        Collections.reverse(mList);
    }

    //查询数据库中的名称集合
    private List<String> query() {
        // Reads the name column of every history row into the static list. On an empty table
        // moveToFirst fails and isAfterLast is true, so the loop is skipped and the list comes
        // back as it was passed in.
        Cursor cursor = MyDB.getInstance(this).getDB().rawQuery("select * from history", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            list.add(name);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //查询数据库中的数据及其id集合
    private List<DbBean> query_id() {
        // Collects _id, name and address for every history row into id_list; the _id values are
        // what historyDao.delete takes in insert. An empty table skips the loop, as in query().
        Cursor cursor = MyDB.getInstance(this).getDB().rawQuery("select * from history", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DbBean bean = new DbBean();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            bean.setId(id);
            bean.setName(name);
            bean.setAddress(address);
            id_list.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        return id_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client started in getLocation, which would otherwise keep sending
        // fixes every 2000 ms.
        mlocationClient.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key commits the first suggestion as if it had been tapped; nothing happens
        // with an empty box or before any suggestions have arrived.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                if (search_edit.length() > 0 && tipsList != null && !tipsList.isEmpty()) {
                    if (tipsList.get(0).getPoint() != null) {
                        if (!TextUtils.isEmpty(tipsList.get(0).getAddress())) {
                            insert(tipsList.get(0).getName(), tipsList.get(0).getAddress(), tipsList.get(0).getPoint().getLatitude(),
                                    tipsList.get(0).getPoint().getLongitude());
                        } else {
                            insert(tipsList.get(0).getName(), tipsList.get(0).getDistrict(), tipsList.get(0).getPoint().getLatitude(),
                                    tipsList.get(0).getPoint().getLongitude());
                        }
                        Intent intent = new Intent();
                        intent.putExtra("lat", tipsList.get(0).getPoint().getLatitude());
                        intent.putExtra("lng", tipsList.get(0).getPoint().getLongitude());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(this, "未找到结果");
                    }
                }
                break;
        }
        // Returning true marks every editor action as handled, the search key included, so the
        // default handling does not run.
        return true;
    }

    //清空历史记录弹框
    private void dialogShow() {
        // On confirm, the button is hidden, all rows of the history table are deleted and the
        // adapter is told to refresh.
        BaseDialog dialog = new BaseDialog();
        dialog.showDialog(this, "是否清空历史记录？", "清空");
        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View view) {
                tv_clean_history.setVisibility(View.GONE);
                MyDB.getInstance(SearchActivity.this).getDB().delete("history", null, null);
                searchRecordAdapter.refresh();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Any non-empty text swaps the idle panel for the suggestion list and starts an
        // asynchronous tip query on the trimmed text within the current city.
        if (s.length() > 0) {
            iv_delete.setVisibility(View.VISIBLE);
            ll_show.setVisibility(View.GONE);
            list_search.setVisibility(View.VISIBLE);
            final String newText = s.toString().trim();
            InputtipsQuery inputquery = new InputtipsQuery(newText, city);
            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int rCode) {
                    // A reply is forwarded only if the box still holds the same trimmed text, so a
                    // slow reply for an older keystroke cannot overwrite newer suggestions. For
                    // example, after typing "a" then "ab" quickly, an "a" reply that arrives last
                    // no longer matches "ab" and is dropped.
                    if (newText.equals(search_edit.getText().toString().trim())) SearchActivity.this.onGetInputtips(tipList, rCode);
                }
            });
            inputTips.requestInputtipsAsyn();
        } else {
            // An emptied box brings back the idle panel and hides both the suggestion list and the
            // delete icon.
            ll_show.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.GONE);
            list_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // On success, tipsList and the new adapter are set together, so click positions match the
        // rows shown. On failure the previous suggestions stay in place and an error toast is
        // shown for rCode.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            tipsList = tipList;
            SearchAdapter searchAdapter = new SearchAdapter(SearchActivity.this, tipList);
            list_search.setAdapter(searchAdapter);
        } else {
            ToastUtil.showerror(this.getApplicationContext(), rCode);
        }
    }
}
