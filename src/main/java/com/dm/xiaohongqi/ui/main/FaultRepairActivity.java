/*
 * Lets the user report a fault for one bike. The bike number comes from the "equip" intent extra,
 * the user toggles problem labels in a grid, may pick one photo, and types a reason. Each toggle
 * rebuilds id_list, a comma-separated string of selected label ids. Submit is enabled only while
 * both id_list and equip are non-empty. A picked photo is compressed, saved and uploaded under
 * code 1019, and the returned value is kept in icon_path. Submit then sends everything under code
 * 1018 and closes on result code 18003.
 */
package com.dm.xiaohongqi.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.FaultLabelsAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.ProblemLable;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommon;
import com.dm.xiaohongqi.method.OKHttpCommons;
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

public class FaultRepairActivity extends BaseActivity {
    private static final String TAG = FaultRepairActivity.class.getSimpleName();
    private ImageView left_title_back;
    private TextView normal_title_text;
    private NoScrollGridView gv_problem_labels;
    private TextView tv_submit;
    private ArrayList<ProblemLable> list_problem;
    /**
     * Kept as a field so the grid's item click handler can call notifyDataSetChanged after
     * toggling a label.
     */
    FaultLabelsAdapter adapter;
    private TextView tv_equip;
    /**
     * Replaced in getLayoutID by the intent extra, which is null if the extra is missing.
     * TextUtils.isEmpty treats null as empty, so the button stays disabled then.
     */
    private String equip = "";
    private ImageView iv_add_tp;
    /**
     * Selection from the last picker run. The upload callback reads its first item to show the
     * chosen picture.
     */
    ArrayList<ImageItem> images;
    public final int REQUEST_CODE_LOGO = 1003;
    private EditText et_reason;
    /**
     * Value returned by a successful photo upload. It stays empty if no upload succeeded, and is
     * sent as "img" either way.
     */
    private String icon_path = "";
    /**
     * Comma-separated ids of the selected labels, rebuilt from scratch on every toggle; an empty
     * string means nothing is selected.
     */
    private String id_list = "";
    private String userId;
    private String verify;


    @Override
    public int getLayoutID() {
        // Credentials are read here as well; they default to empty strings and are sent as-is by
        // both requests.
        equip = getIntent().getStringExtra("equip");
        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        verify = preferences.getString("verify", "");
        return R.layout.activity_fault_repair;
    }

    @Override
    public void initView() {
        list_problem = new ArrayList<>();
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("故障报修");
        gv_problem_labels = findViewById(R.id.gv_problem_labels);
        // Fills the grid and installs its click handler; it uses list_problem, so the list must be
        // created first.
        getLabel();
        tv_submit = findViewById(R.id.tv_submit);
        tv_equip = findViewById(R.id.tv_equip);
        // The bike number is shown with a fixed prefix; a null extra would display as "null".
        tv_equip.setText("单车编号:" + equip);
        et_reason = findViewById(R.id.et_reason);
        iv_add_tp = findViewById(R.id.iv_add_tp);
        initImagePicker();
    }

