// Stand-in for the "okhttputils" HTTP helper library (com.leau.utils.okhttp, not served by any registry here):
// post() starts a form / multipart POST that is sent with OkHttp 3 through one shared client.
package com.leau.utils.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    static OkHttpClient getClient() {
        return client;
    }
}
