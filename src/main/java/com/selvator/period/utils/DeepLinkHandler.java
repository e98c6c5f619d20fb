/*
 * Logs each deep link it receives and, for two known prefixes, opens a bundled HTML page through
 * the host activity.
 */
package com.selvator.period.utils;

import com.selvator.period.MainActivity;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

public final class DeepLinkHandler {

    private final Analytics analytics;
    private final MainActivity hostActivity;

    public DeepLinkHandler(MainActivity mainActivity) {
        hostActivity = mainActivity;
        analytics = Analytics.Companion.getInstance();
    }

    /**
     * Matching is by prefix, so text after the colon does not change the page opened, and links
     * with other prefixes are only logged. A null link is passed to logEvent first and then fails
     * at startsWith.
     */
    public final void handleDeepLink(String deepLink) {
        analytics.logEvent("deep_link", AnalyticsEvent.OPEN, deepLink, 0L);
        if (deepLink.startsWith("terms_period:")) {
            AppUtils.INSTANCE.openUrl(hostActivity, "file:///android_asset/terms.html");
        } else if (deepLink.startsWith("privacy_period:")) {
            AppUtils.INSTANCE.openUrl(hostActivity, "file:///android_asset/privacy.html");
        }
    }
}
