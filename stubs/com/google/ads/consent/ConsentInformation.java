// Stand-in for the Google consent SDK, a service that cannot be had here (this is not the real SDK).
// Nothing is asked of a server: an update reports ConsentStatus.UNKNOWN at once, with no providers.
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConsentInformation {
    private static ConsentInformation instance;

    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public void addTestDevice(String deviceId) {
        if (!testDevices.contains(deviceId)) {
            testDevices.add(deviceId);
        }
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Log.d("ConsentInformation", "no consent service here (" + debugGeography + ", "
                + testDevices.size() + " test devices); status UNKNOWN");
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    /** Always empty here. */
    public List<AdProvider> getAdProviders() {
        return Collections.emptyList();
    }
}
