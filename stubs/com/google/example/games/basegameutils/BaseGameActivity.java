/*
 * Stand-in for the Play Games sample's BaseGameActivity: an activity with a games client that signs
 * in when the person asks. A run sets signInDeclined to have the person turn sign-in down.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    /** Stand-in: the person turns sign-in down. */
    public static boolean signInDeclined = false;

    private GoogleApiClient client;

    protected GoogleApiClient getApiClient() {
        if (client == null) {
            client = new GoogleApiClient();
        }
        return client;
    }

    public void beginUserInitiatedSignIn() {
        if (signInDeclined) {
            onSignInFailed();
            return;
        }
        getApiClient().connect();
        onSignInSucceeded();
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
