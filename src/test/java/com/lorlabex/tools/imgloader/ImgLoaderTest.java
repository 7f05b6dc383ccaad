/*
 * Loads one PNG from a loopback server into image views through ImgLoader and checks each bitmap's
 * width, the number of downloads and the files in the disk cache. NATIVE graphics mode is used so
 * bitmaps are really encoded and decoded at their pixel sizes. Loading finishes in the background,
 * so load() polls each view until a drawable appears.
 */
package com.lorlabex.tools.imgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.FunSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Network images: downloaded once into the disk cache, sampled to the view, error image on failure. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgLoaderTest {

    private static Bitmap load(ImageView view) throws InterruptedException {
        // Polls up to 200 × 20 ms (about 4 s), idling the main looper each round so the result
        // posted to the view is applied.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void networkImageIsCachedAndSampled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext()); // as FunBaseAgent does at the start
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 200×100 source, so each requested size (50×25, 100×50) keeps the 2:1 ratio and the
        // width alone shows the sampling.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger downloads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/banner.png", ex -> {
            downloads.incrementAndGet();
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
        try {
            ImageView first = new ImageView(activity);
            ImgLoader.load(url).size(50, 25).into(first);
            // 50×25 requested from the 200×100 image, so the bitmap is 50 wide.
            assertEquals(50, load(first).getWidth());

            ImageView second = new ImageView(activity);
            // skipMemoryCache bypasses the in-memory copy, so the image must come from disk or
            // network; a download count still at 1 shows it came from disk.
            ImgLoader.load(url).skipMemoryCache().size(100, 50).into(second);
            assertEquals(100, load(second).getWidth());
            assertEquals("the second load reads the disk cache", 1, downloads.get());
            // One URL loaded twice leaves one file in kg_img_cache.
            assertEquals(1, new File(activity.getCacheDir(), "kg_img_cache").list().length);

            ImageView broken = new ImageView(activity);
            // The missing path matches no context, so HttpServer answers 404; after its one retry
            // the error asset is shown at the requested 64×64.
            ImgLoader.load(url.replace("banner", "missing")).retryCount(1).error("android_asset://kg-sdk-webview/close.png").size(64, 64).into(broken);
            assertEquals(64, load(broken).getWidth());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
