// Stand-in for the Google consent SDK, a service that cannot be had here (this is not the real SDK).
// An ad technology provider: a name and the address of its privacy policy.
package com.google.ads.consent;

public final class AdProvider {
    private final String name;
    private final String privacyPolicyUrlString;

    public AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
