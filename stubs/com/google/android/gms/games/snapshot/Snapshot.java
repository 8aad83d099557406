/*
 * Stand-in for Play Games services' Snapshot: an open saved game, under its player's key.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final String key;
    private final SnapshotContents contents;

    Snapshot(String key, SnapshotContents contents) {
        this.key = key;
        this.contents = contents;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
