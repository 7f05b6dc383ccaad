/*
 * Checks ImgLoader against real sources under native graphics. An in-process HttpServer on
 * loopback serves a 200x100 PNG and counts requests, and the same image is also written to a file.
 * Assets supply an error image, an unsized image and a nine-patch. Each load ends in shown, which
 * idles the main looper until the target view has a drawable. The asserts then read the decoded
 * bitmap's size or the drawable's class.
 */
package com.obterex.sdk.img_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.img_loader.transgorm.TransformTo9Patch;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** The account views' loader: http through the disk cache (one download), file and asset sources, error image, 9-patch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgLoaderTest {

    /**
     * Polls up to 200 rounds of 20 ms, about 4 s, running main-looper work each round; the assert
     * fails the test if no drawable was set.
     */
    private static Drawable shown(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        return view.getDrawable();
    }

    @Test
    public void loadsFromHttpFileAndAssets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext()); // as FunBaseAgent does at the start
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 200x100 bitmap is enough, since the asserts check sizes only.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 picks a free port; the handler counts each request so the cache check below can
        // see how many downloads happened.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", ex -> {
            downloads.incrementAndGet();
            // The length is sent up front, so the client reads exactly the PNG's bytes.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        try {
            ImageView first = new ImageView(activity);
            ImgLoader.load(url).size(100, 50).into(first);
            // Asking for 100x50 yields a 100 px wide bitmap from the 200 px source.
            assertEquals(100, ((BitmapDrawable) shown(first)).getBitmap().getWidth());
            ImageView second = new ImageView(activity);
            ImgLoader.load(url).asDrawable().size(200, 100).into(second);
            // At 200x100 the bitmap keeps the source width of 200, though the same URL was just
            // loaded smaller.
            assertEquals(200, ((BitmapDrawable) shown(second)).getBitmap().getWidth());
            assertEquals("the second load reads the disk cache", 1, downloads.get());

            File file = new File(activity.getFilesDir(), "local.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                png.writeTo(out);
            }
            ImageView local = new ImageView(activity);
            ImgLoader.load("file://" + file.getPath()).size(200, 100).into(local);
            assertEquals(100, ((BitmapDrawable) shown(local)).getBitmap().getHeight());

            ImageView broken = new ImageView(activity);
            // Only /icon.png has a context, so the server answers the missing path with 404 and
            // the error asset is shown instead.
            ImgLoader.load(url.replace("icon", "missing")).error("android_asset://kg-common-view/sdk__pop_close.png")
                    .size(64, 64).into(broken);
            assertTrue(shown(broken) instanceof BitmapDrawable);

            ImageView natural = new ImageView(activity); // wraps its content: no size to sample to
            activity.setContentView(natural, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // With no size set and a wrap-content view, the bitmap comes back 64 px wide.
            ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").into(natural);
            assertEquals(64, ((BitmapDrawable) shown(natural)).getBitmap().getWidth());

            ImageView stretched = new ImageView(activity);
            // Through TransformTo9Patch the result must be a NinePatchDrawable rather than a
            // BitmapDrawable.
            ImgLoader.load("android_asset://kg-common-view/sdk__txt_bg.png").transformDrawable(new TransformTo9Patch(1f))
                    .size(64, 64).into(stretched);
            assertTrue(shown(stretched) instanceof NinePatchDrawable);
        } finally {
            // Stopped in finally so a failed assert doesn't leave the port bound.
            server.stop(0);
        }
    }
}
