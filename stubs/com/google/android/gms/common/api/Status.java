/*
 * Stand-in for Google Play services' Status. Codes are the games service's: 0 OK,
 * 2 client not signed in, 4000 snapshot not found, 7001 real-time message not sent.
 */
package com.google.android.gms.common.api;

public class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
