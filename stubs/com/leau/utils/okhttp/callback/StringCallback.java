// Stand-in for the "okhttputils" HTTP helper library (not served here): the callback of RequestCall.execute(),
// called on the main thread with the response body as a string.
package com.leau.utils.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);

    /** Called after onResponse or onError. */
    public void onAfter() {
    }
}
