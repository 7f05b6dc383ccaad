/*
 * Calls UnityBridge's static entry points as Unity does. It checks the replies in
 * UnityPlayer.sentMessages and the intents started on a Robolectric host activity. Setup makes
 * that activity current in KGTools, empties the message list and names ToolsGo as the default
 * object. tearDown stops the local GameServer that the config-sync test starts. The tests cover
 * raw and keyed messages, device permissions and their hint, and device-level config from the
 * server. They also cover store and deep links, email, native windows, BI and fold-screen
 * callbacks, and the restart.
 */
package com.lorlabex.tools.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.lorlabex.standin.GameServer;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.premission.PermissionSplashActivity;
import com.lorlabex.tools.widget.KGView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity's calls into com.lorlabex.tools.unity.UnityBridge, and the answers it sends back. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        UnityPlayer.sentMessages.clear();
        UnityBridge.setGameObject("ToolsGo");
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    /**
     * Idles the main looper so posted answers arrive, then returns the newest message as object,
     * method and payload.
     */
    private static String[] last() {
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void rawMessagesAndKeyedDataReachTheGameObject() {
        // sendMsgToUnity passes all three parts through, while notifyUnity uses the default object
        // and the nativeKGToolsCallback method.
        UnityBridge.sendMsgToUnity("Other", "f", "m");
        assertArrayEquals(new String[]{"Other", "f", "m"}, last());
        UnityBridge.notifyUnity("hello");
        assertArrayEquals(new String[]{"ToolsGo", "nativeKGToolsCallback", "hello"}, last());

        // data sent before Unity registers the key is kept (newest only) and replayed on registration
        KGUnityHelper.updateData("oaid", "old");
        KGUnityHelper.updateData("oaid", "new");
        shadowOf(Looper.getMainLooper()).idle();
        // Registering replays only new, and next then goes out directly: two messages in all after
        // this count.
        int before = UnityPlayer.sentMessages.size();
        UnityBridge.setUpdateNativeDataHandler("oaid");
        assertEquals("nativeKGToolsUpdateDataCallback", last()[1]);
        assertEquals("{\"callback_key\":\"oaid\",\"oaid\":\"new\"}", last()[2]);
        KGUnityHelper.updateData("oaid", "next");
        assertEquals("{\"callback_key\":\"oaid\",\"oaid\":\"next\"}", last()[2]);
        assertEquals(before + 2, UnityPlayer.sentMessages.size());
    }

    @Test
    public void devicePermissionIsRequestedAndAnswered() {
        // Code 2 maps to CAMERA, as the requested permissions below show, and it is not granted
        // yet.
        assertFalse(UnityBridge.hasDevicePermission("[2]"));
        // Code 99 maps to no permission, so only CAMERA is requested.
        UnityBridge.requestDevicePermission("{\"permissions\":[2,99]}");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        PermissionSplashActivity splash = Robolectric.buildActivity(PermissionSplashActivity.class, intent).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 1021 is the splash's request code, the same in the other permission tests.
        splash.onRequestPermissionsResult(1021, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The reply lists only the known code 2, with 1 for granted; a refusal reads 2, as the
        // next test shows.
        assertArrayEquals(new String[]{"ToolsGo", "nativeKGToolsPermissionsResult",
                "{\"platform\":\"android\",\"permissions\":[2],\"grantResults\":[1]}"}, last());
        assertTrue(splash.isFinishing());
        assertTrue(UnityBridge.hasDevicePermission("[2]"));
        assertFalse("an unknown code is never granted", UnityBridge.hasDevicePermission("[2,99]"));
    }

    @Test
    public void refusalWithAHintShowsItThenCloses() {
        UnityBridge.requestDevicePermission("{\"permissions\":[5],\"alert\":{\"content\":\"Needed\",\"go\":\"Settings\"}}");
        PermissionSplashActivity splash = Robolectric.buildActivity(PermissionSplashActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Code 5 asks for two permissions, both denied here, yet the reply lists the single code 5
        // with result 2.
        splash.onRequestPermissionsResult(1021, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("{\"platform\":\"android\",\"permissions\":[5],\"grantResults\":[2]}", last()[2]);
        assertFalse("the hint (a Snackbar, which needs the AppCompat theme) is showing", splash.isFinishing());
        // Advancing the looper three seconds lets the hint's timeout run out so the splash
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceLevelConfigSyncsFromTheServer() throws Exception {
        // Before any sync, a built-in config with one default rule is available.
        assertTrue(UnityBridge.hasDeviceLevelConfig());
        assertEquals("{\"rule\":[{\"level\":\"default\"}]}", UnityBridge.getDeviceLevelConfig());

        String base = GameServer.start(0);
        // minInterval 0 lets this sync run; the second call omits it and so falls under the
        // default interval.
        UnityBridge.syncRemoteDeviceLevelData(new JSONObject().put("baseUrl", base + "/").put("game", "ww2")
                .put("gameId", "2071").put("pkgChannel", "7").put("minInterval", 0).toString());
        String config = UnityBridge.getDeviceLevelConfig();
        // The sync runs off the calling thread, so the config is polled every 50 ms, up to 100
        // times (about five seconds), until app_id 2071 appears.
        for (int i = 0; i < 100 && !config.contains("2071"); i++) {
            Thread.sleep(50);
            config = UnityBridge.getDeviceLevelConfig();
        }
        JSONObject data = new JSONObject(config);
        assertEquals("2071", data.getString("app_id"));
        assertEquals("android", data.getJSONArray("rule").getJSONObject(0).getString("os"));

        Thread.sleep(300); // the sync's time is saved just after its cache
        // within the default interval (a day) the next sync asks nothing
        UnityBridge.syncRemoteDeviceLevelData(new JSONObject().put("baseUrl", base).put("game", "ww2")
                .put("gameId", "2072").put("pkgChannel", "7").toString());
        Thread.sleep(500);
        // Had gameId 2072 been fetched, the config would differ; equality shows the stored config
        // was kept.
        assertEquals(config, UnityBridge.getDeviceLevelConfig());
    }

    @Test
    public void appStoreReviewAndDeepLinks() {
        UnityBridge.openAppStore();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        // The store URL carries this app's own package, and the intent is pinned to the
        // com.android.vending package.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.lorlabex.ww2"), store.getData());

        // a deep link no app handles falls back to the store page of the given package
        ComponentName market = new ComponentName("com.android.vending", "Store");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // A registered activity accepts http VIEW intents. With checkActivities(true), the dp:
        // link cannot resolve while the web fallback still can.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, web);
        shadowOf(activity.getApplication()).checkActivities(true);
        UnityBridge.openAppForDeepLink("dp://nothing/here", "com.example.other", true);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.example.other"),
                shadowOf(activity).getNextStartedActivity().getData());

        assertTrue(UnityBridge.isSupportedInAppReview());
    }

    @Test
    public void appControlAndMisc() throws Exception {
        // Recipients arrive as a JSON array, and the backslash-n pair in the body becomes a real
        // newline in the mail text.
        assertTrue(UnityBridge.sendEmail("[\"help@example.com\"]", "Hi", "a\\nb"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("a\nb", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("WW2", UnityBridge.findImplClassPath("app_name"));

        // Counts are compared with the value before showing, so only the one added window matters;
        // isCoverNativeView is true while it is shown.
        int shown = KGWindowManager.getNativeWindowCount();
        KGView window = new KGView(activity);
        KGTools.showKGView(window);
        assertEquals(shown + 1, KGWindowManager.getNativeWindowCount());
        assertTrue(UnityBridge.isCoverNativeView());
        window.closeCurrentWindow();

        // BI events go to their own object and method, not to the default ToolsGo.
        UnityBridge.setBiCallback("BiGo", "onBi");
        UnityBridge.sendBi("{\"event\":\"e1\"}");
        assertArrayEquals(new String[]{"BiGo", "onBi", "{\"event\":\"e1\"}"}, last());

        UnityBridge.registerFoldScreenListener("onFold");
        // The fold state arrives asynchronously. The loop polls up to 100 times at 20 ms, and each
        // last() call also idles the main looper.
        for (int i = 0; i < 100 && !"onFold".equals(last()[1]); i++) {
            Thread.sleep(20);
        }
        assertEquals("CLOSE", new JSONObject(last()[2]).optString("state"));
        // registered again from a new activity: the last state at once, then the new activity's own layout
        KGTools.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        int before = UnityPlayer.sentMessages.size();
        UnityBridge.registerFoldScreenListener("onFold");
        // Waits for both messages, the replayed last state and the new activity's layout, idling
        // the looper each round.
        for (int i = 0; i < 100 && UnityPlayer.sentMessages.size() < before + 2; i++) {
            Thread.sleep(20);
            last();
        }
        assertEquals(before + 2, UnityPlayer.sentMessages.size());
        KGTools.setCurrentActivity(activity);

        UnityBridge.restart();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // Only the two task flags are masked out of the launch intent, so other flags on it don't
        // matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                launch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
    }
}
