/*
 * Drives the account SDK the way the game does. Each test calls a UnityBridge entry point, or
 * FPAPISDK or FPAccountSDK directly, and then acts as the player: it finds views by text or hint
 * in the activity's content, types into them and clicks them. It reads the result as JSON from
 * UnityPlayer.sentMessages, or from a Results recorder. Verification codes are never handed to the
 * test; code() scrapes them from all console output, which start() copies into one buffer for the
 * whole class. Before each test, launch() resets the click throttle, the saved login and the
 * history, then initializes the SDK against GameServer's address. Tests run in name order.
 */
package com.lorlabex.obterex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorlabex.obterex.usercenter.unity.UnityBridge;
import com.lorlabex.standin.AccountServer;
import com.lorlabex.standin.GameServer;
import com.lorlabex.ww2.UnityPlayerActivity;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.FPAPISDK;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs as Unity calls them, against the account server stand-in; pages are used as a player would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    /**
     * GameServer's address, set once for the class and passed as baseUrl by config().
     */
    private static String base;
    /**
     * Collects every byte printed during the class and is never cleared, so code() must take the
     * last match to get the newest code for an address.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Kept beside activity so the landscape test can call configurationChange() on it.
     */
    private ActivityController<UnityPlayerActivity> app;
    private Activity activity;

    @BeforeClass
    public static void start() throws Exception {
        // frames drawn as on a device: a button's endless spinner stops with its page
        System.setProperty("robolectric.useRealDrawTraversals", "true");
        base = GameServer.start(0);
        PrintStream out = System.out;
        // Each byte goes both into printed and on to the real stdout; autoflush is true so console
        // output is not held back in the PrintStream's buffer.
        System.setOut(new PrintStream(new java.io.OutputStream() { // the codes the server "sends"
            @Override
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
    }

    @AfterClass
    public static void stop() {
        GameServer.stop();
        System.clearProperty("robolectric.useRealDrawTraversals");
    }

    @Before
    public void launch() throws Exception {
        // the flows drop a call within 500 ms of the last; each test's clock starts anew
        Field last = FPClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        app = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = app.get();
        // no saved login or history from the tests before (the preferences of the SDK's first context outlive a test)
        AccountManager.getInstance().clearCurrentLogin();
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", "");
        // Cleared so answer(), which returns the first matching message, sees only this test's
        // replies.
        UnityPlayer.sentMessages.clear();
        UnityBridge.setGameObjectName("Account");
        // Game object "Account" is set first, so the init and every later reply to Unity name it.
        UnityBridge.initFPAccount(config().toString());
        // and WeChat, as the game's Java side adds it
        FPAccountSDK.getInstance().getFpInfo().socialConfig.put("WeChat", new JSONObject().put("appId", "wx1").put("appSecret", "s"));
        // init is run again on the same info so the WeChat entry just added takes part.
        FPAccountSDK.getInstance().init(FPAccountSDK.getInstance().getFpInfo());
        // The condition is never true, so this always runs the full 300 ms: 6 rounds, each
        // sleeping 20 ms of real time and advancing the looper 50 ms.
        waitFor(() -> false, 300);
    }

    /** The game's account settings: the server stand-in's keys and address. */
    private static JSONObject config() throws Exception {
        return new JSONObject().put("apiIV", AccountServer.API_IV).put("appId", AccountServer.APP_ID)
                .put("apiKey", AccountServer.API_KEY).put("appSecret", AccountServer.APP_SECRET).put("baseUrl", base)
                .put("lang", "en").put("smVAppId", "ww2").put("smVOrganization", "lorlabex");
    }

    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // t counts looper time in 50 ms steps; the 20 ms real sleep gives background threads, such
        // as network calls to the server, time to answer between steps. With ms 3000 there are at
        // most 60 rounds, and the method returns without failing if done never turns true.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The message to Unity by that method, waiting up to 3 s. */
    private static JSONObject answer(String method) throws Exception {
        // The first message for that method is returned, not the newest; a test that expects a
        // second reply must clear sentMessages first.
        waitFor(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals(method)), 3000);
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[1].equals(method)) return new JSONObject(m[2]);
        }
        throw new AssertionError("no " + method);
    }

    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    private ArrayList<View> shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the search string, ignoring case, so a
        // prefix such as "WeChat oW" finds the whole row label.
        content().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private void press(String text) throws Exception {
        waitFor(() -> !shown(text).isEmpty(), 3000);
        // With several matches, the last in traversal order is used.
        View v = shown(text).get(shown(text).size() - 1);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // 300 ms of looper time lets the click's result settle before the next step.
        waitFor(() -> false, 300);
    }

    private void type(String hint, String text) throws Exception {
        waitFor(() -> find((ViewGroup) content(), hint) != null, 3000);
        find((ViewGroup) content(), hint).setText(text);
    }

    /**
     * Unlike shown(), the hint must equal the text exactly, and only fields on screen count
     * (isShown), so fields of a hidden page are skipped; the last match in depth-first order wins
     * and null means none.
     */
    private static EditText find(ViewGroup group, String hint) {
        EditText last = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof EditText && v.isShown() && hint.contentEquals(((EditText) v).getHint())) last = (EditText) v;
            else if (v instanceof ViewGroup && find((ViewGroup) v, hint) != null) last = find((ViewGroup) v, hint);
        }
        return last;
    }

    /** The last code the server printed for that address. */
    private static String code(String address) {
        // Pattern.quote keeps the "+" and "." of an address literal; for "+44 13900000001" the
        // regex matches a line like "code 123456 to +44 13900000001". null means no code has been
        // printed for it yet.
        Matcher m = Pattern.compile("code (\\d{6}) to " + Pattern.quote(address)).matcher(printed.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /**
     * The email form is expected on screen; the code is read only after Get code has been pressed
     * and waited on.
     */
    private void loginByEmailCode(String email) throws Exception {
        type("Email address", email);
        press("Get code");
        type("Verification code", code(email));
        press("Log in");
    }

    @Test
    public void authOpensTheLoginPageThenTheSavedSessionLogsInSilently() throws Exception {
        UnityBridge.auth();
        loginByEmailCode("first@example.com");
        // The first successful login answers through the auth callback with errorCode 0.
        JSONObject first = answer("nativeFPAccountAuthCallback");
        assertEquals(0, first.getInt("errorCode"));
        // The social token Unity receives is the key of the session now held.
        assertEquals(first.getString("socialToken"), UnityBridge.findCurrentSessionKey());
        assertEquals("bi", answer("nativeFPInitAccountCallback").getString("type"));

        UnityPlayer.sentMessages.clear();
        // A 600 ms wait is longer than the 500 ms window noted in launch(), so the second auth is
        // not dropped.
        waitFor(() -> false, 600);
        UnityBridge.auth();
        assertEquals(first.getLong("socialId"), answer("nativeFPAccountAuthCallback").getLong("socialId"));
        // The saved session answers without any user-center page being opened.
        assertFalse(FunViewManager.containsGroup("fp-user-center"));
    }

    @Test
    public void authClosedWithoutLoggingInAnswersTheFailure() throws Exception {
        UnityBridge.auth();
        waitFor(() -> !shown("Get code").isEmpty(), 3000);
        // Back on the open login page, with nothing entered, closes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> false, 300);
        assertFalse(FunViewManager.containsGroup("fp-user-center"));
        // The closed page is reported to Unity as errorCode -1.
        assertEquals(-1, answer("nativeFPAccountAuthCallback").getInt("errorCode"));
    }

    /** A WeChat try on the login page leaves the email form on screen, and its code login still goes by email. */
    @Test
    public void aCodeLoginAfterAWeChatTryKeepsItsType() throws Exception {
        UnityBridge.auth();
        press("Use WeChat");
        loginByEmailCode("after-wechat@example.com");
        assertEquals(0, answer("nativeFPAccountAuthCallback").getInt("errorCode"));
    }

    @Test
    public void anAccountIsLoggedInThenBoundToTheRole() throws Exception {
        // Creates the account on the server with a password and returns its uid.
        long uid = AccountServer.account("bind@example.com", "pw-bind");
        UnityBridge.bindAccount("Rommel", "");
        // The bind page opens on code login; the password form is chosen to log in an existing
        // account.
        press("Use Password");
        type("Account", "bind@example.com");
        type("Password", "pw-bind");
        press("Log in");
        press("Confirm");
        assertEquals(uid, answer("nativeFPBindAccountCallback").getLong("socialId"));
    }

    @Test
    public void switchLogsInAnAccountOfTheHistory() throws Exception {
        long uid = AccountServer.account("switch@example.com", "pw-switch");
        // One headless password login puts the account into the login history; its Results are not
        // read, and the 500 ms wait lets it finish.
        FPAPISDK.getInstance().loginWithPWD("switch@example.com", "pw-switch", null, new Results());
        waitFor(() -> false, 500);
        UnityBridge.switchAccount();
        press("sw***@example.com");
        assertEquals(uid, answer("nativeFPSwitchAccountCallback").getLong("socialId"));
    }

    @Test
    public void theLoginPageLogsInAnAccountOfTheHistory() throws Exception {
        long uid = AccountServer.account("history@example.com", "pw-history");
        FPAPISDK.getInstance().loginWithPWD("history@example.com", "pw-history", null, new Results());
        waitFor(() -> false, 500);
        Results logged = new Results();
        CallbackManager.getInstance().attachLoginCallback(logged);
        // Opened directly rather than through UnityBridge, so the outcome is read from the
        // attached login callback instead of sentMessages.
        FPLoginView.showLoginView(4, null, 10086, true);
        press("hi***@example.com");
        waitFor(() -> !logged.got.isEmpty(), 3000);
        assertEquals(uid, ((FPUser) logged.got.get(0)).fpUid);
        assertFalse(FunViewManager.containsGroup("fp-user-center"));
    }

    /**
     * No address is typed: Get code is pressed at once and the code is read for the account's own
     * email, so the page must already know that account from the uid.
     */
    private void verify(boolean current, String callback) throws Exception {
        String email = current ? "current@example.com" : "verify@example.com";
        long uid = AccountServer.account(email, "pw");
        if (current) UnityBridge.verifyCurrentAccount(String.valueOf(uid));
        else UnityBridge.verifyAccount(String.valueOf(uid));
        press("Get code");
        type("Verification code", code(email));
        press("Log in");
        assertEquals(uid, answer(callback).getLong("socialId"));
    }

    @Test
    public void verifyAccountLogsInByACodeToItsEmail() throws Exception {
        verify(false, "nativeFPVerifyAccountCallback");
    }

    @Test
    public void verifyCurrentAccountLogsInByACodeToItsEmail() throws Exception {
        verify(true, "nativeFPVerifyCurrentAccountCallback");
    }

    @Test
    public void cleanAllAccountUIClosesTheOpenPage() throws Exception {
        UnityBridge.switchAccount();
        waitFor(() -> false, 300);
        assertTrue(FunViewManager.containsGroup("fp-user-center"));
        UnityBridge.cleanAllAccountUI();
        waitFor(() -> false, 300);
        assertFalse(FunViewManager.containsGroup("fp-user-center"));
    }

    /** Records each callback (FPAPISDK's or loginEx's) as the FPUser, FPResult or error code it got. */
    static class Results implements FPAPISDK.FPAPISDKCallback, FPAccountVerifyCallback {
        /**
         * Results are stored in the order the callbacks arrive; the tests index into the list by
         * that order.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onSucess(FPUser data) {
            // A success with no user is recorded as "sent"; the code-sending call ends this way.
            got.add(data == null ? "sent" : data);
        }

        @Override
        public void onFail(FPResult result) {
            got.add(result);
        }

        @Override
        public void onSuccess(FPUser user) {
            got.add(user);
        }

        @Override
        public void onFail(int code) {
            // A failure with an int code, from the loginEx path, is stored as an Integer.
            got.add(code);
        }
    }

    @Test
    public void headlessCallsSendACodeAndLogInWithIt() throws Exception {
        Results results = new Results();
        // "44" is the country code; the server prints the address as "+44 13900000001", which
        // code() is then given.
        FPAPISDK.getInstance().sendCodeWithPhoneNum("13900000001", "44", null, results);
        waitFor(() -> results.got.size() == 1, 3000);
        FPAPISDK.getInstance().loginWithPhoneNum("13900000001", "44", code("+44 13900000001"), null, results);
        waitFor(() -> results.got.size() == 2, 3000);
        assertEquals("sent", results.got.get(0));
        // The display name keeps the first three and last three digits: "13900000001" becomes
        // "139****001".
        assertEquals("+44 139****001", ((FPUser) results.got.get(1)).userDisplayName);
    }

    /** After three wrong codes the server wants the captcha; once it passes the same login is sent again. */
    @Test
    public void theCaptchaPassesAndTheRequestIsRetried() throws Exception {
        Results results = new Results();
        // A container added to the content is passed to the calls; the captcha appears inside it.
        FrameLayout page = new FrameLayout(activity);
        ((ViewGroup) content()).addView(page);
        FPAPISDK.getInstance().sendCodeWithPhoneNum("13900000002", "44", page, results);
        waitFor(() -> results.got.size() == 1, 3000);
        // Index 0 holds the "sent" from sending the code, so the reply to wrong try i sits at
        // index i; n is copied into a final local for the lambda.
        for (int i = 1; i <= 3; i++) {
            FPAPISDK.getInstance().loginWithPhoneNum("13900000002", "44", "000000", page, results);
            int n = i + 1;
            waitFor(() -> results.got.size() == n, 3000);
            assertEquals(110003, ((FPResult) results.got.get(i)).code);
        }
        FPAPISDK.getInstance().loginWithPhoneNum("13900000002", "44", code("+44 13900000002"), page, results);
        // The right code on the fourth try gets no answer yet; the captcha is shown in page, and
        // size staying 4 confirms the login is held.
        waitFor(() -> page.getChildCount() > 0, 3000);
        assertEquals(4, results.got.size());
        press("Verify");
        waitFor(() -> results.got.size() == 5, 3000);
        assertTrue(results.got.get(4) instanceof FPUser);
        // Once verified, the captcha is removed from page and the held login's FPUser arrives as
        // the fifth entry.
        assertEquals(0, page.getChildCount());
    }

    /** Logs in by email code; the account's uid. */
    private long login(String email) throws Exception {
        UnityBridge.auth();
        loginByEmailCode(email);
        return answer("nativeFPAccountAuthCallback").getLong("socialId");
    }

    /**
     * Fails with the text as the message if it does not appear within 3 s.
     */
    private void bound(String text) throws Exception {
        waitFor(() -> !shown(text).isEmpty(), 3000);
        assertFalse(text, shown(text).isEmpty());
    }

    @Test
    public void userCenterBindsAPhoneByItsCode() throws Exception {
        // The user center is opened for the uid just logged in, with "0" as the second argument.
        UnityBridge.openUserCenter(String.valueOf(login("phone@example.com")), "0");
        press("Phone");
        type("Phone number", "13900000011");
        press("Get code");
        // No country is chosen, and the number goes out as "+1 13900000011", as the address code()
        // is given shows.
        type("Verification code", code("+1 13900000011"));
        press("Confirm");
        bound("+1 139****011");
    }

    @Test
    public void userCenterSwitchesToAnotherAccountOfTheHistory() throws Exception {
        long uid = login("center@example.com");
        long other = AccountServer.account("other@example.com", "pw-other");
        FPAPISDK.getInstance().loginWithPWD("other@example.com", "pw-other", null, new Results());
        waitFor(() -> false, 500);
        UnityBridge.openUserCenter(String.valueOf(uid), "0");
        press("Switch account");
        press("ot***@example.com");
        // The switch is done off the main thread, so the current login is polled until it changes.
        waitFor(() -> AccountManager.getInstance().getCurrentLogin().fpUid == other, 3000);
        assertEquals(other, AccountManager.getInstance().getCurrentLogin().fpUid);
    }

    /** A bound email changes after a code to it (type 2, switch_check), then one to the new address (type 3). */
    @Test
    public void userCenterChangesTheEmailAfterACodeToTheOldOne() throws Exception {
        UnityBridge.openUserCenter(String.valueOf(login("old@example.com")), "0");
        press("Email");
        // Get code here goes to the bound old address without one being typed.
        press("Get code");
        type("Verification code", code("old@example.com"));
        press("Confirm");
        type("Email address", "new@example.com");
        press("Get code");
        type("Verification code", code("new@example.com"));
        press("Confirm");
        bound("ne***@example.com");
    }

    @Test
    public void userCenterUnbindsWeChatOnlyOnceConfirmed() throws Exception {
        long uid = login("wechat@example.com");
        AccountServer.weChat(uid, "oWxUnbind");
        UnityBridge.openUserCenter(String.valueOf(uid), "0");
        // Pressing the bound WeChat row, found by a prefix of its id, asks for confirmation first.
        press("WeChat oW");
        // "取消" is the dialog's cancel; the row must still be shown afterwards.
        press("取消");
        bound("WeChat oW");
        press("WeChat oW");
        // "确定" confirms, and the row then disappears.
        press("确定");
        waitFor(() -> shown("WeChat oW").isEmpty(), 3000);
        assertTrue(shown("WeChat oW").isEmpty());
    }

    /** The device turned: the user center lists the account's games; a game's click shows its roles, a game without none. */
    @Test
    public void userCenterInLandscapeListsTheGamesAndAGamesRoles() throws Exception {
        long uid = login("roles@example.com");
        // Gives the account one role in another game, Pacific.
        AccountServer.role(uid, "{\"app_id\":\"20009\",\"game\":\"Pacific\",\"server_name\":\"Midway\",\"role_name\":\"Halsey\",\"level\":\"42\"}");
        // "+land" changes the qualifiers, and configurationChange() applies them to the running
        // activity before the user center opens.
        RuntimeEnvironment.setQualifiers("+land");
        app.configurationChange();
        UnityBridge.openUserCenter(String.valueOf(uid), "0");
        // Both counts appear: the added Pacific role gives one game "1 roles", while another game
        // shows "0 roles".
        bound("0 roles");
        bound("1 roles");
        press("Pacific");
        bound("Halsey");
        press("WW2");
        // Clicking WW2, which has no roles, takes Pacific's role list away.
        assertTrue(shown("Halsey").isEmpty());
    }

    /**
     * Stops after Get code so each caller decides what follows; the returned Results receives the
     * loginEx outcome.
     */
    private Results loginExByPhone(String phone) throws Exception {
        Results verified = new Results();
        FPAccountSDK.getInstance().loginEx(verified);
        type("Phone number", phone);
        press("Get code");
        return verified;
    }

    @Test
    public void loginExLogsInByPhoneCode() throws Exception {
        Results verified = loginExByPhone("13900000012");
        type("Verification code", code("+1 13900000012"));
        press("Log in");
        waitFor(() -> !verified.got.isEmpty(), 3000);
        assertEquals("+1 139****012", ((FPUser) verified.got.get(0)).userDisplayName);
    }

    /** In the EU a new player says they are under 16: the code is sent again once a parent's email is given. */
    @Test
    public void euMinorsGetTheCodeAfterAParentsEmail() throws Exception {
        Locale device = Locale.getDefault();
        // A German default locale puts the device in the EU for minor verification.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Initialized again with minorVerification 1; the 300 ms wait lets that take effect
            // before loginEx.
            UnityBridge.initFPAccount(config().put("minorVerification", 1).toString());
            waitFor(() -> false, 300);
            Results verified = loginExByPhone("15100000043");
            // Get code alone sends nothing yet: code() still finds no line for this number.
            assertEquals(null, code("+1 15100000043"));
            press("I am under 16");
            type("Email address", "parent@example.com");
            press("Confirm");
            type("Verification code", code("+1 15100000043"));
            press("Log in");
            waitFor(() -> !verified.got.isEmpty(), 3000);
            assertEquals("+1 151****043", ((FPUser) verified.got.get(0)).userDisplayName);
        } finally {
            // Restores the locale in any case so later tests run under the device's own.
            Locale.setDefault(device);
        }
    }
}
