/*
 * Asks Play Games services for one page of a leaderboard's scores and turns the answer into a
 * LuaTable event sent to Lua's Runtime. start maps the string scopes from Lua onto Play Games
 * constants, picks either a top-scores load or a player-centred load, and registers a callback.
 * The callback builds one nested table per score and sends the event under the caller's event
 * name, so each start call leads to one event once its result arrives.
 */
package com.elrero.overrapid;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

/** Loads a leaderboard's scores in rank order and sends them to Lua under the event name asked for. */
public class LeaderboardScoreLoader
{
    private static final String TAG = MainActivity.TAG;
    private final GoogleApiClient mGoogleApiClient;

    public LeaderboardScoreLoader(GoogleApiClient gpgClient)
    {
        mGoogleApiClient = gpgClient;
    }

    /** timeScope is "Today", "Week" or "AllTime"; playerScope is "Global" or "FriendsOnly". */
    public void start(String leaderboardId, String timeScope, int count, boolean playerCentered, boolean reload, String playerScope, final String eventName)
    {
        // Any timeScope other than exactly "Today" or "Week", a misspelt one included, falls back
        // to all-time; a null timeScope throws here.
        int span = LeaderboardVariant.TIME_SPAN_ALL_TIME;
        if (timeScope.equals("Today"))
        {
            span = LeaderboardVariant.TIME_SPAN_DAILY;
        }
        else if (timeScope.equals("Week"))
        {
            span = LeaderboardVariant.TIME_SPAN_WEEKLY;
        }
        // Only the exact string "FriendsOnly" selects the social collection; every other value,
        // "Global" among them, loads public scores.
        int collection = playerScope.equals("FriendsOnly") ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC;

        // With playerCentered true, the page of count scores surrounds the signed-in player's rank
        // instead of starting at rank 1. reload is passed on as the force-reload flag, so false
        // may be answered from cached data.
        PendingResult<Leaderboards.LoadScoresResult> pending = playerCentered
                ? Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, leaderboardId, span, collection, count, reload)
                : Games.Leaderboards.loadTopScores(mGoogleApiClient, leaderboardId, span, collection, count, reload);
        pending.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
        {
            @Override
            public void onResult(Leaderboards.LoadScoresResult result)
            {
                LuaTable dataTable = new LuaTable();
                // Scores are keyed by their Java index, so Lua sees keys 0 to count-1: a page of 3
                // scores gives data[0], data[1] and data[2].
                for (int i = 0; i < result.getScores().getCount(); i++)
                {
                    LeaderboardScore score = result.getScores().get(i);
                    LuaTable scoreTable = new LuaTable();
                    // Rank and raw score are longs and reach Lua as doubles through LuaTable's
                    // Number branch.
                    scoreTable.put("rank", score.getRank());
                    scoreTable.put("score", score.getRawScore());
                    scoreTable.put("alias", score.getScoreHolderDisplayName());
                    scoreTable.put("playerID", score.getScoreHolder().getPlayerId());
                    dataTable.put(i, scoreTable);
                }

                LuaTable eventTable = new LuaTable();
                eventTable.setName(eventName);
                // isError comes from the status alone, while data is filled from whatever scores
                // the result holds.
                eventTable.put("isError", !result.getStatus().isSuccess());
                eventTable.put("data", dataTable);
                Log.d(TAG, eventName + ": " + result.getScores().getCount() + " scores loaded");
                eventTable.sendEvent();
            }
        });
    }
}
