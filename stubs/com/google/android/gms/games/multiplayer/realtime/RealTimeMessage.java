/*
 * Stand-in for Play Games services' RealTimeMessage: a message that came in from a peer.
 */
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
    private final byte[] messageData;
    private final boolean reliable;

    RealTimeMessage(byte[] messageData, boolean reliable) {
        this.messageData = messageData;
        this.reliable = reliable;
    }

    public byte[] getMessageData() {
        return messageData;
    }

    public boolean isReliable() {
        return reliable;
    }
}
