/*
 * Stand-in for Play Games services' PlayerBuffer: the players a load answered.
 */
package com.google.android.gms.games;

import java.util.List;

public class PlayerBuffer {
    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = players;
    }

    public int getCount() {
        return players.size();
    }

    public Player get(int position) {
        return players.get(position);
    }
}
