/*
 * Declares getters and setters for a provider's configuration: name, id, weight and eCPM, plus an
 * app id and key pair for the interstitial, banner and rewarded formats. Every value is a string,
 * and native ids and show limits are not part of it.
 */
package com.galnelix.common;

public interface IAdProviderDTO {
    String getProviderName();
    String getProviderId();
    String getProviderWeight();
    String getProviderECPM();

    String getProviderInterstitialAppId();
    String getProviderInterstitialAppKey();

    String getProviderBannerAppId();
    String getProviderBannerAppKey();

    String getProviderRewardedAppId();
    String getProviderRewardedAppKey();

    void setProviderName(String providerName);
    void setProviderId(String providerId);
    void setProviderWeight(String weight);
    void setProviderECPM(String ecpm);

    void setProviderInterstitialAppId(String appId);
    void setProviderInterstitialAppKey(String appKey);

    void setProviderBannerAppId(String bannerAppId);
    void setProviderBannerAppKey(String bannerAppKey);

    void setProviderRewardedAppId(String rewardedAppId);
    void setProviderRewardedAppKey(String rewardedAppKey);
}
