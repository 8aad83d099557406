/*
 * Stand-in for Play Games services' Participant: someone in a room. An auto-matched rival has no
 * Player.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

/**
 * Built by a public constructor here, while Play Games services' Participant is an interface.
 */
public class Participant {
    private final String participantId;
    private final String displayName;
    private final String hiResImageUrl;
    private final Player player;

    public Participant(String participantId, String displayName, String hiResImageUrl, Player player) {
        this.participantId = participantId;
        this.displayName = displayName;
        this.hiResImageUrl = hiResImageUrl;
        this.player = player;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    public Player getPlayer() {
        return player;
    }
}
