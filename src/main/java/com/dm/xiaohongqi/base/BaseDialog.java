/*
 * Builds small confirm and notice dialogs from one layout (dialog_base). Each public show method
 * calls the private show with fixed texts. The private show fills in the title, message and
 * buttons. One BaseDialog holds the latest Dialog and one pair of listeners. Listeners set once
 * stay in place for every later dialog shown by the same instance.
 */
package com.dm.xiaohongqi.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.ui.login.LoginActivity;

/**
 * The app's confirm / notice dialogs. Callers set the listeners after show*, so the buttons read
 * them when clicked. Every button dismisses the dialog first, then calls its listener if one is set.
 */
public class BaseDialog {
    /**
     * Replaced on each show call; the button handlers read this field when clicked, not the Dialog
     * they were built with.
     */
    private Dialog dialog;
    /**
     * Used by every OK button this instance shows, so one listener serves all dialog kinds; the
     * caller tells them apart by which show method it called.
     */
    private DialogListener listener;
    private cancelDialogListener cancelListener;

    //设置确定按钮监听器
    public void setOnDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    //设置取消按钮监听器
    public void setCancelOnDialogListener(cancelDialogListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    //退还押金确认
    public void showDialog(Context context) {
        show(context, "温馨提示", "确定退还押金吗?", "确定", "取消", false);
    }

    //客户服务: 常见问题 / 使用指南
    public void showDialog(Context context, String title) {
        show(context, title, "请选择您需要的帮助", "常见问题", "使用指南", false);
    }

    public void showDialog(Context context, String message, String okText) {
        show(context, "温馨提示", message, okText, "取消", false);
    }

    public void showDialog(Context context, String title, String message, String okText) {
        show(context, title, message, okText, "取消", false);
    }

    //未登录提示
    public void showHomeDialog(Context context) {
        show(context, "温馨提示", "您还没有登录,请先登录", "去登录", "取消", true);
    }

    //取消预约确认
    public void showDialogCancel(Context context) {
        show(context, "温馨提示", "确定取消预约吗?", "确定", "取消", false);
    }

    //预约成功提示
    public void showAppontBike(Context context, String title) {
        show(context, title, "预约成功,车辆将为您保留15分钟,请在15分钟内前往取车", "知道了", null, false);
    }

    /**
     * cancelText null gives a one-button notice: the cancel view and its divider are hidden.
     * toLogin makes the OK button also open LoginActivity.
     */
    private void show(final Context context, String title, String message, String okText, String cancelText,
                      final boolean toLogin) {
        // A new Dialog is built each time, so calling show twice gives two separate windows.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_base);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Login starts before the listener runs, so a listener that also navigates starts
                // its screen after LoginActivity.
                if (toLogin) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
                // A null listener is allowed; OK then only dismisses (and opens login if toLogin).
                if (listener != null) {
                    listener.okClick(v);
                }
            }
        });
        // Only showAppontBike passes null here, so it is the only one-button dialog.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_divider).setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.cancleClick(v);
                    }
                }
            });
        }
        // Shown only after all texts and handlers are set, so no button is clickable before its
        // handler exists.
        dialog.show();
    }

    public interface DialogListener {
        public void okClick(View view);
    }

    public interface cancelDialogListener {
        public void cancleClick(View view);
    }
}
