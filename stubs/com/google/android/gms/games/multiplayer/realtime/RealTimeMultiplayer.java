/*
 * Stand-in for Play Games services' RealTimeMultiplayer API, with one room at a time. create()
 * matches the signed-in player at once with one rival (RIVAL_ID, RIVAL_NAME, RIVAL_IMAGE_URL) and
 * tells the room's listeners as the service does. A run makes the rival send a message in
 * (rivalSends) and reads what the rival received (rivalReceived).
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealTimeMultiplayer {
    public static final String RIVAL_ID = "p_2";
    public static final String RIVAL_NAME = "Rival";
    public static final String RIVAL_IMAGE_URL = "https://example.com/rival.png";

    /** Stand-in: the texts (UTF-8) the rival received, in order. */
    public final List<String> rivalReceived = new ArrayList<String>();
    private int roomCount = 0;
    private Room room;
    private RoomConfig config;

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM");
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        if (!client.isConnected()) {
            config.updateListener.onRoomCreated(2, null);
            return;
        }
        Player me = Games.Players.getCurrentPlayer(client);
        ArrayList<Participant> participants = new ArrayList<Participant>();
        participants.add(new Participant("p_1", me.getDisplayName(), null, me));
        participants.add(new Participant(RIVAL_ID, RIVAL_NAME, RIVAL_IMAGE_URL, null));
        room = new Room("room" + ++roomCount, participants);
        this.config = config;
        List<String> rival = Collections.singletonList(RIVAL_ID);
        config.updateListener.onRoomCreated(0, room);
        config.statusListener.onRoomConnecting(room);
        config.statusListener.onRoomAutoMatching(room);
        config.statusListener.onPeerJoined(room, rival);
        config.statusListener.onConnectedToRoom(room);
        config.statusListener.onPeersConnected(room, rival);
        config.updateListener.onRoomConnected(0, room);
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        if (room != null && room.getRoomId().equals(roomId)) {
            room = null;
            if (listener != null) {
                listener.onLeftRoom(0, roomId);
            }
        }
    }

    /** Sends to the rival: 0 when sent, 7001 (not sent) outside the room or to anyone else. */
    public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId) {
        if (!client.isConnected() || room == null || !room.getRoomId().equals(roomId) || !RIVAL_ID.equals(recipientParticipantId)) {
            return 7001;
        }
        rivalReceived.add(new String(messageData, StandardCharsets.UTF_8));
        return 0;
    }

    /** Stand-in: the rival sends text (UTF-8) into the room, if there is one. */
    public void rivalSends(String text, boolean reliable) {
        if (room != null) {
            config.messageListener.onRealTimeMessageReceived(new RealTimeMessage(text.getBytes(StandardCharsets.UTF_8), reliable));
        }
    }
}
