/*
 * Stand-in for Play Games services' Snapshots API: each player's saved games by name. open()
 * answers 4000 (snapshot not found) for a missing one unless asked to create it; commitAndClose()
 * stores what was written.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps saves in memory under the player id and name; the metadata change is ignored and saves
 * never conflict, unlike Play Games services.
 */
public class Snapshots {
    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();
    }

    public interface CommitSnapshotResult extends Result {
    }

    private final Map<String, byte[]> saved = new HashMap<String, byte[]>();

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        String key = Games.Players.getCurrentPlayerId(client) + "/" + name;
        if (client.isConnected() && createIfNotFound && !saved.containsKey(key)) {
            saved.put(key, new byte[0]);
        }
        final Status status = new Status(!client.isConnected() ? 2 : saved.containsKey(key) ? 0 : 4000);
        final Snapshot snapshot = status.isSuccess() ? new Snapshot(key, new SnapshotContents(saved.get(key))) : null;
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }
        });
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        final Status status = new Status(client.isConnected() ? 0 : 2);
        if (status.isSuccess()) {
            saved.put(snapshot.key, snapshot.getSnapshotContents().bytes);
        }
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
