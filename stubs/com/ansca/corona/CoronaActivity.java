/*
 * Stand-in for the Corona engine's CoronaActivity. It draws no game: its content is the overlay
 * FrameLayout that native views are added to. When made it makes a runtime with a new Lua state and
 * tells each runtime listener that it loaded and started; it tells them too as it is suspended,
 * resumed and ended, and hands each activity result to the handlers registered with it.
 */
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

public class CoronaActivity extends Activity {

    /** Gets the results of activities started from the Corona activity. */
    public interface OnActivityResultHandler {
        void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
    }

    private final List<OnActivityResultHandler> resultHandlers = new ArrayList<OnActivityResultHandler>();
    private FrameLayout overlayView;
    private CoronaRuntime runtime;
    private boolean suspended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayView = new FrameLayout(this);
        setContentView(overlayView);
        CoronaEnvironment.coronaActivity = this;
        runtime = new CoronaRuntime(new LuaState());
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onLoaded(runtime);
        }
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onStarted(runtime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onSuspended(runtime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (suspended) {
            suspended = false;
            for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
                listener.onResumed(runtime);
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onExiting(runtime);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (OnActivityResultHandler handler : resultHandlers) {
            handler.onHandleActivityResult(this, requestCode, resultCode, data);
        }
    }

    public FrameLayout getOverlayView() {
        return overlayView;
    }

    public void registerActivityResultHandler(OnActivityResultHandler handler) {
        resultHandlers.add(handler);
    }
}
