/*
 * Writes a string into a Play Games saved game in two asynchronous steps. The first opens the
 * snapshot by name, creating it if it is missing; the second writes the UTF-8 bytes and commits
 * them. Whether the open fails or the commit finishes either way, sendEvent reports one Runtime
 * event per start call, named by the caller and carrying only isError.
 */
package com.elrero.overrapid;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.nio.charset.StandardCharsets;

/** Saves text as the saved game of a name, creating it if missing, and tells Lua under the event name asked for. */
public class SnapshotUploader
{
    private static final String TAG = MainActivity.TAG;
    private final GoogleApiClient mGoogleApiClient;

    public SnapshotUploader(GoogleApiClient gpgClient)
    {
        mGoogleApiClient = gpgClient;
    }

    public void start(String name, final String data, final String eventName)
    {
        // true creates the saved game when the name is new, so a first save succeeds where
        // SnapshotLoader would fail for the same name.
        Games.Snapshots.open(mGoogleApiClient, name, true).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>()
        {
            @Override
            public void onResult(Snapshots.OpenSnapshotResult result)
            {
                if (!result.getStatus().isSuccess())
                {
                    sendEvent(eventName, true);
                    // Returning here keeps the write and the commit from running on a snapshot
                    // that was never opened.
                    return;
                }
                Snapshot snapshot = result.getSnapshot();
                // writeBytes replaces the snapshot's contents with the new text, so after the
                // commit the saved game holds only data.
                snapshot.getSnapshotContents().writeBytes(data.getBytes(StandardCharsets.UTF_8));
                // EMPTY_CHANGE commits the new contents and leaves the snapshot's metadata as it
                // was. The event waits for this second callback, so isError reflects the commit
                // and not just the open.
                Games.Snapshots.commitAndClose(mGoogleApiClient, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>()
                {
                    @Override
                    public void onResult(Snapshots.CommitSnapshotResult result)
                    {
                        sendEvent(eventName, !result.getStatus().isSuccess());
                    }
                });
            }
        });
    }

    private void sendEvent(String eventName, boolean isError)
    {
        LuaTable eventTable = new LuaTable();
        eventTable.setName(eventName);
        eventTable.put("isError", isError);
        Log.d(TAG, eventName + " saved: " + !isError);
        eventTable.sendEvent();
    }
}
