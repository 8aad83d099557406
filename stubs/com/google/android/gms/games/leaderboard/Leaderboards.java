/*
 * Stand-in for Play Games services' Leaderboards API. Every score submitted is kept per
 * leaderboard with its player and time. A load ranks each player's best score within the span
 * (daily and weekly are the last 24 hours and 7 days), highest first; the social collection is
 * only the signed-in player, as the stand-in has no friends.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Any leaderboard id is accepted and scores always rank highest first, while Play Games services
 * reports an error for an undefined leaderboard and orders each one as it is configured, lowest
 * first where so set.
 */
public class Leaderboards {
    public interface SubmitScoreResult extends Result {
    }

    public interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();
    }

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long[] SPAN_MILLIS = {DAY, 7 * DAY, Long.MAX_VALUE};

    private final Map<String, List<LeaderboardScore>> boards = new HashMap<String, List<LeaderboardScore>>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        final Status status = new Status(client.isConnected() ? 0 : 2);
        if (status.isSuccess()) {
            if (!boards.containsKey(leaderboardId)) {
                boards.put(leaderboardId, new ArrayList<LeaderboardScore>());
            }
            boards.get(leaderboardId).add(new LeaderboardScore(0, score, Games.Players.getCurrentPlayer(client), System.currentTimeMillis()));
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /**
     * forceReload is ignored in this stub, as scores are always read from memory.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        return load(client, leaderboardId, span, leaderboardCollection, maxResults, false);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        return load(client, leaderboardId, span, leaderboardCollection, maxResults, true);
    }

    /** Up to maxResults of the ranked bests: from the top, or around the signed-in player's rank. */
    private PendingResult<LoadScoresResult> load(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean playerCentered) {
        final Status status = new Status(client.isConnected() ? 0 : 2);
        final List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
        if (status.isSuccess() && boards.containsKey(leaderboardId)) {
            Player me = Games.Players.getCurrentPlayer(client);
            long since = System.currentTimeMillis() - SPAN_MILLIS[span];
            Map<String, LeaderboardScore> best = new HashMap<String, LeaderboardScore>();
            for (LeaderboardScore score : boards.get(leaderboardId)) {
                String id = score.getScoreHolder().getPlayerId();
                boolean inCollection = collection == LeaderboardVariant.COLLECTION_PUBLIC || id.equals(me.getPlayerId());
                if (inCollection && score.timestampMillis >= since
                        && (!best.containsKey(id) || best.get(id).getRawScore() < score.getRawScore())) {
                    best.put(id, score);
                }
            }
            List<LeaderboardScore> bests = new ArrayList<LeaderboardScore>(best.values());
            Collections.sort(bests, new Comparator<LeaderboardScore>() {
                @Override
                public int compare(LeaderboardScore a, LeaderboardScore b) {
                    return a.getRawScore() != b.getRawScore() ? Long.compare(b.getRawScore(), a.getRawScore())
                            : Long.compare(a.timestampMillis, b.timestampMillis);
                }
            });
            int from = 0;
            if (playerCentered) {
                int mine = bests.indexOf(best.get(me.getPlayerId()));
                from = mine < 0 ? bests.size() : Math.max(0, Math.min(mine - maxResults / 2, bests.size() - maxResults));
            }
            for (int i = from; i < bests.size() && i < from + maxResults; i++) {
                LeaderboardScore score = bests.get(i);
                ranked.add(new LeaderboardScore(i + 1, score.getRawScore(), score.getScoreHolder(), score.timestampMillis));
            }
        }
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public LeaderboardScoreBuffer getScores() {
                return new LeaderboardScoreBuffer(ranked);
            }
        });
    }
}
