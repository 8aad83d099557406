/*
 * Opens a Play Games saved game by name without creating it, reads its whole contents as UTF-8
 * text, and sends that text to Lua as the data field of a Runtime event named by the caller,
 * together with an isError flag.
 */
package com.elrero.overrapid;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Reads the text of the saved game of a name and sends it to Lua under the event name asked for. */
public class SnapshotLoader
{
    private static final String TAG = MainActivity.TAG;
    private final GoogleApiClient mGoogleApiClient;

    public SnapshotLoader(GoogleApiClient gpgClient)
    {
        mGoogleApiClient = gpgClient;
    }

    public void start(String name, final String eventName)
    {
        // With false, a name that has no saved game yet fails to open instead of creating one, so
        // Lua gets isError true and no data.
        Games.Snapshots.open(mGoogleApiClient, name, false).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>()
        {
            @Override
            public void onResult(Snapshots.OpenSnapshotResult result)
            {
                LuaTable eventTable = new LuaTable();
                eventTable.setName(eventName);
                boolean isError = !result.getStatus().isSuccess();
                // data is set only on success; on any error the event carries just isError, which
                // Lua must check before it reads data.
                if (!isError)
                {
                    try
                    {
                        eventTable.put("data", new String(result.getSnapshot().getSnapshotContents().readFully(), StandardCharsets.UTF_8));
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "saved game unreadable", e);
                        // A read failure after a successful open is reported to Lua the same way
                        // as a failed open.
                        isError = true;
                    }
                }
                eventTable.put("isError", isError);
                Log.d(TAG, eventName + " loaded: " + result.getStatus().getStatusCode());
                eventTable.sendEvent();
            }
        });
    }
}
