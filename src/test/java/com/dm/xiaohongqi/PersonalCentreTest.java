package com.dm.xiaohongqi;

import android.widget.TextView;

import com.dm.xiaohongqi.ui.mine.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    @Test
    public void loggedInShowsMaskedNumberAndBalance() {
        Harness.device(Harness.SPOT_LAT, Harness.SPOT_LNG);
        String phone = Harness.login(Harness.newPhone());
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView number = a.findViewById(R.id.tv_user_phone);
        Harness.waitUntil(() -> number.getText().length() > 0);
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), number.getText().toString());
        assertEquals("0.00元", ((TextView) a.findViewById(R.id.ed_money)).getText().toString());
    }
}
