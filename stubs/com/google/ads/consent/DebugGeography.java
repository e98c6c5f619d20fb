// Stand-in for the Google consent SDK, a service that cannot be had here (this is not the real SDK).
// Recorded by ConsentInformation but without any effect here.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA
}
