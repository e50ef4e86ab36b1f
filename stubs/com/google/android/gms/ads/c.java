/*
 * Stand-in for the ad SDK's ad request (not the real SDK): built by c.a, it holds the test device
 * ids that the builder was given.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<String> testDevices;

    private c(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a {
        private final List<String> testDevices = new ArrayList<>();

        /** Adds a test device id. */
        public a b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Builds the request. */
        public c a() {
            return new c(new ArrayList<>(testDevices));
        }
    }
}
