package com.lorlabex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lorlabex.ww2.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /** initNativeSDK answers on nativeSDKLogCallback: success for good JSON, the parse error for bad JSON. */
    @Test
    public void initNativeSdkAnswersThroughTheLogCallback() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        UnityBridge.setGameObjectName("SDK");
        UnityBridge.setKGSDKLogHandler();

        UnityBridge.initNativeSDK("{\"googleClientId\":\"id\",\"logEnable\":1}");
        assertArrayEquals(new String[]{"SDK", "nativeSDKLogCallback", "native sdk init success."}, UnityPlayer.sentMessages.get(0));

        UnityBridge.initNativeSDK("{not json");
        String[] error = UnityPlayer.sentMessages.get(1);
        assertTrue(error[2], error[1].equals("nativeSDKLogCallback") && error[2].startsWith("org.json.JSONException"));
    }
}
