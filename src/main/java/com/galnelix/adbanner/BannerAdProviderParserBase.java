/*
 * Turns one provider entry of the banner configuration JSON into an AdProviderDTO, or null when
 * the entry cannot be used. The parse override reads the common fields and the optional opts
 * block. It then picks a branch by the key it is given and copies that provider's credentials into
 * the DTO's app id and app key slots. Each branch rejects the entry when a required credential is
 * absent or blank, logging that the provider is not configured. A key outside the known set also
 * yields null.
 */
package com.galnelix.adbanner;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdProviderParserBase;
import com.galnelix.logger.AdsATALog;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdProviderParserBase extends AdProviderParserBase {

    @Override
    protected AdProviderDTO parse(String key, JSONObject oneObject) throws JSONException {
        AdProviderDTO providerDTO = new AdProviderDTO();
        providerDTO.setProviderId(oneObject.getString("id"));
        providerDTO.setProviderName(oneObject.getString("name"));
        providerDTO.setProviderECPM(oneObject.getString("ecpm"));
        providerDTO.setProviderWeight(oneObject.getString("weight"));

        // opts is optional. When it is present, a missing max_shows or inactive_timeout becomes 0
        // through optInt; when it is absent, neither setter is called.
        JSONObject opts = oneObject.optJSONObject("opts");
        if(opts != null) {
            providerDTO.setMaxShows(opts.optInt("max_shows"));
            providerDTO.setInactiveTimeout(opts.optInt("inactive_timeout"));
        }

        // Every branch calls getJSONObject on credentials, which throws JSONException if that
        // object is missing. optString returns an empty string for a missing credential, so the
        // length checks are what reject it.
        if (key.equals("Google Admob")) {
            String placementId = oneObject.getJSONObject("credentials").optString("placementId");
            if (placementId == null || placementId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(placementId);
        } else if (key.equals("StartApp")) {
            String appId = oneObject.getJSONObject("credentials").optString("appId");
            String developerId = oneObject.getJSONObject("credentials").optString("developerId");
            if (appId == null || developerId == null || appId.length() == 0 || developerId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(appId);
            providerDTO.setProviderBannerAppKey(developerId);
        } else if (key.equals("MyTarget")) {
            String slotId = oneObject.getJSONObject("credentials").optString("SLOT_ID");
            if (slotId == null || slotId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(slotId);
        } else if (key.equals("InMobi")) {
            String accountId = oneObject.getJSONObject("credentials").optString("ACCOUNT_ID");
            String placementId = oneObject.getJSONObject("credentials").optString("PLACEMENT_ID");
            if (accountId == null || placementId == null || accountId.length() == 0 || placementId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(accountId);
            providerDTO.setProviderBannerAppKey(placementId);
        } else if (key.equals("Smaato")) {
            String publisherId = oneObject.getJSONObject("credentials").optString("publisherId");
            String spaceId = oneObject.getJSONObject("credentials").optString("spaceId");
            if (publisherId == null || spaceId == null || publisherId.length() == 0 || spaceId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(publisherId);
            providerDTO.setProviderBannerAppKey(spaceId);

        } else if (key.equals("Yandex")) {
            String blockId = oneObject.getJSONObject("credentials").optString("BLOCK_ID");
            String apiKey = oneObject.getJSONObject("credentials").optString("API_KEY");
            if (blockId == null || apiKey == null || blockId.length() == 0 || apiKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(blockId);
            providerDTO.setProviderBannerAppKey(apiKey);
        } else if (key.equals("Amazon Mobile Ads")) {
            String appKey = oneObject.getJSONObject("credentials").optString("key");
            if (appKey == null ||  appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppKey(appKey);
        } else if (key.equals("TapSense")) {
            String adUnitId = oneObject.getJSONObject("credentials").optString("Ad Unit ID");
            if (adUnitId == null || adUnitId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(adUnitId);
        } else if (key.equals("Instreamatic")) {
            String Site_id = oneObject.getJSONObject("credentials").optString("Site_id");
            String player_id = oneObject.getJSONObject("credentials").optString("player_id");
            if (Site_id == null || player_id == null || Site_id.length() == 0 || player_id.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(Site_id);
            providerDTO.setProviderBannerAppKey(player_id);
        } else return null;
        // Reached only by a recognised key whose credentials passed their check.
        return providerDTO;
    }
}
