/*
 * Stand-in for the Audience Network SDK's AdSettings. Ad services are not rebuilt here: the
 * stand-in NativeAd serves its one test ad only once a test device was added.
 */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }

    static boolean isTestMode() {
        return !testDevices.isEmpty();
    }
}
