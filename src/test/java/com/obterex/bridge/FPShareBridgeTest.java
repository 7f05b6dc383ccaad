/*
 * Checks FPShareBridge's image share against GameServer. With a wrong API key the upload fails
 * with code 1002. With the right key it uploads and starts a chooser whose text is the description
 * followed by a share page URL. A later share of the same image reuses that page, so even a wrong
 * key succeeds. Each share goes through the share helper, which clears Unity's messages, calls
 * shareToSocial and waits for the callback JSON.
 */
package com.obterex.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorlabex.standin.GameServer;
import com.milavia.sdk.base.FunSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Sharing an image: upload, share page, system share sheet; a failed upload; a repeat share from the cached page. */
@RunWith(RobolectricTestRunner.class)
public class FPShareBridgeTest {

    /**
     * Waits up to 500 rounds of 10 ms for the first message to Unity, then advances the looper 1.1
     * s so the next call isn't refused; returns that message's payload.
     */
    private static JSONObject share(String json) throws Exception {
        UnityPlayer.sentMessages.clear();
        FPShareBridge.shareToSocial(json);
        for (int i = 0; i < 500 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the fast-click guard
        return new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
    }

    /**
     * Storage, user, game and language stay the same on every call; only the key changes, and it
     * decides whether the upload is accepted.
     */
    private static void init(String server, String apiKey) {
        FPShareBridge.init("{\"shareUrl\":\"" + server + "\",\"serverUrl\":\"" + server + "\",\"appId\":\"ww2-share\",\"apiKey\":\""
                + apiKey + "\",\"storage\":\"share\",\"userId\":\"u1\",\"gameId\":\"2071\",\"lang\":\"en\"}");
    }

    @Test
    public void imageIsUploadedSharedAndItsPageCached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        String server = GameServer.start(0);
        File image = new File(activity.getCacheDir(), "victory.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        String share = "{\"image_url\":\"" + image.getPath() + "\",\"title\":\"Victory\",\"description\":\"Hill taken\"}";
        FPShareBridge.setGameObject("ShareGo");

        init(server, "wrong-key");
        assertEquals(1002, share(share).getInt("code"));

        init(server, "ww2-share-upload-secret");
        assertEquals("{\"platform\":\"system\",\"code\":1}", share(share).getJSONObject("data").toString());
        // The started activity is a chooser wrapping the share intent, so the share intent is read
        // from its EXTRA_INTENT.
        Intent sheet = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = sheet.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the description, a newline, then a page under the server's /share/ path; the
        // rest of the URL isn't fixed, so only the prefix is checked.
        assertEquals(true, text.startsWith("Hill taken\n" + server + "/share/"));

        // cached: no upload, so even a wrong key shares the same page
        init(server, "wrong-key");
        // The cached share answers code 0, and its chooser text must equal the first share's text
        // exactly.
        assertEquals(0, share(share).getInt("code"));
        sheet = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, sheet.getStringExtra(Intent.EXTRA_TEXT));
    }
}
