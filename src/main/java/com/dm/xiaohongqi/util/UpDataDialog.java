/*
 * Shows a progress dialog for an update that a tap outside cannot dismiss, and lets callers push a
 * percentage into it. showDialog builds the dialog and finds its text and progress views.
 * setProgress writes to both of those views, and dismiss closes the dialog.
 */
package com.dm.xiaohongqi.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.xiaohongqi.R;

/**
 * 更新提示弹窗
 */
public class UpDataDialog {
    private AlertDialog dialog;
    private TextView tv_message;
    private Button btn_ok;
    /**
     * Static, so a listener set through any instance is shared by every instance.
     */
    public static DialogListener listener;
    private ProgressBar progressBar;
    private int progress;

    /**
     * showDialog must run first, because progressBar and tv_message are only set there. The dialog
     * closes once progress reaches 99.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        progressBar.setProgress(progress);
        tv_message.setText(progress + "%");
        if (progress >= 99 && dialog != null) {
            dismiss();
        }
    }
    //设置dialog监听器
    public void setOnDialogListener(DialogListener listener) {
        UpDataDialog.listener = listener;
    }
    public void showDialog(Context context) {

        dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.update_app_dialog, null);
        dialog.setCancelable(false);//点击屏幕之外，Dialog不消失
        dialog.show();
        // The inflated layout is set as the window content after show(), and the text and progress
        // views below are looked up in that layout.
        dialog.getWindow().setContentView(view);
        tv_message = (TextView) view.findViewById(R.id.dialog_massage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }
    //消失
    public void dismiss() {
        // Needs showDialog to have run first, because dialog is null until then.
        dialog.dismiss();
    }

    public interface DialogListener {
        public void okClick(View view);
    }
}
