/*
 * Stand-in for Play Games services' SnapshotMetadataChange: the stand-in keeps no metadata, so
 * there is only the empty change.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
