// Stand-in for the AdMob mediation adapter, part of an ad service that cannot be had here (this is
// not the real SDK). It has no behaviour; its class only names whose extras an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
