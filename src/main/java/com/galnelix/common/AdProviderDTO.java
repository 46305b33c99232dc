/*
 * Holds one ad network's configuration from the server: name, id, weight and eCPM as strings, an
 * app id and key pair for each ad format, and a frequency cap. The cap works through two calls.
 * incShow counts each display and stamps its time. shouldShow compares that count with maxShows
 * and lifts the limit once inactiveTimeout seconds have passed since the last show.
 */
package com.galnelix.common;

import java.util.Date;

public final class AdProviderDTO implements IAdProviderDTO{
    private String providerName;
    private String providerId;
    /**
     * Weight and eCPM stay as the raw configuration strings; nothing here converts or validates
     * them.
     */
    private String weight;
    private String ecpm;

    private String interstitialAppId;
    private String interstitialAppKey;

    private String bannerAppId;
    private String bannerAppKey;

    private String rewardedAppId;
    private String rewardedAppKey;

    private String nativeAppId;
    private String nativeAppKey;

    /**
     * A zero in either maxShows or inactiveTimeout turns the cap off, and zero is the default for
     * both.
     */
    private int maxShows = 0;
    private int inactiveTimeout = 0;

    private int showCount = 0;
    /**
     * Seconds since the epoch of the latest incShow, compared with inactiveTimeout in shouldShow.
     */
    private long lastShowTime = 0;

    @Override
    public String getProviderInterstitialAppId() {
        return interstitialAppId;
    }

    @Override
    public String getProviderInterstitialAppKey() {
        return interstitialAppKey;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getProviderWeight() {
        return weight;
    }

    @Override
    public String getProviderECPM() {
        return ecpm;
    }

    @Override
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public void setProviderWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public void setProviderECPM(String ecpm) {
        this.ecpm = ecpm;
    }

    @Override
    public void setProviderInterstitialAppId(String appId) {
        this.interstitialAppId = appId;
    }

    @Override
    public void setProviderInterstitialAppKey(String appKey) {
        this.interstitialAppKey = appKey;
    }

    @Override
    public String getProviderBannerAppId() { return this.bannerAppId; }

    @Override
    public String getProviderBannerAppKey() { return this.bannerAppKey; }

    @Override
    public void setProviderBannerAppId(String bannerAppId) { this.bannerAppId = bannerAppId; }

    @Override
    public void setProviderBannerAppKey(String bannerAppKey) { this.bannerAppKey = bannerAppKey; }

    @Override
    public String getProviderRewardedAppId() { return this.rewardedAppId; }

    @Override
    public String getProviderRewardedAppKey() { return this.rewardedAppKey; }

    @Override
    public void setProviderRewardedAppId(String rewardedAppId) { this.rewardedAppId = rewardedAppId; }

    @Override
    public void setProviderRewardedAppKey(String rewardedAppKey) { this.rewardedAppKey = rewardedAppKey; }

    /**
     * The native and cap members are not part of IAdProviderDTO, so they can be reached only
     * through this concrete type.
     */
    public String getProviderNativeAppId() { return this.nativeAppId; }

    public String getProviderNativeAppKey() { return this.nativeAppKey; }

    public void setProviderNativeAppId(String nativeAppId) { this.nativeAppId = nativeAppId; }

    public void setProviderNativeAppKey(String nativeAppKey) { this.nativeAppKey = nativeAppKey; }

    public int getMaxShows() { return maxShows; }

    public void setMaxShows(int maxShows) { this.maxShows = maxShows; }

    public int getInactiveTimeout() { return inactiveTimeout; }

    public void setInactiveTimeout(int inactiveTimeout) { this.inactiveTimeout = inactiveTimeout; }

    public void incShow() {
        showCount++;
        // Stored in whole seconds so it can be compared directly with inactiveTimeout.
        lastShowTime = (new Date()).getTime() / 1000;
    }

    public boolean shouldShow() {
        if (maxShows == 0 || inactiveTimeout == 0)
            return true;

        if (showCount < maxShows)
            return true;

        // Reached only once the cap is hit. With maxShows 3 and inactiveTimeout 60, suppose the
        // third show happens at second 100. A check at 130 sees 30 seconds elapsed and returns
        // false. A check at 160 sees 60, clears the count and returns true.
        long currentTime = (new Date()).getTime() / 1000;
        long timeElapsed = currentTime - lastShowTime;
        if (timeElapsed >= inactiveTimeout) {
            showCount = 0;
            return true;
        }

        return false;
    }

    /**
     * Clears the show count so shouldShow passes again at once; lastShowTime keeps its value.
     */
    public void resetBan() {
        showCount = 0;
    }

}
