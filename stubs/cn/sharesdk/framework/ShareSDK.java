// Stand-in for the ShareSDK social share service (cn.sharesdk, not available here): initialisation only keeps the
// application context; sharing is done by OnekeyShare's dialog.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }
}
