// Stand-in for the AdMob SDK, an ad service that cannot be had here (this is not the real SDK).
// A banner size in dp; the height is turned into pixels with the display density.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Resources;

public final class AdSize {
    /** Full width of the screen, 50dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int widthDp;
    private final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** Here simply 15% of the width, kept between 50dp and 90dp. */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        int height = Math.round(widthDp * 0.15f);
        return new AdSize(widthDp, Math.max(50, Math.min(90, height)));
    }

    public int getWidth() {
        return widthDp;
    }

    public int getHeight() {
        return heightDp;
    }

    public int getHeightInPixels(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(heightDp * resources.getDisplayMetrics().density);
    }
}
