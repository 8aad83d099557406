/*
 * Stand-in for Play Games services' GamesActivityResultCodes: the result code MainActivity reads.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
