/*
 * Looks up the signed-in player's ID, asks Play Games services for that player's profile, and
 * reports it to Lua as the _loadLocalPlayer Runtime event, with an isError flag and a data table
 * of players.
 */
package com.elrero.overrapid;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;

/** Loads the signed-in player and sends it to Lua as _loadLocalPlayer. */
public class LocalPlayerLoader
{
    private static final String TAG = MainActivity.TAG;
    private final GoogleApiClient mGoogleApiClient;

    public LocalPlayerLoader(GoogleApiClient gpgClient)
    {
        mGoogleApiClient = gpgClient;
    }

    public void start()
    {
        // The ID is read from the client, so start needs a client that is connected and signed in.
        String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        // false asks for no forced reload, so the profile may come from cached data.
        Games.Players.loadPlayer(mGoogleApiClient, playerId, false).setResultCallback(new ResultCallback<Players.LoadPlayersResult>()
        {
            @Override
            public void onResult(Players.LoadPlayersResult result)
            {
                LuaTable dataTable = new LuaTable();
                // Each player becomes a table of alias and playerID under its 0-based index, so a
                // load of one player yields data[0].
                for (int i = 0; i < result.getPlayers().getCount(); i++)
                {
                    Player p = result.getPlayers().get(i);
                    LuaTable playerTable = new LuaTable();
                    playerTable.put("alias", p.getDisplayName());
                    playerTable.put("playerID", p.getPlayerId());
                    dataTable.put(i, playerTable);
                }

                LuaTable eventTable = new LuaTable();
                eventTable.setName("_loadLocalPlayer");
                eventTable.put("isError", !result.getStatus().isSuccess());
                eventTable.put("data", dataTable);
                Log.d(TAG, "local player loaded: " + result.getStatus().getStatusCode());
                eventTable.sendEvent();
            }
        });
    }
}
