// Stand-in for the "okhttputils" HTTP helper library (not served here): a built request. execute() sends it
// asynchronously and delivers the result on the main thread: onResponse(body) for 2xx, otherwise
// onError(call, exception); then onAfter().
package com.leau.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.leau.utils.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Queues the request at once without any onBefore hook, whereas the library calls the
     * callback's onBefore first. The library also substitutes a default callback for null, which
     * this method does not.
     */
    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e);
                        callback.onAfter();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                String body = null;
                Exception error = null;
                try {
                    if (response.isSuccessful()) {
                        body = response.body().string();
                    } else {
                        error = new IOException("HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                final String result = body;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onResponse(result);
                        } else {
                            callback.onError(call, failure);
                        }
                        callback.onAfter();
                    }
                });
            }
        });
    }
}
