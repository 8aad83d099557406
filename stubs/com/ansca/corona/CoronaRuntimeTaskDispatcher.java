/*
 * Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher. The engine runs sent tasks on its
 * own thread; the stand-in has no such thread and runs each task at once with the runtime.
 */
package com.ansca.corona;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        task.executeUsing(runtime);
    }
}
