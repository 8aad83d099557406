/*
 * Stand-in for Play Games services' Players API. A run sets the player who signs in on this
 * device (setCurrentPlayer); each player set is known to the service afterwards.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Players {
    public interface LoadPlayersResult extends Result {
        PlayerBuffer getPlayers();
    }

    private final Map<String, Player> known = new HashMap<String, Player>();
    private Player current;

    /** Stand-in: the player signed in on this device from now on. */
    public void setCurrentPlayer(String playerId, String displayName) {
        current = new Player(playerId, displayName);
        known.put(playerId, current);
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? current : null;
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.isConnected() ? current.getPlayerId() : null;
    }

    public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId, boolean forceReload) {
        final Status status = new Status(client.isConnected() ? 0 : 2);
        final List<Player> found = new ArrayList<Player>();
        if (status.isSuccess() && known.containsKey(playerId)) {
            found.add(known.get(playerId));
        }
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public PlayerBuffer getPlayers() {
                return new PlayerBuffer(found);
            }
        });
    }
}
