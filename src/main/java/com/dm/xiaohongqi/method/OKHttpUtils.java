/*
 * Runs the two-step POST with no progress dialog. A fixed request supplies a "times" value, which
 * is added to the caller's JSON as "time", and that JSON is posted with the given code to the
 * given URL. Parsed results reach the listener set through setLoadDataComplete, while every
 * failure shows only a toast. The request starts in the constructor, so the listener must be
 * registered before the second response arrives.
 */
package com.dm.xiaohongqi.method;

import android.content.Context;
import android.util.Log;

import com.dm.xiaohongqi.util.MakeToast;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpUtils {
    /**
     * The caller's object. getPublicTime writes "time" into it directly.
     */
    private  JSONObject jsonObj;
    private  Context context;
    private  String url;
    private  String code;
    private  boolean show;
    /**
     * Sends code "1002". Only a resCode of "2001" continues to loadData; any other value,
     * including "" for a missing key, shows a toast.
     */
    private  void getPublicTime() {
        OkHttpUtils.post().addParams("code","1002").url("https://app.rental.example/index.php/Api/Index/index").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("young","exception1111"+e );
                // There is no dialog in this class, so every failure path only shows a toast.
                MakeToast.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Common common = new Common();
                    common.setResCode(jsonObject.optString("resCode"));
                    common.setResMsg(jsonObject.optString("resMsg"));
                    common.setResData(jsonObject.optString("resData"));
                    if (common.getResCode().equals("2001")) {
                        // resData is parsed as JSON again, and invalid content is caught below. A
                        // missing "times" key stores "" as the time.
                        String publicTime = new JSONObject(common.getResData()).optString("times");
                        jsonObj.put("time",publicTime);
                        Log.i("damai", "onResponse: "+ jsonObj.toString()  );
                        // Uses the url and code fields set in the constructor.
                        loadData(url, code, jsonObj.toString());
                    } else {
                        MakeToast.showToast(context, "系统繁忙，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MakeToast.showToast(context, "系统繁忙，请稍后再试");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }
    /**
     * Assigns every field before getPublicTime, because its callbacks read context, jsonObj, url
     * and code.
     */
    public OKHttpUtils(boolean show,Context context, String url, String code, JSONObject jsonObj) {
        this.show = show;
        this.context = context;
        this.url = url;
        this.code = code;
        this.jsonObj = jsonObj;
        getPublicTime();
    }

    /**
     * Null until setLoadDataComplete is called, in which case results are silently dropped.
     */
    private  isLoadDataListener loadLisneter;
    private  void loadData(String url, String code, String json) {
        OkHttpUtils.post().addParams("code",code).addParams("json",json).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("damai","exception1111"+e );
                MakeToast.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Common common=new Common();
                    // getString throws on a missing key, so an incomplete response shows a toast
                    // and skips the listener.
                    common.setResCode(jsonObject.getString("resCode"));
                    common.setResMsg(jsonObject.getString("resMsg"));
                    common.setResData(jsonObject.getString("resData"));
                    Log.i("damai", "jsonObject=======" + jsonObject);
                    // On success the listener is the only outlet for the result, since nothing
                    // else is done with it.
                    if (loadLisneter != null) {
                        loadLisneter.loadComplete(common);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MakeToast.showToast(context, "系统繁忙，请稍后再试");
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

    public void setLoadDataComplete(OKHttpUtils.isLoadDataListener dataComplete) {
        this.loadLisneter = dataComplete;
    }

}
