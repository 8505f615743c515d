/*
 * Forwards process lifecycle events to MainApplication: ON_ANY calls are ignored, and ON_START
 * calls started(), but only when there is no logger or the logger approves the call.
 */
package jp.garlarel;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainApplication_LifecycleAdapter implements GeneratedAdapter {

    final MainApplication app;

    MainApplication_LifecycleAdapter(MainApplication app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("started", 1)) {
                app.started();
            }
        }
    }
}
