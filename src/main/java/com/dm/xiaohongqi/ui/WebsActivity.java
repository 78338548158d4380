/*
 * Shows a web page in a WebView, with a title bar that can share the page. The url and share
 * extras are read in getLayoutID, so that method must run before initView and getData, which use
 * them. initView shows the share button only when a share text is present, and getData loads the
 * page with JavaScript enabled. The back button walks the WebView's history before closing the
 * screen. Sharing opens a OnekeyShare dialog whose links all point at the loaded url, and its
 * callbacks report the result as toasts posted to the main thread.
 */
package com.dm.xiaohongqi.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;

import java.util.HashMap;

/**
 * Shows the web page of the "url" extra under the "title" extra. With "share_title"/"share_content" (activity
 * messages) the title bar offers 分享.
 */
public class WebsActivity extends BaseActivity {
    private static final String TAG = "WebsActivity";
    private ImageView left_title_back;
    private TextView normal_title_text, right_title_text;
    private WebView web_view;
    /**
     * Set once from the intent and never updated, so it stays the first page even after the user
     * follows links.
     */
    private String url;
    private String share_title;
    private String share_content;
    // Share results may arrive off the main thread.
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutID() {
        url = getIntent().getStringExtra("url");
        share_title = getIntent().getStringExtra("share_title");
        share_content = getIntent().getStringExtra("share_content");
        return R.layout.activity_webs;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText(getIntent().getStringExtra("title"));
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        // TextUtils treats null as empty, so the button is hidden only when both extras are
        // missing or blank; one non-empty text is enough to show it.
        if (TextUtils.isEmpty(share_title) && TextUtils.isEmpty(share_content)) {
            right_title_text.setVisibility(View.GONE);
        } else {
            right_title_text.setText("分享");
            right_title_text.setVisibility(View.VISIBLE);
        }
        web_view = (WebView) findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, not in a browser.
        web_view.setWebViewClient(new WebViewClient());
    }

    @Override
    public void getData() {
        web_view.loadUrl(url);
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        right_title_text.setOnClickListener(this);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                // Steps back through pages opened inside the WebView first; finish() runs only
                // once the first page is showing.
                if (web_view.canGoBack()) {
                    web_view.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.right_title_text:
                showShare();
                break;
        }
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(share_title);
        // The shared links use the starting url, not the page currently shown.
        oks.setTitleUrl(url);
        oks.setText(share_content);
        oks.setUrl(url);
        // The share dialog gives the app's own name as the site name.
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                toast("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                toast("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                toast("取消分享");
            }
        });
        oks.show(this);
    }

    private void toast(final String msg) {
        // Posting to the main-looper handler makes showToast run on the main thread, whichever
        // thread the share callback arrives on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(WebsActivity.this, msg);
            }
        });
    }
}
