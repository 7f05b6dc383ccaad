/*
 * Runs FunUploadSDK against a local GameServer. setUp configures the singleton with a builder and
 * writes a three-byte file, and each test uploads that file and reads what the listener recorded.
 * The listener turns each completed file into a "name type url" line and each failure into "fail
 * message", and await() polls for the first of these. Tests change the kept builder after init and
 * expect the next upload to follow the change.
 */
package com.obterex.sdk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.standin.GameServer;
import com.obterex.sdk.upload.bean.FPUploadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FunUploadSDK: files signed and posted to {serverUrl}/api/storage/put, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class FunUploadSDKTest {
    private final List<String> events = new ArrayList<>();
    private FunUploadSDK.Builder builder;
    private File small;

    @Before
    public void setUp() throws Exception {
        builder = new FunUploadSDK.Builder().setServerUrl(GameServer.start(0)).setAppId("ww2-faq")
                .setApiKey("ww2-faq-upload-secret").setStorage("faq").setUserId("7").setFpId("8")
                .setGameId("2071").setChannel("1").setServerId("3").setLang("en");
        FunUploadSDK.getInstance().init(RuntimeEnvironment.getApplication(), builder);
        small = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(small.toPath(), new byte[]{1, 2, 3});
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    private final FunUploadListener listener = new FunUploadListener() {
        @Override
        public void process(double percentage) {
        }

        @Override
        public void onComplete(List<FPUploadFile> fileList) {
            for (FPUploadFile file : fileList) {
                events.add(file.getName() + " " + file.getType() + " " + file.getUrl());
            }
        }

        @Override
        public void onFail(String errMsg) {
            events.add("fail " + errMsg);
        }
    };

    /**
     * Polls up to 200 times at 20 ms, about four seconds, idling the main looper so callbacks
     * posted there run; it answers "nothing" when no event came.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.isEmpty() ? "nothing" : events.get(0);
    }

    @Test
    public void filesAreStoredAndTheirUrlsAnswered() throws Exception {
        FunUploadSDK.getInstance().uploadFilesByUri(Arrays.asList(small.getPath(), "file://" + small.getPath()), listener);
        String first = await();
        assertEquals(2, events.size());
        assertTrue(first, first.startsWith("shot.png image/png http://127.0.0.1:"));
        // The third field is the stored file's URL; fetching it must give back the three bytes
        // written in setUp.
        try (InputStream in = new URL(first.split(" ")[2]).openStream()) {
            assertEquals(3, in.readAllBytes().length);
        }
    }

    @Test
    public void wrongSecretIsRefusedByTheServer() throws Exception {
        // Changed after init, so the server, which knows the first secret, refuses the signature.
        builder.setApiKey("another-secret");
        FunUploadSDK.getInstance().uploadFiles(Arrays.asList(small.getPath()), listener);
        assertEquals("fail bad signature", await());
    }

    @Test
    public void fileOverMaxSizeFailsBeforeSending() throws Exception {
        builder.setMaxSize(2);
        FunUploadSDK.getInstance().uploadFiles(Arrays.asList(small.getPath()), listener);
        // Compared to the whole list without await(): the refusal is recorded before this line
        // runs, with no request sent, as 3 bytes exceed the limit of 2.
        assertEquals(Arrays.asList("fail upload error:file too large shot.png (3 > 2)"), events);
    }
}
