/*
 * Launches the app through the manifest's launcher entry and checks that the first screen is
 * MainActivity, with its three title images, the map view, the visible unlock button and user-info
 * view, and the logged-out prompt.
 */
package com.dm.xiaohongqi;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dm.xiaohongqi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void firstScreenThroughTheLauncher() throws Exception {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        // Harness.launch resolves the activity from the manifest's launch intent, so this also
        // checks which activity the manifest names.
        Activity a = Harness.launch();
        assertTrue(a instanceof MainActivity);
        assertNotNull(((ImageView) a.findViewById(R.id.left_title_back)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.normal_iv_img)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.right_title_image)).getDrawable());
        assertTrue(a.findViewById(R.id.map) instanceof MapView);
        TextView open = a.findViewById(R.id.tv_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals("开锁", open.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_user_info).getVisibility());
        assertEquals("立即登录即可用车", ((TextView) a.findViewById(R.id.tv_appoint_bike)).getText().toString());
    }
}
