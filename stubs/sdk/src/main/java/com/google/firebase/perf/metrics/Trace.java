// Stand-in for Firebase Performance Monitoring's Trace: accepts attributes and metrics and records nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    public void putAttribute(String attribute, String value) {
    }

    public void incrementMetric(String metricName, long incrementBy) {
    }

    public void stop() {
    }
}
