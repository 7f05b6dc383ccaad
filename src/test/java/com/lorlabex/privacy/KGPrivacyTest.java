/*
 * Drives KGPrivacy's consent popups, account-delete page and restore call on a plain Activity
 * under Robolectric, with GameServer started in each setUp to answer requests. Every answer goes
 * into the results list through the callback set in setUp. Tests wait on the list's size with
 * await(), or wait for a view by its text with waitFor(); both poll the main looper for about five
 * seconds. The last test measures AutoSplitTextView directly.
 */
package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.privacy.view.AutoSplitTextView;
import com.lorlabex.standin.GameServer;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Privacy consent against the stand-in privacy server, and account delete and restore. */
@RunWith(RobolectricTestRunner.class)
public class KGPrivacyTest {

    private Activity activity;
    private String base;
    /**
     * Filled in callback order; a test's first answer is at index 0.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        // base is the started server's address, used by the configs and URLs below.
        base = GameServer.start(0);
        KGPrivacy.getInstance().initCallback(results::add);
    }

    private void await(int count) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s; the assert then also fails if more answers than
        // expected arrived, and prints the list.
        for (int i = 0; i < 100 && results.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results.toString(), count, results.size());
    }

    /** The first view showing TEXT, once it shows. */
    private View waitFor(String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Searched from the decor view, so any view in the activity's window is found.
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        // If nothing shows within about 5 s, found is empty and get(0) throws.
        return found.get(0);
    }

    private void press(String text) throws InterruptedException {
        waitFor(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String global(String lang) {
        // The language picks the popup; "ko" gives the Korean one with tick boxes.
        return "{\"gameId\":\"ww2\",\"baseUrl\":\"" + base + "\",\"fpid\":\"1\",\"language\":\"" + lang + "\"}";
    }

    @Test
    public void globalAgreedOnceIsAlreadyAllowedAfter() throws Exception {
        KGPrivacy.getInstance().openGlobalPrivacy(global("en"));
        press("Agree");
        await(1);
        // The first agreement answers this exact JSON.
        assertEquals("{\"code\":0,\"type\":\"action\",\"message\":\"agree privacy\"}", results.get(0));
        KGPrivacy.getInstance().openGlobalPrivacy(global("en"));
        // The second open answers with code 1 without any press, because the earlier agreement was
        // kept.
        await(2);
        assertTrue(results.get(1), results.get(1).startsWith("{\"code\":1,"));
    }

    @Test
    public void krAgreeNeedsEveryBoxTicked() throws Exception {
        KGPrivacy.getInstance().openGlobalPrivacy(global("ko"));
        View agree = waitFor("Agree");
        RecyclerView boxes = find(activity.getWindow().getDecorView(), RecyclerView.class);
        int count = boxes.getAdapter().getItemCount();
        // Ticks all boxes but the last, so the first Agree press must be refused.
        for (int i = 0; i < count - 1; i++) {
            tick(boxes, i);
        }
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.size()); // one box unticked: refused, the popup stays
        tick(boxes, count - 1);
        agree.performClick();
        await(1);
        assertTrue(results.get(0), results.get(0).startsWith("{\"code\":0,"));
    }

    /**
     * Clicks the first child of the row at that adapter position; the row must already be laid
     * out, or findViewHolderForAdapterPosition returns null.
     */
    private static void tick(RecyclerView boxes, int position) {
        ((ViewGroup) boxes.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
    }

    @Test
    public void cnFirstRunAgreedIsAllowedAfter() throws Exception {
        KGPrivacy.getInstance().openCNLocalPrivacy();
        // "同意" is the popup's Agree; the second open must answer just as the first did.
        press("同意");
        KGPrivacy.getInstance().openCNLocalPrivacy();
        await(2);
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void deletePageAnswerReachesTheCallbackOnClose() throws Exception {
        KGPrivacy.getInstance().openAccountDelete("{\"fpid\":\"1\"}", base + "/account-delete", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // Simulates the page navigating to its callback URL with code 0; true means the client
        // took the URL instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/deleteAccountCallback?code=0"));
        // The answer is delivered only once the page's window group is closed.
        KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
        await(1);
        assertEquals("{\"code\":0,\"msg\":\"No!\"}", results.get(0));
    }

    @Test
    public void restoreAnswersTheServerOr9999() throws Exception {
        KGPrivacy.getInstance().restoreAccount("{\"gameId\":\"ww2\",\"fpid\":\"1\",\"token\":\"t\"}", base + "/account-delete", results::add);
        await(1);
        assertTrue(results.get(0), results.get(0).startsWith("{\"code\":0,"));
        // Nothing is expected to listen on port 1 of the loopback address, so the request fails
        // and is answered with code 9999.
        KGPrivacy.getInstance().restoreAccount("{\"fpid\":\"1\"}", "http://127.0.0.1:1", results::add);
        await(2);
        assertTrue(results.get(1), results.get(1).startsWith("{\"code\":9999,"));
    }

    @Test
    public void privacyWebBeforeAnyConfigOpensNothing() {
        // KGPrivacy is a shared instance, so its config is saved here and restored in finally for
        // later tests.
        KGConfig loaded = KGPrivacy.getInstance().mConfig;
        KGPrivacy.getInstance().mConfig = null;
        try {
            KGPrivacy.getInstance().openPrivacyWeb("privacy");
        } finally {
            KGPrivacy.getInstance().mConfig = loaded;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // find() returns null here only because no WebView was added anywhere in the window.
        assertEquals(null, find(activity.getWindow().getDecorView(), WebView.class));
    }

    /** Narrower than one character, each character gets a line of its own; blank lines at the end stay. */
    @Test(timeout = 10000)
    public void autoSplitTextNarrowerThanACharacterKeepsOnePerLineAndTheBlankLines() {
        AutoSplitTextView text = new AutoSplitTextView(activity);
        // One pixel wide with one pixel of left padding leaves zero width for text, narrower than
        // any character.
        text.setLayoutParams(new ViewGroup.LayoutParams(1, 100));
        text.setPadding(1, 0, 0, 0);
        text.setText("ab\n\n");
        int width = View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        text.measure(width, height);
        text.layout(0, 0, 1, 100);
        // forceLayout makes the second measure run again instead of reusing the first result; the
        // 10 s timeout fails the test if splitting never ends.
        text.forceLayout();
        text.measure(width, height);
        assertEquals("a\nb\n\n", text.getText().toString());
    }

    /**
     * Depth-first: a view of the type is returned itself; otherwise, across children, the last
     * non-null match wins, and null means none in the tree.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        T found = null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T child = find(((ViewGroup) view).getChildAt(i), type);
            found = child != null ? child : found;
        }
        return found;
    }
}
