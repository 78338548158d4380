package com.dm.xiaohongqi;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): the host's part of starting the app. Starts the backend stand-in, puts the phone at
 * -Dlocation=lat,lng (default: the seed bikes' spot), launches the manifest's launcher activity through the
 * Application, lets it load and prints what the screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        String[] at = System.getProperty("location", Harness.SPOT_LAT + "," + Harness.SPOT_LNG).split(",");
        Harness.device(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        Activity main = Harness.launch();
        Harness.pump(Long.getLong("wait", 4000));
        System.out.println("==== " + main.getClass().getSimpleName() + " ====");
        System.out.print(Harness.texts(main.getWindow().getDecorView()));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
