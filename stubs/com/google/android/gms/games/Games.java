/*
 * Stand-in for Play Games services' Games entry point: an in-memory games service on this device.
 * reset() starts a fresh service with no players and no data.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static Players Players;
    public static Leaderboards Leaderboards;
    public static Achievements Achievements;
    public static Snapshots Snapshots;
    public static RealTimeMultiplayer RealTimeMultiplayer;

    static {
        reset();
    }

    private Games() {
    }

    public static void reset() {
        Players = new Players();
        Leaderboards = new Leaderboards();
        Achievements = new Achievements();
        Snapshots = new Snapshots();
        RealTimeMultiplayer = new RealTimeMultiplayer();
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
