// Stand-in for the Open Measurement SDK's AdSessionStatePublisher.
package com.iab.omid.library.taboola.publisher;

public class AdSessionStatePublisher {
    private String lastState;
    private long lastTimestamp;

    public void a(String state, long timestamp) {
        if (timestamp >= lastTimestamp) {
            lastState = state;
            lastTimestamp = timestamp;
        }
    }

    public void b(String state, long timestamp) {
        if (timestamp >= lastTimestamp && state != null && !state.equals(lastState)) {
            lastState = state;
            lastTimestamp = timestamp;
        }
    }
}
