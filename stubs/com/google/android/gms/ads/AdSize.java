// Stand-in for the AdMob SDK, an ad service that cannot be had here (this is not the real SDK).
// A banner height in dp, turned into pixels with the display density.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** Full width of the screen, 50dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** Here simply 15% of the width, kept between 50dp and 90dp. */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(Math.max(50, Math.min(90, Math.round(widthDp * 0.15f))));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
