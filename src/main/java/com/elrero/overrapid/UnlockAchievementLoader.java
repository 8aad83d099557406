/*
 * Unlocks one achievement through Play Games services and, once the server answers, sends Lua a
 * _unlockAchievement Runtime event that carries only isError.
 */
package com.elrero.overrapid;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

/** Unlocks an achievement and tells Lua with _unlockAchievement. */
public class UnlockAchievementLoader
{
    private static final String TAG = MainActivity.TAG;
    private final GoogleApiClient mGoogleApiClient;

    public UnlockAchievementLoader(GoogleApiClient gpgClient)
    {
        mGoogleApiClient = gpgClient;
    }

    public void start(String achievementId)
    {
        // unlockImmediate waits for the server's answer, so isError tells Lua whether the unlock
        // went through. The event does not name the achievement, so Lua cannot tell the answers to
        // overlapping calls apart.
        Games.Achievements.unlockImmediate(mGoogleApiClient, achievementId).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>()
        {
            @Override
            public void onResult(Achievements.UpdateAchievementResult result)
            {
                LuaTable eventTable = new LuaTable();
                eventTable.setName("_unlockAchievement");
                eventTable.put("isError", !result.getStatus().isSuccess());
                Log.d(TAG, "achievement unlocked: " + result.getStatus().getStatusCode());
                eventTable.sendEvent();
            }
        });
    }
}
