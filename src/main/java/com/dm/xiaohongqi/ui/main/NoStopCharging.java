/*
 * Lets a user report where a bike was left, with a typed address and an optional photo, and sends
 * the report to the server. getLayoutID reads userId and verify from the USER preferences, and
 * initView shows the bike number from the "equip" intent extra. Picking a photo runs
 * onActivityResult and then doUploadIcon, which compresses and uploads the image and keeps the
 * server's returned value in icon_path. submit then sends that value in one JSON request, along
 * with the credentials, the trimmed address and the intent's number, cid and coordinates.
 */
package com.dm.xiaohongqi.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommon;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.MainActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.util.imagezoom.BitmapUtils;
import com.dm.xiaohongqi.util.imagezoom.FileUtil;
import com.dm.xiaohongqi.util.imagezoom.ImageCompress;
import com.dm.xiaohongqi.widget.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class NoStopCharging extends BaseActivity {

    private ImageView left_title_back;
    private TextView normal_title_text;
    private ImageView iv_no_stop;
    private TextView tv_submit;
    private EditText et_bike_address;
    private TextView tv_equip;

    private static final String TAG = "NoStopCharging";
    private String userId;
    private String verify;

    /**
     * Holds the result of the last photo pick. doUploadIcon's callback reads its first item again
     * to show the preview, so it must still hold that pick when the upload finishes.
     */
    ArrayList<ImageItem> images;
    /**
     * Request code that links the picker started in onClick to its result in onActivityResult.
     */
    public final int REQUEST_CODE_LOGO = 1003;
    /**
     * Server value for the uploaded photo, set only when an upload answers 19002. It stays empty
     * until then, so a report without a photo sends an empty img.
     */
    private String icon_path = "";

    @Override
    public int getLayoutID() {
        // Both values are read once here and sent with every submit; a missing key gives an empty
        // string rather than null.
        SharedPreferences pre = getSharedPreferences("USER", MODE_PRIVATE);
        userId = pre.getString("userId", "");
        verify = pre.getString("verify", "");
        return R.layout.activity_no_stop_charging;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("客户服务");
        tv_equip= (TextView) findViewById(R.id.tv_equip);
        // The number shown here comes from the same "equip" extra that submit sends as EId.
        tv_equip.setText("自行车编号:" + getIntent().getStringExtra("equip"));
        iv_no_stop = (ImageView) findViewById(R.id.iv_no_stop);
        initImagePicker();
        et_bike_address= (EditText) findViewById(R.id.et_bike_address);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // Submit starts disabled, and the address watcher enables it once the field has non-blank text.
        tv_submit.setEnabled(false);
    }

    private void initImagePicker() {
        // These settings go onto the shared ImagePicker instance, so they stay in effect for any
        // later picker launch, including the one in onClick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setMultiMode(false);//设置为单选模式
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(600);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(600);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        iv_no_stop.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Keeps the submit button's look and enabled state in step with the address field after
        // every edit.
        et_bike_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace does not count, since submit sends the trimmed text.
                if (et_bike_address.getText().toString().trim().length() > 0) {
                    tv_submit.setBackgroundResource(R.drawable.btn_bg);
                    tv_submit.setEnabled(true);
                } else {
                    tv_submit.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_submit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                this.finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.iv_no_stop:
                // Opens the picker set up in initImagePicker; the chosen image comes back through
                // onActivityResult under REQUEST_CODE_LOGO.
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGO);
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Builds the request body. A JSONException is only printed, and the request is still sent
        // with whatever keys were put before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("EId", getIntent().getStringExtra("equip"));
            json.put("img", icon_path);
            json.put("site",et_bike_address.getText().toString().trim());
            json.put("CId",getIntent().getStringExtra("cid"));
            // Missing coordinate extras fall back to 0.0, so the request still carries both c_lng
            // and c_lat.
            json.put("c_lng",getIntent().getDoubleExtra("longitude",0.0));
            json.put("c_lat",getIntent().getDoubleExtra("latitude",0.0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(true, this, "https://app.example/index.php/Api/Open/open", "1010", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common common) {
                // Only response code 1012 is treated as success; any other code shows the server's
                // message and leaves the form open for another try.
                if (common.getResCode().equals("1012")) {
                    SharedPreferences pre = getSharedPreferences("USER", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pre.edit();
                    // Clearing and then putting first="true" on the same editor leaves the USER
                    // preferences holding only that one key, so userId and verify are gone
                    // afterwards.
                    editor.clear().apply();
                    editor.putString("first", "true").apply();
                    // The running MainActivity is finished through its static main field, and a
                    // fresh one is started before this screen closes.
                    MainActivity.main.finish();
                    startActivity(new Intent(NoStopCharging.this, MainActivity.class));
                    NoStopCharging.this.finish();
                    EventBus.getDefault().post("event","back");
                    MakeToast.showToast(NoStopCharging.this, "报修成功");
                } else {
                    MakeToast.showToast(NoStopCharging.this, common.getResMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGO:
                if (data != null) {
                    // initImagePicker sets single-select mode, so only the first returned item is
                    // used.
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null) {
                        doUploadIcon(images.get(0).path);
                    }
                }
            default:
                break;
        }
    }

    public void doUploadIcon(String path_icon) {
        ImageCompress compressor = new ImageCompress();
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        // The picked file is compressed within 768 by 1024 bounds and passed through
        // BitmapUtils.reviewPicRotate with the original path. FileUtil.saveFile then writes it
        // under a name from BitmapUtils.fileName, and that saved path is what gets uploaded.
        options.uri = Uri.fromFile(new File(path_icon));
        options.maxWidth = 768;
        options.maxHeight = 1024;
        Bitmap bitmap = compressor.compressFromUri(this, options);
        final String path = FileUtil.saveFile(this, BitmapUtils.fileName(path_icon),
                BitmapUtils.reviewPicRotate(bitmap, path_icon));
        OKHttpCommon commons = new OKHttpCommon(this, "https://app.example/index.php/Api/Index/index", "1019", path, new File(path));
        commons.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // On 19002 the temporary saved file is deleted, the returned data becomes
                // icon_path, and the preview loads the originally picked file rather than the
                // compressed copy. On any other code nothing changes.
                if (common.getResCode().equals("19002")) {
                    FileUtil.delFile(path);
                    icon_path = common.getResData();
                    Log.i(TAG, "loadComplete: " + icon_path);
                    Glide.with(getApplicationContext())
                            .load(images.get(0).path)
                            .into(iv_no_stop);
                }
            }
        });
    }
}
