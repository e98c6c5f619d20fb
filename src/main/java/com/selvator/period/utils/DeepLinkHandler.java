package com.selvator.period.utils;

import android.content.Context;

import b.j.f;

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
     * Every link is logged first, even one that opens nothing. The terms check runs before the
     * privacy check. Both pages load from bundled assets, and any other link is ignored.
     */
    public final void handleDeepLink(String deepLink) {
        Analytics.logEvent(analytics, "deep_link", AnalyticsEvent.OPEN, deepLink, 0L, 8, null);
        if (f.b(deepLink, "terms_period:", false, 2, (Object) null)) {
            AppUtils.INSTANCE.openUrl((Context) hostActivity, "file:///android_asset/terms.html");
        } else if (f.b(deepLink, "privacy_period:", false, 2, (Object) null)) {
            AppUtils.INSTANCE.openUrl((Context) hostActivity, "file:///android_asset/privacy.html");
        }
    }
}
