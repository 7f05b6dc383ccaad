/*
 * Checks FPH5View's timed fallback and its page commands on Robolectric's main looper, advancing
 * the clock by hand with idleFor. Before each test the view is made for URL and shown in group
 * fp-notice with FunViewManager, and the loading view, found under group cms, is shown too. After
 * each test all views are cleared. One test lets 10 s pass without a finished page, checks that
 * the offline asset page shows, and checks that its reload command loads the notice again. The
 * other finishes the page and checks the two close commands.
 */
package com.obterex.sdk.notice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.FPNoticeCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The notice page's view: the offline page after 10 s without a loaded page, and the page's commands. */
@RunWith(RobolectricTestRunner.class)
public class FPH5ViewTest {

    /**
     * Its query type=1&lang=en is carried over to the offline page, as the URL checked after the
     * timeout shows.
     */
    private static final String URL = "http://127.0.0.1:9/?type=1&lang=en";
    private final List<String> heard = new ArrayList<>();
    private FPH5View view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        FunSdk.setActivity(activity);
        FunH5SDK.getInstance().init(activity);
        view = FPH5View.create(activity, URL, new FPNoticeCallback() {
            // Records each page call's function and a closed marker, so the last test can check
            // that onClosed ran once and nothing else.
            public void onJavaScriptCallback(String function, Map<String, String> args) { heard.add(function); }
            public void onClosed() { heard.add("closed"); }
        });
        FunViewManager.showView(view.setGroupAndViewId("fp-notice", "notice-h5"));
        FPLoadingView.showView();
    }

    @After
    public void tearDown() {
        FunViewManager.cleanAllViews();
        // Runs the removal and any work it queued on the looper before the next test starts.
        idleFor(1000);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void withoutAPageIn10sTheOfflinePageShowsAndReloads() {
        // At 9 s the offline page isn't loaded and by 11.1 s it is, so the switch falls between,
        // at the 10 s mark.
        idleFor(9000);
        assertEquals(null, shadowOf(view.mErrorWebView).getLastLoadedUrl());
        idleFor(2100);
        assertEquals("file:///android_asset/fp_cms/index.html?type=1&lang=en", shadowOf(view.mErrorWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.mErrorWebView.getVisibility());
        assertFalse(FunViewManager.containsGroup("cms")); // the loading view is gone

        // the offline page's reload loads the notice again, with the loading view
        assertTrue(shadowOf(view.mErrorWebView).getWebViewClient().shouldOverrideUrlLoading(view.mErrorWebView, "http://fp.notice/fp_reloadH5View"));
        // Zero still runs tasks already due, so work posted by the reload runs now.
        idleFor(0);
        assertEquals(URL, shadowOf(view.mWebView).getLastLoadedUrl());
        assertEquals(View.GONE, view.mErrorWebView.getVisibility());
        assertTrue(FunViewManager.containsGroup("cms"));
    }

    @Test
    public void aLoadedPageStaysAndItsCommandsCloseLoadingAndView() {
        idleFor(1000); // the loading view has faded in
        // Finishing the page before 10 s is what keeps the offline page from loading.
        shadowOf(view.mWebView).getWebViewClient().onPageFinished(view.mWebView, URL);
        assertEquals(View.VISIBLE, view.mWebView.getVisibility());
        assertTrue(shadowOf(view.mWebView).getWebViewClient().shouldOverrideUrlLoading(view.mWebView, "http://127.0.0.1:9/fp_closeLoading"));
        // Past the 10 s mark the offline page stays unloaded, because the page had finished.
        idleFor(11000);
        assertEquals(null, shadowOf(view.mErrorWebView).getLastLoadedUrl());
        assertFalse(FunViewManager.containsGroup("cms"));

        // fp_closeH5View removes the fp-notice group and calls onClosed once, as the recorded list
        // shows.
        assertTrue(shadowOf(view.mWebView).getWebViewClient().shouldOverrideUrlLoading(view.mWebView, "http://127.0.0.1:9/fp_closeH5View"));
        idleFor(0);
        assertFalse(FunViewManager.containsGroup("fp-notice"));
        assertEquals("[closed]", heard.toString());
    }
}
