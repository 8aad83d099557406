/*
 * Stand-in for Play Games services' LeaderboardScore: one player's score, its time and its rank
 * (0 until ranked in a load).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final Player holder;
    final long timestampMillis;

    LeaderboardScore(long rank, long rawScore, Player holder, long timestampMillis) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.holder = holder;
        this.timestampMillis = timestampMillis;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public Player getScoreHolder() {
        return holder;
    }
}
