/*
 * Collects a problem report for a bike (selected labels, a bike number, a typed reason and an
 * optional photo) and sends it in one JSON request. The number arrives either from CaptureActivity
 * after a camera-permission check or from an EventBus event tagged "equip". Both paths set the
 * equip field first and then tv_equip's text. Submit stays disabled until equip and id_list are
 * both non-empty, and this is rechecked by the watcher on tv_equip and by the label click handler.
 * The activity registers on the EventBus in getLayoutID and unregisters in onDestroy.
 */
package com.dm.xiaohongqi.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.ProblemLabelsAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.ProblemLable;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommon;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.method.zxings.activity.CaptureActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.util.imagezoom.BitmapUtils;
import com.dm.xiaohongqi.util.imagezoom.FileUtil;
import com.dm.xiaohongqi.util.imagezoom.ImageCompress;
import com.dm.xiaohongqi.widget.GlideImageLoader;
import com.dm.xiaohongqi.widget.NoScrollGridView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ProblemActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView tv_submit;
    private NoScrollGridView gv_problem_labels;
    /**
     * Backing list for the label grid. Each item's selected flag is the only selection state, and
     * id_list is rebuilt from it on every click.
     */
    private ArrayList<ProblemLable> list_problem;
    ProblemLabelsAdapter adapter;
    private LinearLayout ll_equip;
    private TextView tv_equip;
    private EditText et_reason;
    private ImageView iv_add_tp;

    private static final String TAG = "ProblemActivity";
    private String userId;
    private String verify;
    /**
     * Holds the last photo pick; doUploadIcon's callback reads it again for the preview.
     */
    ArrayList<ImageItem> images;
    public final int REQUEST_CODE_LOGO = 1003;
    /**
     * Scanned or received bike number. It is null until one arrives, and TextUtils.isEmpty treats
     * null as empty when deciding whether submit is allowed.
     */
    private String equip;
    /**
     * Server value for the uploaded photo. It stays empty until an upload answers 19002, so a
     * report without a photo sends an empty img.
     */
    private String icon_path = "";
    /**
     * Comma-separated ids of the selected labels in grid order, for example "2,5"; it is sent as
     * type.
     */
    private String id_list = "";

    @Override
    public int getLayoutID() {
        SharedPreferences pre = getSharedPreferences("USER", MODE_PRIVATE);
        userId = pre.getString("userId", "");
        verify = pre.getString("verify", "");
        // This registration is undone in onDestroy; while it lasts, events tagged "equip" reach
        // the equip method below.
        EventBus.getDefault().register(this);
        return R.layout.activity_problem;
    }

    /**
     * Stores the number before setting tv_equip's text, so the watcher on tv_equip sees the new
     * value when it rechecks the submit button. It writes to tv_equip, which initView assigns.
     */
    @Subscriber(tag = "equip")
    public void equip(String event) {
        Log.i(TAG, "equip: " + event);
        this.equip = event;
        tv_equip.setText(setFontSize(event, "重新扫描"));
    }

    @Override
    public void initView() {
        list_problem = new ArrayList<>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("问题反馈");
        gv_problem_labels = (NoScrollGridView) findViewById(R.id.gv_problem_labels);
        // getLabel runs before tv_submit is looked up. Its click listener only uses tv_submit when
        // an item is tapped, and by then initView has finished.
        getLabel();
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setEnabled(false);
        ll_equip = (LinearLayout) findViewById(R.id.ll_equip);
        tv_equip = (TextView) findViewById(R.id.tv_equip);
        et_reason = (EditText) findViewById(R.id.et_reason);
        iv_add_tp = (ImageView) findViewById(R.id.iv_add_tp);
        initImagePicker();
    }

    private void initImagePicker() {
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
        tv_submit.setOnClickListener(this);
        ll_equip.setOnClickListener(this);
        iv_add_tp.setOnClickListener(this);
        // Watching tv_equip instead of the equip field works because every place that changes
        // equip sets tv_equip's text right after, which fires this callback.
        tv_equip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same rule as the label click handler: a bike number and at least one
                // label are both required.
                if (TextUtils.isEmpty(equip) || TextUtils.isEmpty(id_list)) {
                    tv_submit.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_submit.setEnabled(false);
                } else {
                    tv_submit.setBackgroundResource(R.drawable.btn_bg);
                    tv_submit.setEnabled(true);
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
            case R.id.iv_add_tp:
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGO);
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.ll_equip:
                // The scanner needs the camera. Without permission the request result comes back
                // under 108; with it, the scan result comes back under 111.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 108 is matched in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 108);
                } else {
                    // CaptureActivity receives a "type" extra of "1", and its scan result returns
                    // under 111.
                    startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("type", "1"), 111);
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("equip", equip);
            json.put("type", id_list);
            // The reason is trimmed and may be empty, because the submit rule does not check it.
            json.put("reason", et_reason.getText().toString().trim());
            json.put("img", icon_path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons com = new OKHttpCommons(true, this, "https://app.example/index.php/Api/Index/index", "1017", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common common) {
                // Only response code 17003 opens the success screen and closes this one; any other
                // code shows the server's message and keeps the form.
                if (common.getResCode().equals("17003")) {
                    startActivity(new Intent(ProblemActivity.this, FeedBackSuccessActivity.class));
                    ProblemActivity.this.finish();
                } else {
                    MakeToast.showToast(ProblemActivity.this,common.getResMsg());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // If the camera is refused, nothing further happens here, and the user must tap the
            // number row again to be asked again.
            case 108:
                //若有权限申请 ，都会回调这里，因此必须判断返回码
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权被允许
                    startActivityForResult(new Intent(ProblemActivity.this, CaptureActivity.class).putExtra("type", "1"), 111);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // A cancelled scan leaves the current number unchanged.
                if (data != null && resultCode == RESULT_OK) {
                    // equip is set before setText so the tv_equip watcher checks against the new
                    // number.
                    equip = data.getStringExtra("equip");
                    tv_equip.setText(setFontSize(data.getStringExtra("equip"), "重新扫描"));
                }
                break;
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

    /**
     * Builds a two-line label: string1, a newline, then string2. The first part is sized 14/360 of
     * the screen width and colored main_tv_black, and the rest is sized 12/360 and colored
     * main_color_red. On a screen 1080 pixels wide that gives 42 and 36 pixels. The second pair of
     * spans starts at string1.length(), so it also covers the newline.
     */
    private SpannableStringBuilder setFontSize(String string1, String string2) {
        SpannableStringBuilder fontSize = new SpannableStringBuilder(string1 + "\n" + string2);
        fontSize.setSpan(new AbsoluteSizeSpan((int) (14 / 360.0 * BaseActivity.getScreenWidth())), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fontSize.setSpan(new AbsoluteSizeSpan((int) (12 / 360.0 * BaseActivity.getScreenWidth())), string1.length(), fontSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fontSize.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_tv_black)), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fontSize.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color_red)), string1.length(), fontSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return fontSize;
    }

    private void getLabel() {
        // Builds six unselected labels with ids "1" to "6" and the same name; these ids are what
        // end up in id_list.
        for (int i = 0; i < 6; i++) {
            ProblemLable label = new ProblemLable();
            label.setId(String.valueOf(i + 1));
            label.setLabel_name("无法开锁");
            label.setIs_selected(false);
            list_problem.add(label);
        }
        adapter = new ProblemLabelsAdapter(this, list_problem, R.layout.item_problem_labels);
        gv_problem_labels.setAdapter(adapter);
        gv_problem_labels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped label and then rebuilds id_list from scratch in list order.
                // Selecting id 5 and then id 2 still gives "2,5", and clearing every label gives
                // an empty string.
                if (!list_problem.get(position).is_selected()) {
                    list_problem.get(position).setIs_selected(true);
                } else {
                    list_problem.get(position).setIs_selected(false);
                }
                adapter.notifyDataSetChanged();
                id_list = "";
                for (int i = 0; i < list_problem.size(); i++) {
                    if (list_problem.get(i).is_selected()) {
                        if (TextUtils.isEmpty(id_list)) {
                            id_list = list_problem.get(i).getId();
                        } else {
                            id_list = id_list + "," + list_problem.get(i).getId();
                        }
                    }
                }
                Log.i(TAG, "onClick: " + id_list);
                // The button is rechecked here too, because changing the label selection does not
                // touch tv_equip's text and so does not fire its watcher.
                if (TextUtils.isEmpty(id_list) || TextUtils.isEmpty(equip)) {
                    tv_submit.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_submit.setEnabled(false);
                } else {
                    tv_submit.setBackgroundResource(R.drawable.btn_bg);
                    tv_submit.setEnabled(true);
                }
            }
        });
    }

    /**
     * Compresses the picked image within 768 by 1024 and passes it through
     * BitmapUtils.reviewPicRotate. FileUtil.saveFile then writes it, and that saved file is
     * uploaded with request code 1019, the same steps NoStopCharging uses.
     */
    public void doUploadIcon(String path_icon) {
        ImageCompress compressor = new ImageCompress();
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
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
                // icon_path, and the originally picked file is shown in iv_add_tp. Any other code
                // leaves everything as it was.
                if (common.getResCode().equals("19002")) {
                    FileUtil.delFile(path);
                    icon_path = common.getResData();
                    Log.i(TAG, "loadComplete: " + icon_path);
                    Glide.with(getApplicationContext())
                            .load(images.get(0).path)
                            .into(iv_add_tp);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in getLayoutID, so events tagged "equip" are no longer
        // delivered here once the activity is gone.
        EventBus.getDefault().unregister(this);
    }
}
