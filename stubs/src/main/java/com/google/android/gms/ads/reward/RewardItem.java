// Stand-in for Google Mobile Ads' SDK: the reward a watched video grants.
package com.google.android.gms.ads.reward;

/** Carries nothing here: the adapters read none of its members. */
public final class RewardItem {
}
