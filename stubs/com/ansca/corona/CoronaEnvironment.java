/*
 * Stand-in for the Corona engine's CoronaEnvironment: starts the engine's activity and keeps the
 * runtime listeners that it tells.
 */
package com.ansca.corona;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
    private static List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();
    static CoronaActivity coronaActivity;

    private CoronaEnvironment() {
    }

    /** Asks Android to start the engine's activity. */
    public static void showCoronaActivity(Context context) {
        Intent intent = new Intent(context, CoronaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }

    static List<CoronaRuntimeListener> getRuntimeListeners() {
        return listeners;
    }

    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    public static Context getApplicationContext() {
        return coronaActivity.getApplicationContext();
    }
}
