/*
 * Robolectric tests, using native graphics, that show the hint dialog and the loading view on a
 * started Activity. Both tests follow the same order: set KGTools' current activity and FunSdk's
 * app context, create and show the view, idle the main looper, then check how KGWindowManager
 * registers the window. Pictures load on background threads, so loadImages polls until the
 * drawable arrives before the checks that follow.
 */
package com.lorlabex.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.FunSdk;
import com.lorlabex.tools.KGWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The hint dialog and the loading views, shown on the started activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonViewsTest {

    /** Waits for the image loader's threads to put the pictures into the views. */
    private static void loadImages(ImageView view) throws InterruptedException {
        // The loop tries up to 100 times at 20 ms, about 2 s. Each idle runs the main-thread work
        // that the loader has posted.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void hintDialogShowsAndAButtonClosesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext()); // as FunBaseAgent does at the start
        List<Object> closed = new ArrayList<>();
        KGHintView hint = KGHintView.create()
                .setTitleText("Notice")
                .setMessage("Server maintenance at 10:00.")
                .setFirstBtnText("Later")
                .setSecondBtnText("OK")
                .setSecondBtnClickListener((window, v) -> window.closeCurrentWindow())
                .setOnKGViewClosedListener(closed::add);
        // This id is the key that getNativeWindow looks up below.
        hint.setWindowId("hint");
        hint.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(hint, KGWindowManager.getNativeWindow("hint"));
        // Child 0 of the hint is an ImageView whose picture loads asynchronously.
        loadImages((ImageView) hint.getChildAt(0));

        // The second button's listener closes the window. Closing detaches the view and calls the
        // closed listener exactly once, with the hint itself.
        hint.tv_second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hint.getParent());
        assertEquals(1, closed.size());
        assertSame(hint, closed.get(0));
    }

    @Test
    public void loadingViewsShowTheirSpinner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext()); // as FunBaseAgent does at the start

        KGLoadingView window = KGLoadingView.create(0f);
        KGTools.showKGView(window);
        shadowOf(Looper.getMainLooper()).idle();
        // Shown without an explicit id, the loading window is registered under its class name.
        assertSame(window, KGWindowManager.getNativeWindow(KGLoadingView.class.getName()));
        ViewGroup loading = (ViewGroup) window.getChildAt(0);
        assertTrue(loading instanceof KGLoading);
        // In KGLoading, child 1 is the centre image that carries the spin animation.
        ImageView center = (ImageView) loading.getChildAt(1);
        loadImages(center);
        assertNotNull("the centre spins", center.getAnimation());

        // The loading window consumes the back press; after the posted work runs, it has been
        // detached.
        assertTrue(KGWindowManager.isConsumeBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window.getParent());
    }
}
