/*
 * Runs the same two-step POST without the upload path. A fixed request fetches a "times" value,
 * which is stored in the caller's JSON as "time", and that JSON is then posted with the given code
 * to the given URL. The show flag only decides whether the spinner appears. The dialog is always
 * created, and both success and showBusy dismiss it. The listener set with setLoadDataComplete
 * receives the parsed Common on success, while failures show a toast instead.
 */
package com.dm.xiaohongqi.method;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dm.xiaohongqi.util.MakeToast;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 能进行全局提示框的设置
 */
public class OKHttpCommons {
    private  JSONObject jsonObj;
    private Context context;
    private String url;
    private String code;
    /**
     * Read only in showProgressDialog. Passing false gives a request without a visible spinner
     * that still shows a toast on failure.
     */
    private  boolean show;
    private  ProgressDialog progressDialog;
    /**
     * Posts the fixed code "1002". Only a resCode of "2001" leads on to loadData.
     */
    private void getPublicTime() {
        OkHttpUtils.post().addParams("code","1002").url("https://app.rental.example/index.php/Api/Index/index").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("young","exception1111"+e );
                showBusy();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Common common = new Common();
                    common.setResCode(jsonObject.optString("resCode"));
                    common.setResMsg(jsonObject.optString("resMsg"));
                    common.setResData(jsonObject.optString("resData"));
                    // Any other resCode, including "" when the key is missing, ends the chain with
                    // showBusy.
                    if (common.getResCode().equals("2001")) {
                        String publicTime = new JSONObject(common.getResData()).optString("times");
                        // Changes the JSONObject the caller passed in, because the field holds
                        // that same reference.
                        jsonObj.put("time",publicTime);
                        Log.i("damai", "onResponse: "+ jsonObj.toString()  );
                        loadData(url, code, jsonObj.toString());
                    } else {
                        showBusy();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showBusy();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }
    /**
     * Fields are assigned before any request, because the callbacks read url, code and jsonObj.
     */
    public OKHttpCommons(boolean show,Context context, String url, String code, JSONObject jsonObj) {
        this.show = show;
        this.context = context;
        this.url = url;
        this.code = code;
        this.jsonObj = jsonObj;
        // Must come after showProgressDialog: every callback path calls progressDialog.dismiss,
        // and the field is null until that method runs.
        showProgressDialog();
        getPublicTime();
    }

    /**
     * While this is null, successful results are parsed and discarded. Register the listener
     * before the second response arrives.
     */
    private  isLoadDataListener loadLisneter;
    private void loadData(String url, String code, String json) {
        OkHttpUtils.post().addParams("code", code).addParams("json", json).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("damai", "exception1111" + e);
                showBusy();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Common common = new Common();
                    // getString throws when a key is missing, so such a response goes to showBusy
                    // instead of the listener.
                    common.setResCode(jsonObject.getString("resCode"));
                    common.setResMsg(jsonObject.getString("resMsg"));
                    common.setResData(jsonObject.getString("resData"));
                    Log.i("damai", "jsonObject=======" + jsonObject);
                    if (loadLisneter != null) {
                        loadLisneter.loadComplete(common);
                    }
                    // Dismissed after the listener returns, whether or not the dialog was shown.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showBusy();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    public interface isLoadDataListener {
        public abstract void loadComplete(Common common);
    }

    public void setLoadDataComplete(isLoadDataListener dataComplete) {
        this.loadLisneter = dataComplete;
    }
    //请求失败：关闭进度框并提示
    private void showBusy() {
        // When show was false the dialog was never displayed, so this dismiss has no visible
        // effect and only the toast appears.
        progressDialog.dismiss();
        MakeToast.showToast(context, "系统繁忙，请稍后再试");
    }
    private void showProgressDialog() {
       progressDialog = new ProgressDialog(context);//初始化进度框
       //设置进度条风格,风格为圆形，旋转的
       progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       //设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载...");
        // The dialog is configured either way, so later dismiss calls always have an object to act
        // on.
        if (show) {
            progressDialog.show();
        }
    }

    //返回当前应用版本名称
    public  String getAppVersionName() {
        // Stays "" when the lookup throws before assignment, or is replaced by "" when the name is
        // null or empty.
        String versionName = "";
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo pinfo = pManager.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

}
