/*
 * Stand-in for Play Games services' Achievements API: the achievements each player unlocked.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps unlocks in memory per signed-in player and accepts any id, where Play Games services
 * answers an error for an undefined achievement.
 */
public class Achievements {
    public interface UpdateAchievementResult extends Result {
    }

    private final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        final Status status = new Status(client.isConnected() ? 0 : 2);
        if (status.isSuccess()) {
            String playerId = Games.Players.getCurrentPlayerId(client);
            if (!unlocked.containsKey(playerId)) {
                unlocked.put(playerId, new HashSet<String>());
            }
            unlocked.get(playerId).add(id);
        }
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
