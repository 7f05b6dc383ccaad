/*
 * Wraps Google Play Games sign-in as a lazily created singleton whose sign-in client and result
 * handler are shared across asynchronous task callbacks. playGamesInit must run first: it builds
 * the sign-in client, checks whether the player is already authenticated and, if not, starts a
 * sign-in. playGamesLogin then stores the handler, asks for a server auth code for the configured
 * Google client id, fetches the current player and reports one JSON string to the handler. Success
 * carries errorCode 0 with the player's name, id and the auth code as socialToken. Every failure
 * carries errorCode 42101 and a message.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class KGPlayGamesHelper {

    /**
     * Set by playGamesInit and null until then; playGamesLogin treats null as "not initialised".
     */
    private GamesSignInClient gamesSignInClient;
    /**
     * Replaced on each public playGamesLogin call, so later task callbacks report to the most
     * recent caller's handler.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;

    private static KGPlayGamesHelper instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static KGPlayGamesHelper getInstance() {
        KGPlayGamesHelper ins = instance;

        if (ins == null) {
            ins = new KGPlayGamesHelper();
            instance = ins;
        }

        return ins;
    }

    public void playGamesInit(Activity activity) {


        try {
            // If this throws, gamesSignInClient stays null and a later login reports "PlayGames:
            // not init" through handleAuthFailed.
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
            Task<AuthenticationResult> authResultTask = gamesSignInClient.isAuthenticated();

            authResultTask.addOnCompleteListener(task -> {
                boolean isAuthenticated = false;
                try {
                    KGLog.d("[sdk-log]","[KGPlayGamesHelper|playGamesInit] isSuccessful: " + task.isSuccessful());
                    // A failed task counts as not authenticated, which leads into the sign-in
                    // attempt below.
                    isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
                    KGLog.d("[sdk-log]","[KGPlayGamesHelper|playGamesInit] isAuthenticated: " + isAuthenticated);
                    if (!isAuthenticated) {
                        // Starts a sign-in only when the check found no signed-in player; the
                        // outcome is only logged, and no handler is called from init.
                        Task<AuthenticationResult> signInTask = gamesSignInClient.signIn();
                        KGLog.d("[sdk-log]","[KGPlayGamesHelper|playGamesInit] signIn.isSuccessful: " + signInTask.isSuccessful());
                        isAuthenticated = (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated());
                        KGLog.d("[sdk-log]","[KGPlayGamesHelper|playGamesInit] signIn.isAuth: " + isAuthenticated);
                    }
                } catch (Throwable e) {
                    // Errors while reading either result are logged and otherwise ignored, so init
                    // never reports to a handler.
                    KGLog.w("[sdk-log]","[KGPlayGamesHelper|playGamesInit] parse auth result failed", e);
                }
            });

        } catch (Throwable e) {
            KGLog.w("[sdk-log]","[KGPlayGamesHelper|playGamesInit] init failed", e);
        }
    }

    /**
     * Public entry point: the handler is stored before the login runs so that every result path
     * below can reach it.
     */
    public void playGamesLogin(KGSDK.SocialAuthHandler authHandler) {
        this.socialAuthHandler = authHandler;
        playGamesLogin();
    }

    private void playGamesLogin() {
        // Guards the requirement that playGamesInit ran first; without a client there is nothing
        // to request a server auth code from.
        if (gamesSignInClient == null) {
            KGLog.w("[sdk-log]","[KGPlayGamesHelper|playGamesLogin] Please call method 'playGamesInit' first");
            handleAuthFailed("PlayGames: not init");
            return;
        }

        // The client id from SDK config is the server client id the auth code is issued for; the
        // second argument, false, does not force a new refresh token.
        final String googleClientId = KGSDK.getInstance().getConfig().getGoogleClientId();
        KGLog.d("[sdk-log]", "[KGPlayGamesHelper|playGamesLogin] googleClientId: " + googleClientId);
        gamesSignInClient.requestServerSideAccess(googleClientId, false).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                KGLog.d("[sdk-log]","[KGPlayGamesHelper|playGamesLogin] request server access successful");
                // The task result is the server auth code, which becomes socialToken in the
                // success JSON.
                final String serverAuthToken = task.getResult();
                handleAuthToken(KGSDK.getInstance().getContext(), serverAuthToken);
            } else {
                Exception exception = task.getException();
                String errorMessage = null;
                if (exception != null) {
                    errorMessage = exception.getMessage();
                }
                KGLog.d("[sdk-log]","[KGPlayGamesHelper|playGamesLogin] request server access failed: " + errorMessage, exception);
                // The failure message includes the exception text, or "null" when the task carries
                // no exception.
                if (socialAuthHandler != null) {
                    handleAuthFailed("PlayGames: request server failed, " + errorMessage);
                }
            }
        });
    }

    /** 通过 PlayersClient 获取当前玩家信息 */
    private void handleAuthToken(Activity activity, String serverAuthToken) {
        // Needs an earlier successful server-access request; it fetches the current player and
        // turns it plus the auth code into the success JSON.
        KGLog.d("[sdk-log]","[KGPlayGamesHelper|handleAuthToken] isAuthenticated is true");

        PlayersClient playersClient = PlayGames.getPlayersClient(activity);

        playersClient.getCurrentPlayer().addOnCompleteListener(task -> {
            // A failed task and a null player both take the failure branch below.
            Player player = task.isSuccessful() ? task.getResult() : null;
            if (player != null) {
                JSONObject authData = new JSONObject();
                JsonUtil.put(authData, "errorCode",  0);
                JsonUtil.put(authData, "errorMessage", "ok");
                JsonUtil.put(authData, "socialName", player.getDisplayName());
                // socialEmail is always sent as an empty string for Play Games.
                JsonUtil.put(authData, "socialEmail", "");
                JsonUtil.put(authData, "socialId", player.getPlayerId());
                JsonUtil.put(authData, "socialToken", serverAuthToken);
                String dataJson = authData.toString();
                KGLog.i("[sdk-log]","[KGPlayGamesHelper|handleAuthToken] dataJson: ", dataJson);
                socialAuthHandler.socialAuthFinish(dataJson);
            } else {
                KGLog.d("[sdk-log]","[KGPlayGamesHelper|handleAuthToken] get current player failed");
                handleAuthFailed("PlayGames: get current player failed");
            }
        });
    }

    /** 返回授权失败结果 */
    private void handleAuthFailed(String errorMsg) {
        // Every Play Games failure uses code 42101; only the message differs, for example
        // {"errorCode":42101,"errorMessage":"PlayGames: not init"}.
        JSONObject authData = new JSONObject();
        JsonUtil.put(authData, "errorCode",  42101);
        JsonUtil.put(authData, "errorMessage", errorMsg);
        socialAuthHandler.socialAuthFinish(authData.toString());
    }

}
