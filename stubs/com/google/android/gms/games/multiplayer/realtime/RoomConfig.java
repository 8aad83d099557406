/*
 * Stand-in for Play Games services' RoomConfig: the listeners of a room to create. The stand-in
 * matches its one rival whatever the variant and criteria, so it keeps neither.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/**
 * Holds a room's update, status and message listeners, which a Builder fills in place on one
 * config and then returns as that same object from build.
 */
public class RoomConfig {
    final RoomUpdateListener updateListener;
    RoomStatusUpdateListener statusListener;
    RealTimeMessageReceivedListener messageListener;

    private RoomConfig(RoomUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(new RoomConfig(listener));
    }

    public static final class Builder {
        private final RoomConfig config;

        private Builder(RoomConfig config) {
            this.config = config;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.statusListener = listener;
            return this;
        }

        public Builder setVariant(int variant) {
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            return this;
        }

        public RoomConfig build() {
            return config;
        }
    }
}
