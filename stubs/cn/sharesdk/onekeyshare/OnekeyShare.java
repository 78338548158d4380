// Stand-in for the ShareSDK one-key share UI (cn.sharesdk.onekeyshare, not available here): show() opens a plain
// dialog showing what would be shared (title, text, link). 分享 reports onComplete(platform, 9, empty map) and
// 取消 reports onCancel(platform, 9) to the callback, on the main thread; platform is Platform.NAME.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private String imageUrl;
    private boolean disableSSO;
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String site;
    private String siteUrl;
    private PlatformActionListener callback;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Sign in through the web page rather than a platform's app (no app sign-in here either way). */
    public void disableSSOWhenAuthorize() {
        this.disableSSO = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Platform platform = new Platform(Platform.NAME);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text + "\n" + url)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel(platform, Platform.ACTION_SHARE);
                        }
                    }
                })
                .show();
    }
}
