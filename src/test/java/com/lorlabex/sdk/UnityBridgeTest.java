/*
 * Exercises the SDK's UnityBridge under Robolectric by driving UnityPlayerActivity through its
 * lifecycle and reading the {object, method, payload} triples the bridge sends through
 * UnityPlayer.sentMessages. Each test builds its own activity, sets the receiving object name and
 * clears the list, so indexes 0, 1 and so on count only the messages of the calls under test. The
 * paths covered are init with its log callback, deep links at launch and while running, the device
 * id, a native message box, and social sign-in failures for each identity.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.ww2.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /** initNativeSDK answers on nativeSDKLogCallback: success for good JSON, the parse error for bad JSON. */
    @Test
    public void initNativeSdkAnswersThroughTheLogCallback() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Cleared after setup, so messages from startup don't shift the indexes checked below.
        UnityPlayer.sentMessages.clear();
        UnityBridge.setGameObjectName("SDK");
        // With the log handler registered, init reports its outcome on nativeSDKLogCallback.
        UnityBridge.setKGSDKLogHandler();

        UnityBridge.initNativeSDK("{\"googleClientId\":\"id\",\"logEnable\":1}");
        assertArrayEquals(new String[]{"SDK", "nativeSDKLogCallback", "native sdk init success."}, UnityPlayer.sentMessages.get(0));

        UnityBridge.initNativeSDK("{not json");
        String[] error = UnityPlayer.sentMessages.get(1);
        // Bad JSON doesn't throw out of initNativeSDK; the exception's text, beginning with its
        // class name, becomes the payload. The assertion message shows the actual payload on
        // failure.
        assertTrue(error[2], error[1].equals("nativeSDKLogCallback") && error[2].startsWith("org.json.JSONException"));
    }

    /** The link the app was launched with is replayed to the handler; a link while running reaches it at once. */
    @Test
    public void deepLinksReachUnityOnColdAndWarmStart() {
        // The launch intent carries the cold link before any handler exists, so the bridge has to
        // hold it and replay it later.
        ActivityController<UnityPlayerActivity> app = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lorlabexww2://event/cold"))).setup();
        UnityPlayer.sentMessages.clear();
        UnityBridge.setGameObjectName("SDK");
        // The handler is set only after startup, and only then does the cold link arrive, as
        // message 0.
        UnityBridge.setDeepLinkHandler();
        // Pause, newIntent and resume mimic a link opened while the app runs; it becomes message
        // 1.
        app.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lorlabexww2://shop/warm"))).resume();

        assertArrayEquals(new String[]{"SDK", "receiveDeepLinkMessage", "lorlabexww2://event/cold"}, UnityPlayer.sentMessages.get(0));
        assertArrayEquals(new String[]{"SDK", "receiveDeepLinkMessage", "lorlabexww2://shop/warm"}, UnityPlayer.sentMessages.get(1));
    }

    /** The device id is the md5 of the device's ANDROID_ID, the same on every call. */
    @Test
    public void deviceIdIsTheMd5OfAndroidId() {
        // ANDROID_ID is written into the shadow settings before the activity starts, so the bridge
        // reads this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4086");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        assertEquals("5f3a9c1e7b2d4086", UnityBridge.getAndroidId());
        // The expected id is computed with the same KGTools.md5, so the test needs no hard-coded
        // hash.
        assertEquals(KGTools.md5("5f3a9c1e7b2d4086"), UnityBridge.getDeviceId());
        // Two calls are compared to catch an id that changes from call to call.
        assertEquals(UnityBridge.getDeviceId(), UnityBridge.getDeviceId());
    }

    /** The message box shows title, message and its one button, which closes it. */
    @Test
    public void messageBoxShowsAndCloses() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Both button labels are passed, but only the positive OK button is checked.
        UnityBridge.showMessageBox("Notice", "Maintenance", "OK", "Cancel");
        // The dialog is shown by way of the main looper, so the looper must be idled before
        // ShadowDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clicking OK and idling again lets the dismiss run, after which the dialog is no longer
        // showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Each identity answers once on socialAuthCallback with its own code where its sign-in service is unavailable,
     * a closed Discord window and a refused X redirect included; an unknown identity answers nothing.
     */
    @Test
    public void socialAuthAnswersOncePerIdentity() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // past Discord's quick-tap guard
        ActivityController<UnityPlayerActivity> app = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityBridge.setGameObjectName("SDK");
        // The first config has a Google client id and an empty twitter object, but no discord
        // section.
        UnityBridge.initNativeSDK("{\"googleClientId\":\"id\",\"twitter\":{},\"logEnable\":1}");
        UnityPlayer.sentMessages.clear();
        // Each identity is tried in turn and the looper idled, so its callback is sent before the
        // next one starts; weibo is the unknown one and adds no callback.
        for (String identity : new String[]{"google", "play_games", "vk", "discord", "weibo"}) {
            UnityBridge.socialAuth(identity);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After re-init with X and Discord settings, the second Discord attempt opens its sign-in
        // window inside the activity instead of failing at once.
        UnityBridge.initNativeSDK("{\"twitter\":{\"client_id\":\"x\",\"callback_url\":\"lorlabexww2://x-auth\"},"
                + "\"discord\":{\"clientId\":\"1\",\"redirect\":\"https://ww2.example/discord\"}}");
        // One more second passes before that second Discord attempt.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        UnityBridge.socialAuth("discord");
        shadowOf(Looper.getMainLooper()).idle();
        // the user closes Discord's sign-in window; X's sign-in page comes back refused
        ViewGroup content = app.get().findViewById(android.R.id.content);
        // The sign-in window is taken to be the last child added to the content view.
        ViewGroup window = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        for (int i = 0; i < window.getChildCount(); i++) {
            // Clicking every clickable ImageView in that window closes it, as the user would.
            if (window.getChildAt(i) instanceof ImageView && window.getChildAt(i).hasOnClickListeners()) window.getChildAt(i).performClick();
        }
        UnityBridge.socialAuth("twitter");
        // socialAuth for X starts an activity for its sign-in page, and the redirect below carries
        // back that page's state parameter.
        Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        // The refused redirect comes back on the callback_url scheme given at init, as a new
        // intent to the running activity.
        app.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lorlabexww2://x-auth?error=access_denied&state="
                + page.getQueryParameter("state")))).resume();

        List<Integer> codes = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            // Only socialAuthCallback messages count, and each payload's errorCode is collected in
            // send order.
            if (message[1].equals("socialAuthCallback")) codes.add(new JSONObject(message[2]).getInt("errorCode"));
        }
        // Traced in order: google, play_games, vk and the unconfigured discord from the loop
        // (weibo adds nothing), then the closed Discord window, then the refused X redirect.
        assertEquals(List.of(42001, 42101, 43001, 40101, 40100, 1001), codes);
        // Google's client was built at init: its login fails only for want of Play services' connection
        assertTrue(ShadowLog.getLogsForTag("KGGooglePlusHelper").stream()
                .anyMatch(log -> log.throwable instanceof IllegalStateException));
    }
}
