// Stand-in for Play Games Services v2 (play-services-games-v2), which no registry here serves: the called members only.
// With no Play Games here, nobody is signed in and server access and the current player fail.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayGames {
    private static final Exception UNAVAILABLE = new IllegalStateException("Play Games is not available");

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(false));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                return Tasks.forResult(new AuthenticationResult(false));
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                return Tasks.forException(UNAVAILABLE);
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return () -> Tasks.forException(UNAVAILABLE);
    }
}
