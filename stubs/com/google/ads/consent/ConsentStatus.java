// Stand-in for the Google consent SDK, a service that cannot be had here (this is not the real SDK).
// Only the status this stand-in reports.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN
}
