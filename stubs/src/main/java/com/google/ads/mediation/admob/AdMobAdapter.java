// Stand-in for Google Mobile Ads' SDK: the AdMob mediation adapter, named by its class alone.
package com.google.ads.mediation.admob;

/** Keys the network extras of an ad request; it has no members. */
public final class AdMobAdapter {
}
