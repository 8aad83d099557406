/*
 * Submits a score to a leaderboard through Play Games services and, once the server answers, sends
 * Lua a _setHighScore Runtime event whose only field besides its name is isError.
 */
package com.elrero.overrapid;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

/** Submits a score to a leaderboard and tells Lua with _setHighScore. */
public class SetHighScoreLoader
{
    private static final String TAG = MainActivity.TAG;
    private final GoogleApiClient mGoogleApiClient;

    public SetHighScoreLoader(GoogleApiClient gpgClient)
    {
        mGoogleApiClient = gpgClient;
    }

    public void start(String leaderboardId, int score)
    {
        // submitScoreImmediate waits for the server's answer, so a failed submission reaches Lua
        // as isError true. The int score is widened to the long the API takes.
        Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, leaderboardId, score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>()
        {
            @Override
            public void onResult(Leaderboards.SubmitScoreResult result)
            {
                LuaTable eventTable = new LuaTable();
                eventTable.setName("_setHighScore");
                eventTable.put("isError", !result.getStatus().isSuccess());
                Log.d(TAG, "score submitted: " + result.getStatus().getStatusCode());
                eventTable.sendEvent();
            }
        });
    }
}
