/*
 * Exercises FunViewManager's stack of overlay views on the current activity's content view. Views
 * show on top, back presses act on the top view, and views close singly, by group or through their
 * own close button. Dialog is a FunViewGroup in the group account with a chosen view id and
 * cancelable flag. Closing runs partly through the main looper, so the tests idle it before
 * checking contains or the child count.
 */
package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.lorlabex.ww2.R;
import com.milavia.sdk.base.widget.fun_view.FPWebLayoutView;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The overlay stack over the started activity's content view. */
@RunWith(RobolectricTestRunner.class)
public class FunViewManagerTest {

    /**
     * setGroupAndViewId returns the view, so setCancelable can be chained; the cancelable flag
     * decides whether back closes the view.
     */
    static class Dialog extends FunViewGroup<Dialog> {
        Dialog(Context context, String viewId, boolean cancelable) {
            super(context);
            setGroupAndViewId("account", viewId).setCancelable(cancelable);
        }
    }

    @Test
    public void showCloseAndBackKeyWorkOnTheTopView() throws Exception {
        // Earlier tests' views stay listed: a loading closed during its fade-in leaves only when its window draws again.
        Field shown = FunViewManager.class.getDeclaredField("sManager");
        shown.setAccessible(true);
        ((List<?>) shown.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A FrameLayout as the first child makes the count start at 1, so two dialogs give 3.
        activity.setContentView(new FrameLayout(activity));
        FunSdk.setActivity(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);

        Dialog login = new Dialog(activity, "login", false);
        Dialog bind = new Dialog(activity, "bind", true);
        FunViewManager.showView(login);
        FunViewManager.showView(bind);
        assertEquals(3, content.getChildCount());
        assertTrue(FunViewManager.contains("account", "login") && FunViewManager.contains("account", "bind"));

        // Back closes the cancelable top view; on a view that isn't cancelable it is consumed and nothing closes.
        assertTrue(FunViewManager.isConsumeBackPressed());
        // The close completes only after the queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FunViewManager.contains("account", "bind"));
        // login isn't cancelable, so this call reports the press as consumed yet login stays.
        assertTrue(FunViewManager.isConsumeBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FunViewManager.contains("account", "login"));

        // Closing login by id empties the group until notice is shown; closeAllView then closes
        // every view in account.
        assertTrue(FunViewManager.closeView("account", "login"));
        FunViewManager.showView(new Dialog(activity, "notice", false));
        assertTrue(FunViewManager.closeAllView("account"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the FrameLayout remains, and with nothing listed, back is no longer consumed.
        assertEquals(1, content.getChildCount());
        assertFalse(FunViewManager.containsGroup("account"));
        assertFalse(FunViewManager.isConsumeBackPressed());
    }

    @Test
    public void showViewOnAnEmptyContentViewAddsTheView() {
        // There is no setContentView here, so the dialog becomes the content's only child.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        Dialog notice = new Dialog(activity, "notice", true);

        FunViewManager.showView(notice);
        assertEquals(1, content.getChildCount());
        assertTrue(FunViewManager.contains("account", "notice"));
        // Taking the view out of the content directly also drops it from contains.
        content.removeView(notice);
        assertFalse(FunViewManager.contains("account", "notice"));
    }

    @Test
    public void webPageShowsWithItsCloseButtonAndClosesOnClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        FunSdk.setActivity(activity);
        List<View> closed = new ArrayList<>();

        FPWebLayoutView page = new FPWebLayoutView.Builder(activity).setCloseClickListener(closed::add)
                .show("https://example.test/notice", Collections.emptyMap());
        // A second of looper time lets the page load its URL and finish showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://example.test/notice", shadowOf(page.getWebView()).getLastLoadedUrl());
        // The close button sits at child index 1 and uses the fp__base_close drawable.
        ImageView close = (ImageView) page.getChildAt(1);
        assertEquals(R.drawable.fp__base_close, shadowOf(close.getDrawable()).getCreatedFromResId());

        // A click hands the page to the listener and removes it from the manager, where it is
        // listed under its class name as both group and view id.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(page), closed);
        assertFalse(FunViewManager.contains(FPWebLayoutView.class.getName(), FPWebLayoutView.class.getName()));
    }
}
