/*
 * Sets a known ANDROID_ID and gives FunSdk an activity and the application. It checks that the
 * device UUID is the same on each call, is stored in fun_sdk__base_pref and changes after
 * resetDeviceUUID. It also checks that getDeviceInfos reports a stored device_uuid and the
 * ANDROID_ID as device_id.
 */
package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.milavia.sdk.base.FunSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device ids are made once and kept in fun_sdk__base_pref. */
@RunWith(RobolectricTestRunner.class)
public class FunDeviceTest {

    @Test
    public void idsAreStableAndPersisted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's settings store returns this value, so device_id can be compared exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        FunSdk.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        FunSdk.setAppContext(app);
        SharedPreferences pref = app.getSharedPreferences("fun_sdk__base_pref", Context.MODE_PRIVATE);

        String deviceUUID = FunDevice.getDeviceUUID();
        assertEquals(deviceUUID, FunDevice.getDeviceUUID());
        assertEquals(deviceUUID, pref.getString("FP_SDK__DEVICE_UUID", null));
        FunDevice.resetDeviceUUID();
        assertNotEquals(deviceUUID, FunDevice.getDeviceUUID());

        JSONObject infos = new JSONObject(DeviceUtils.getDeviceInfos());
        // getDeviceInfos takes its device_uuid from the FPX_DEVICE_UUID key, not the key
        // getDeviceUUID uses, and gives the same value on a second call.
        assertEquals(pref.getString("FPX_DEVICE_UUID", null), infos.getString("device_uuid"));
        assertEquals(infos.getString("device_uuid"), new JSONObject(DeviceUtils.getDeviceInfos()).getString("device_uuid"));
        assertEquals("a1b2c3d4e5f60718", infos.getString("device_id"));
        // No cat to read the cpu frequency with here: the failure is reported, not left empty.
        assertEquals("N/A", DeviceUtils.getMaxCpuFreq());
    }
}
