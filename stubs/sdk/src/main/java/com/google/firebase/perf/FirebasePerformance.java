// Stand-in for Firebase Performance Monitoring: traces start and stop, nothing is recorded.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    public static Trace startTrace(String name) {
        return new Trace();
    }
}
