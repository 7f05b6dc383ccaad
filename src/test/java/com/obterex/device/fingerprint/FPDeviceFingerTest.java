package com.obterex.device.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorlabex.standin.GameServer;
import com.milavia.sdk.base.FunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The device id made of the Shumei token, kept and replayed to a later init. */
@RunWith(RobolectricTestRunner.class)
public class FPDeviceFingerTest {

    private static DeviceFingerCallback recorder(List<String> events) {
        return new DeviceFingerCallback() {
            public void onDeviceId(String deviceId) { events.add("id " + deviceId); }
            public void onDeviceToken(String deviceToken) { events.add("token " + deviceToken); }
            public void onError(String errorMsg) { events.add("error " + errorMsg); }
        };
    }

    @Test
    public void secondInitReplaysTheCachedTokenAndId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        String conf = "{\"smOrganization\":\"org\",\"smAppId\":\"ww2\",\"smPrivateHost\":\"" + GameServer.start(0) + "/sm\"}";
        List<String> first = new ArrayList<>();
        FPDeviceFinger.initDeviceFinger(conf, recorder(first));
        // the token of this init, then the id the server makes of it
        for (int i = 0; i < 100 && !(first.size() >= 2 && first.get(first.size() - 1).startsWith("id ")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("id " + FPDeviceFinger.getFpDeviceId(), first.get(first.size() - 1));
        List<String> second = new ArrayList<>();
        FPDeviceFinger.initDeviceFinger(conf, recorder(second));
        // at once, before the looper runs: the cached token, then the cached id
        assertEquals(first.subList(first.size() - 2, first.size()), second);
    }
}
