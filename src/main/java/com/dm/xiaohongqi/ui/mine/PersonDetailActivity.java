/*
 * Shows the signed-in user's profile (head image, masked phone number, real-name status and
 * nickname) and lets the user change the nickname or head image, or start the phone-change,
 * deposit or real-name screens. Each onResume reads the session values from the "USER" preferences
 * and then sends two requests to one endpoint: code 1025 fills mPersonDetailBean, and initData
 * draws it, while code 1029 sets need_deposit. A nickname edit goes from a dialog to request 1022.
 * A picked image is compressed and uploaded with 1019, and the returned path is then recorded with
 * 1020. Successful replies are written back into the "USER" preferences, and later handlers read
 * the shared bean.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.PersonDetailBean;
import com.dm.xiaohongqi.method.Common;
import com.dm.xiaohongqi.method.OKHttpCommon;
import com.dm.xiaohongqi.method.OKHttpCommons;
import com.dm.xiaohongqi.ui.login.RealNameActivity;
import com.dm.xiaohongqi.util.MakeToast;
import com.dm.xiaohongqi.util.imagezoom.BitmapUtils;
import com.dm.xiaohongqi.util.imagezoom.FileUtil;
import com.dm.xiaohongqi.util.imagezoom.ImageCompress;
import com.dm.xiaohongqi.widget.CircleImageView;
import com.dm.xiaohongqi.widget.GlideImageLoader;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailActivity extends BaseActivity {
    private static final String TAG = "PersonDetailActivity";
    private ImageView left_title_back;
    private TextView tv_name, tv_phone, tv_is_real, ed_name, normal_title_text;
    private CircleImageView iv_head;

    /**
     * Created empty in initView and filled only when the 1025 response arrives, so handlers that
     * run before then read an unfilled bean.
     */
    PersonDetailBean mPersonDetailBean;
    /**
     * Except need_deposit, these are reloaded from preferences on every onResume, so flags changed
     * by the deposit or real-name screens are picked up on return. need_deposit comes from the
     * 1029 reply and stays null until that reply arrives.
     */
    private String userId, isRealName, isHaveDeposit, verify,need_deposit;
    /**
     * Passed to the image grid and matched again in onActivityResult to recognise the picker's
     * result.
     */
    public final int REQUEST_CODE_LOGO = 1003;
    /**
     * Kept as a field so the upload callback can later show the local path of the first picked
     * item.
     */
    ArrayList<ImageItem> images;

    @Override
    public int getLayoutID() {
        return R.layout.activity_person_detail;
    }

    @Override
    public void initView() {
        mPersonDetailBean = new PersonDetailBean();
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText(R.string.persion_detail);
        ed_name = findViewById(R.id.ed_name);
        tv_phone = findViewById(R.id.tv_phone);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_is_real = findViewById(R.id.tv_is_real);
        // The picker is a shared instance, so it is configured here before changeHead can open the
        // grid.
        initImagePicker();
    }

    /**
     * Called only from the 1025 success handler, after the bean is filled; isRealName is never
     * null here because onResume reads it with a "" default.
     */
    private void initData() {
        Glide.with(getApplicationContext())//上下文
                .load(mPersonDetailBean.getIcon())//加载路径
                .error(R.mipmap.defalut_icon)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)//全尺寸缓存
                .into(iv_head);
        //将手机中间四位换为*号
        String newMobileNo = mPersonDetailBean.getIphone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");//前3后4格式
        tv_phone.setText(newMobileNo);

        // Only the exact string "0" counts as unverified; any other value, including "" when the
        // key is absent, shows the verified text and name.
        if (isRealName.equals("0")) {
            tv_is_real.setText("未认证");
            tv_name.setText("未实名");
        } else {
            tv_is_real.setText("已认证");
            tv_name.setText(mPersonDetailBean.getName());
        }
        // With no nickname, the field shows the same masked phone text as tv_phone, which
        // updateUsername relies on to detect an unchanged nickname.
        if (TextUtils.isEmpty(mPersonDetailBean.getNickname())) {
            String newMobileNO = mPersonDetailBean.getIphone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");//前3后4格式
            ed_name.setText(newMobileNO);
        } else {
            ed_name.setText(mPersonDetailBean.getNickname());
        }
    }

    /**
     * 请求用户个人信息
     */
    private void doDownload() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 1025 selects the profile action on the shared endpoint, with the user id and verify
        // token from preferences as the body.
        OKHttpCommons com = new OKHttpCommons(false, this, "https://app.rental.example/index.php/Api/Index/index", "1025", json);
        com.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common com) {
                // Only "25003" is handled as success; any other code just shows the server message
                // and leaves the screen as it was.
                if (com.getResCode().equals("25003")) {
                    try {
                        JSONObject jsonObject = new JSONObject(com.getResData());
                        if (mPersonDetailBean == null)
                            mPersonDetailBean = new PersonDetailBean();
                        // optString gives "" for a missing key, so fields filled here are never
                        // null.
                        mPersonDetailBean.setId(jsonObject.optString("id"));
                        mPersonDetailBean.setNickname(jsonObject.optString("nickname"));
                        mPersonDetailBean.setIcon(jsonObject.optString("icon"));
                        mPersonDetailBean.setIphone(jsonObject.optString("iphone"));
                        mPersonDetailBean.setName(jsonObject.optString("name"));
                        mPersonDetailBean.setIs_real(jsonObject.optString("is_real"));
                        initData();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    MakeToast.showToast(PersonDetailActivity.this, com.getResMsg());
                }
            }
        });

    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        // Single selection with the camera button means the result list is read through its first
        // element only.
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setMultiMode(false);//多选
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(600);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(600);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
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
            case R.id.left_title_back://返回
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the profile is re-requested
        // after the phone or real-name screens close.
        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        isRealName = preferences.getString("isRealName", "");
        isHaveDeposit = preferences.getString("isHaveDeposit", "");
        verify = preferences.getString("verify", "");
        doDownload();
        // The two requests are independent, and the order in which they complete is not fixed.
        needDeposit();
    }

    /**
     * 换头像
     *
     * @param view
     */
    public void changeHead(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGO);
    }

    /**
     * 换昵称
     *
     * @param view
     */
    public void nickName(View view) {
        dialogUpdNickname(ed_name.getText().toString());
    }

    /**
     * 实名认证
     *
     * @param view
     */
    public void realName(View view) {
        // Acts only for unverified users. A deposit flag of "0" opens the recharge screen with the
        // fetched amount, "1" opens real-name entry, and any other value, such as "", does
        // nothing.
        if (isRealName.equals("0")) {//如果实名没认证
            if (isHaveDeposit.equals("0")) {//如果没有交押金
                // need_deposit may still be null if the 1029 reply has not arrived yet.
                startActivity(new Intent(this, RechargeDepositActivity.class).putExtra("deposit", need_deposit));
            } else if (isHaveDeposit.equals("1")) {
                startActivity(new Intent(this, RealNameActivity.class));
            }

        }

    }

    /**
     * 换手机号
     *
     * @param view
     */
    public void updatePhone(View view) {
        // Hands the current bean values to the phone screen; before the profile loads these are
        // whatever the empty bean returns.
        startActivity(new Intent(this, PhoneActivity.class)
                .putExtra("name", mPersonDetailBean.getName())
                .putExtra("iphone", mPersonDetailBean.getIphone()));
    }

    /**
     * 提交编辑界面
     *
     * @param nickname
     */
    public void dialogUpdNickname(String nickname) {
        View view = View.inflate(this, R.layout.dialog_custom, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        final EditText et_message = (EditText) view.findViewById(R.id.et_message);
        final TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        final TextView btn_sure = (TextView) view.findViewById(R.id.btn_sure);
        et_message.setText(nickname);
        // Places the cursor after the prefilled text so the user can continue typing.
        et_message.setSelection(nickname.length());
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定按钮
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new text is put into ed_name first because updateUsername reads the value
                // from there. If the server rejects it, the callback restores the old text.
                ed_name.setText(et_message.getText().toString().trim());
                updateUsername();
                dialog.dismiss();
            }
        });
        dialog.show();//显示dialog
    }

    /**
     * 向后台提交修改后的昵称
     */
    private void updateUsername() {
        JSONObject json = new JSONObject();
        // Because && binds tighter than ||, there is no change when the text equals the stored
        // nickname, or when no nickname is stored and the text equals the masked phone. Example:
        // empty nickname, tv_phone "138****5678", entered "138****5678", which gives the toast and
        // no request.
        if (ed_name.getText().toString().trim().equals(mPersonDetailBean.getNickname())
                || TextUtils.isEmpty(mPersonDetailBean.getNickname()) && tv_phone.getText().toString().equals(ed_name.getText().toString().trim())) {

            showToast(this, "您未做任何修改");
        } else {
            try {
                json.put("Id", mPersonDetailBean.getId());
                json.put("verify", verify);
                json.put("nickname", ed_name.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OKHttpCommon com = new OKHttpCommon(this, "https://app.rental.example/index.php/Api/Index/index", "1022", json);
            com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
                @Override
                public void loadComplete(Common com) {
                    // On "22003" the server's returned nickname, not the local text, is saved as
                    // "username" and into the bean, so later no-change checks compare against it.
                    if (com.getResCode().equals("22003")) {//请求成功
                        MakeToast.showToast(getApplicationContext(), com.getResMsg());
                        SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("username", com.getResData());
                        editor.apply();
                        mPersonDetailBean.setNickname(com.getResData());
                    } else {
                        MakeToast.showToast(PersonDetailActivity.this, com.getResMsg());
                        // Reverts the field to the stored nickname, or to the masked phone when
                        // none is stored, matching what initData would show.
                        ed_name.setText(TextUtils.isEmpty(mPersonDetailBean.getNickname()) ? tv_phone.getText() : mPersonDetailBean.getNickname());
                    }

                }
            });

        }

    }

    /**
     * 换头像
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its selection under "extra_result_items", and only the first item is
        // uploaded, as single selection is configured.
        if (data != null && requestCode == REQUEST_CODE_LOGO) {
            images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                doUploadIcon(images.get(0).path);
            }

        }
    }

    /**
     * 上传头像
     *
     * @param path_icon
     */
    public void doUploadIcon(String path_icon) {
        // Scales the picked image to at most 768×1024, applies the file's rotation and saves a
        // copy. That copy is uploaded as a file with code 1019, and the server path it returns is
        // then recorded through updateIcon.
        ImageCompress compress = new ImageCompress();
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.uri = Uri.fromFile(new File(path_icon));
        options.maxWidth = 768;
        options.maxHeight = 1024;
        Bitmap bitmap = compress.compressFromUri(this, options);
        final String path = FileUtil.saveFile(this, BitmapUtils.fileName(path_icon),
                BitmapUtils.reviewPicRotate(bitmap, path_icon));
        OKHttpCommon com = new OKHttpCommon(this, "https://app.rental.example/index.php/Api/Index/index", "1019", path, new File(path));
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common com) {

                // On "19002" the temporary copy is deleted. Any other code shows nothing and
                // leaves the copy in place.
                if (com.getResCode().equals("19002")) {
                    FileUtil.delFile(path);
                    String icon_path = com.getResData();
                    // The head view shows the local picked file rather than the uploaded image, so
                    // images must still hold the selection when this callback runs.
                    Glide.with(getApplicationContext())//上下文
                            .load(images.get(0).path)//加载路径
                            .into(iv_head);

                    updateIcon(icon_path);
                }
            }
        });

    }

    /**
     * 向后台请求修改后的头像
     *
     * @param icon_path
     */
    private void updateIcon(String icon_path) {
        // Code 1020 links the uploaded image path to the user. On "20003" the returned value is
        // stored as "icon" in preferences, but the bean's icon is not updated.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", mPersonDetailBean.getId());
            json.put("verify", verify);
            json.put("img", icon_path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "img:" + icon_path);
        OKHttpCommon com = new OKHttpCommon(this, "https://app.rental.example/index.php/Api/Index/index", "1020", json);
        com.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common com) {
                if (com.getResCode().equals("20003")) {
                    Log.i("damai", "loadComplete: ");
                    MakeToast.showToast(getApplicationContext(), com.getResMsg());
                    SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("icon", com.getResData());
                    editor.apply();

                } else {
                    MakeToast.showToast(PersonDetailActivity.this, com.getResMsg());
                }
            }
        });
    }

    /**
     * Sends only code 1029 and reads resData.deposit into need_deposit. If resData is missing,
     * getJSONObject throws, the exception is caught, and need_deposit keeps its previous value.
     */
    private void needDeposit() {
        OkHttpUtils
                .post()
                .addParams("code", "1029")
                .url("https://app.rental.example/index.php/Api/Index/index")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("young", "exception1111" + e);
                        // A network failure shows a generic "system busy" toast and leaves
                        // need_deposit unchanged.
                        MakeToast.showToast(PersonDetailActivity.this, "系统繁忙，请稍后再试");

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject resData = jsonObject.getJSONObject("resData");
                            need_deposit = resData.optString("deposit");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }
}
