/*
 * Stand-in for Play Games services' SnapshotContents: the bytes of an open saved game.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean writeBytes(byte[] content) {
        bytes = content;
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes;
    }
}