    /**
     * ImagePicker.getInstance returns a shared instance, so these settings apply to the
     * ImageGridActivity opened from onClick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        // Single-image mode: onActivityResult reads only index 0 of the returned list.
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(600);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(600);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_add_tp.setOnClickListener(this);
        // Applies the same rule as the label click handler: both equip and id_list must be
        // non-empty for submit to be enabled.
        tv_equip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(equip) && !TextUtils.isEmpty(id_list)) {
                    tv_submit.setBackgroundResource(R.drawable.btn_bg);
                    tv_submit.setEnabled(true);
                } else {
                    tv_submit.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_submit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.iv_add_tp:
                // Opens the picker configured in initImagePicker. The chosen item comes back to
                // onActivityResult under REQUEST_CODE_LOGO.
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGO);
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * The reason and img may be empty; only equip and id_list gate the button that calls this.
     */
    private void submit() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
            json.put("equip", equip);
            json.put("type", id_list);
            json.put("reason", et_reason.getText().toString().trim());
            json.put("img", icon_path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建对象
        OKHttpCommons com = new OKHttpCommons(true, this, "https://app.bikeshare.example/index.php/Api/Index/index", "1018", json);
        // Result code 18003 closes the screen; any other code shows the server message and keeps
        // the form as filled.
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void loadComplete(Common common) {
                // 处理数据
                if (common.getResCode().equals("18003")) {
                    finish();
                } else {
                    MakeToast.showToast(FaultRepairActivity.this, common.getResMsg());
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGO:
                // data is null when the picker returns without a result, and then nothing is
                // uploaded.
                if (data != null) {
                    // The picker returns its selection under the "extra_result_items" key as a
                    // serializable list.
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null) {
                        // Only the first picked image is compressed and uploaded.
                        doUploadIcon(images.get(0).path);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the grid with eight labels with ids "1" through "8", all unselected, then installs the
     * adapter and the toggle handler.
     */
    private void getLabel() {
        for (int i = 0; i < 8; i++) {
            ProblemLable lable = new ProblemLable();
            lable.setId(String.valueOf(i + 1));
            lable.setLabel_name("车太重,骑不动");
            lable.setIs_selected(false);
            list_problem.add(lable);
        }
        adapter = new FaultLabelsAdapter(this, list_problem, R.layout.item_problem_labels);
        gv_problem_labels.setAdapter(adapter);
        gv_problem_labels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A click flips the selection state of the tapped label.
                if (!list_problem.get(position).is_selected()) {
                    list_problem.get(position).setIs_selected(true);
                } else {
                    list_problem.get(position).setIs_selected(false);
                }
                // Refreshes the grid so the tapped label redraws in its new state.
                adapter.notifyDataSetChanged();
                // Rebuilds id_list in list order. With labels 2 and 5 selected it becomes "2,5";
                // deselecting both leaves it empty.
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
                // Same gate as the tv_equip watcher, evaluated after every toggle.
                if (!TextUtils.isEmpty(id_list) && !TextUtils.isEmpty(equip)) {
                    tv_submit.setBackgroundResource(R.drawable.btn_bg);
                    tv_submit.setEnabled(true);
                } else {
                    tv_submit.setBackgroundResource(R.drawable.btn_hide_bg);
                    tv_submit.setEnabled(false);
                }
            }
        });

    }

    /**
     * Compresses the picked image with maxWidth 768 and maxHeight 1024 and passes it through
     * reviewPicRotate. It saves the result under a name from BitmapUtils.fileName, then uploads
     * that saved file under code 1019.
     */
    public void doUploadIcon(String path_icon) {
        // 压缩并上传报修图片
        ImageCompress mCompressor = new ImageCompress();
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.uri = Uri.fromFile(new File(path_icon));
        options.maxWidth = 768;
        options.maxHeight = 1024;
        Bitmap bitmap = mCompressor.compressFromUri(this, options);
        // Declared final so the callback can delete this saved copy after a successful upload.
        final String path = FileUtil.saveFile(this, BitmapUtils.fileName(path_icon),
                BitmapUtils.reviewPicRotate(bitmap, path_icon));
        OKHttpCommon com = new OKHttpCommon(this, "https://app.bikeshare.example/index.php/Api/Index/index", "1019", path, new File(path));
        // On result code 19002 the saved copy is deleted and the response data becomes icon_path.
        // The view then shows the original picked file, not the compressed copy. Any other code
        // does nothing, so icon_path keeps its earlier value.
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // 处理数据
                if (common.getResCode().equals("19002")) {
                    FileUtil.delFile(path);
                    icon_path = common.getResData();
                    Log.i(TAG, "loadComplete: " + icon_path);
                    Glide.with(getApplicationContext()).load(images.get(0).path).into(iv_add_tp);
                }
            }
        });


    }
}
