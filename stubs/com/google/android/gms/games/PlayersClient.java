// Stand-in for Play Games Services v2 (play-services-games-v2), which no registry here serves: the called members only.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();
}
