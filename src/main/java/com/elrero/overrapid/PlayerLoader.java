/*
 * Looks up Google Play Games players for a list of IDs passed from Lua and reports them back as
 * Corona events. start() issues one asynchronous load per ID. Each callback adds an alias, player
 * ID and optional profile-image path to a shared data table. The callback that completes the last
 * request sends that table as a _loadLocalPlayer event. Profile images are downloaded separately
 * and saved as PNG files, and each save is reported by its own GPGSprofImage event, which may
 * arrive before or after the player data event.
 */
package com.elrero.overrapid;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.ansca.corona.CoronaView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uses the Corona view and Google API client stored by EventInterface as mCoronaView and
 * mGoogleApiClient.
 */
public class PlayerLoader extends EventInterface
{
    
    public PlayerLoader(GoogleApiClient gpgClient, CoronaView view)
    {
        super(view, gpgClient);
    }


    /**
     * Expects luaTable to hold a playerIDs table whose values are player ID strings; returns at
     * once, and results arrive later as events.
     */
    public void start(LuaTable luaTable)
    {
        LuaTable eventTable = new LuaTable(mCoronaView);
        final LuaTable dataTable = new LuaTable(mCoronaView);
        // One-element arrays let the anonymous callbacks update counters shared by all requests:
        // playerCount is the next key in dataTable, and loaded counts finished requests.
        final int[] playerCount = {0};
        final int[] loaded = {0};

        final LuaTable ids = luaTable.getLuaTable("playerIDs");

        // With an empty playerIDs table no request starts, so the _loadLocalPlayer event is never
        // sent.
        for (Object i : ids.keySet())
        {
            final String ID = ids.getString(i);

            // The true argument forces a fresh load rather than cached data. Callbacks may
            // complete in any order, so dataTable follows arrival order, not the order of
            // playerIDs.
            Games.Players.loadPlayer(mGoogleApiClient, ID, true).setResultCallback(new ResultCallback<Players.LoadPlayersResult>()
            {
                @Override
                public void onResult(Players.LoadPlayersResult playersResult)
                {
                    // A result with no players adds nothing but still counts toward completion
                    // below.
                    for (int i = 0; i < playersResult.getPlayers().getCount(); i++)
                    {
                        // Frozen, as the profile image is read after the buffer is released.
                        Player p = playersResult.getPlayers().get(i).freeze();
                        LuaTable playerTable = new LuaTable(mCoronaView);

                        String alias = p.getDisplayName();
                        playerTable.put("alias", alias);
                        String playerID = p.getPlayerId();
                        playerTable.put("playerID", playerID);


                        try
                        {
                            if(p.hasHiResImage())
                            {
                                // The file name joins profImage with the player ID, so loading the
                                // same player again overwrites the earlier file; for ID abc the
                                // path ends in /profImageabc.png.
                                final String savedPath = MainActivity.getCoronaBaseDir().getAbsolutePath() + "/profImage" + p.getPlayerId() + ".png";
                                Log.d(TAG, "SAVEDPATH > " + savedPath);
                                // The path is stored before the download finishes, so the file may
                                // not exist yet when _loadLocalPlayer is handled; GPGSprofImage
                                // marks when writing ended.
                                playerTable.put("profImage", savedPath);

                                // The download is started on the current activity's UI thread, and
                                // its listener runs independently of the player-data event.
                                MainActivity.getCurrentActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ImageManager mgr = ImageManager.create(MainActivity.getCurrentContext());
                                        mgr.loadImage(new ImageManager.OnImageLoadedListener()
                                        {
                                            @Override
                                            public void onImageLoaded(Uri uri, Drawable drawable, boolean wasSuccess)
                                            {
                                                if (!wasSuccess)
                                                {
                                                    return;
                                                }
                                                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                                Bitmap currentBitmap = bitmapDrawable.getBitmap();

                                                FileOutputStream stream = null;
                                                boolean saved = false;

                                                try
                                                {
                                                    stream = new FileOutputStream(savedPath);
                                                    // The boolean result of compress becomes the event's
                                                    // success value; the quality of 100 has no effect
                                                    // for PNG, which is lossless.
                                                    saved = currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                finally
                                                {
                                                    // No GPGSprofImage event is sent when the image could
                                                    // not be downloaded or the output stream could not be
                                                    // opened. Success reflects whether the image was
                                                    // written and close() succeeded.
                                                    if (stream != null)
                                                    {
                                                        try
                                                        {
                                                            stream.close();
                                                            // This local table shadows the outer eventTable, so
                                                            // the image event never carries player data.
                                                            LuaTable eventTable = new LuaTable(mCoronaView);
                                                            eventTable.setName("GPGSprofImage");
                                                            eventTable.put("success", saved);
                                                            Log.d(TAG, "profImage : " + (saved ? "success" : "failed"));
                                                            eventTable.sendEvent();
                                                        }
                                                        catch (IOException e)
                                                        {
                                                            LuaTable eventTable = new LuaTable(mCoronaView);
                                                            eventTable.setName("GPGSprofImage");
                                                            eventTable.put("success", false);
                                                            Log.d(TAG, "profImage : failed");
                                                            eventTable.sendEvent();
                                                        }
                                                    }
                                                }
                                            }
                                        }, p.getHiResImageUri());
                                    }
                                });

                            }
                        }
                        catch (Exception e)
                        {
                            // profile image errors are ignored
                        }

                        Log.d(TAG, String.valueOf(playerCount[0] + 1) + " players loaded!");
                        // Keys start at 0 and rise across all callbacks: with two IDs returning
                        // one player each, the players land at keys 0 and 1.
                        dataTable.put(playerCount[0]++, playerTable);
                    }
                    // The buffer is released only after the loop; the frozen copy p keeps the
                    // image URI readable for the UI-thread task.
                    playersResult.getPlayers().release();

                    // The count covers finished requests, including those that failed or returned
                    // no players. With three IDs, the event fires after the third load returns.
                    if (++loaded[0] == ids.size())
                    {
                        // dataTable is shared by every callback, so by now it holds the players
                        // from all completed requests.
                        eventTable.put("data", dataTable);
                        eventTable.setName("_loadLocalPlayer");
                        Log.d(TAG, "loadPlayers called!");
                        eventTable.sendEvent();
                    }
                }
            });
        }
    }

}
