package com.galnelix.adbanner;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdProviderParserBase;
import com.galnelix.logger.AdsATALog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds banner provider entries from the server JSON. Only the network names listed below are
 * accepted, and they must match the keys in BannerAdProviderPopulateBase.
 */
public class BannerAdProviderParserBase extends AdProviderParserBase {

    /**
     * Returns null for an unknown network name or for empty required credentials. The id, name,
     * ecpm and weight fields are mandatory: getString throws JSONException if any is missing.
     */
    @Override
    protected AdProviderDTO parse(String key, JSONObject oneObject) throws JSONException {
        AdProviderDTO providerDTO = new AdProviderDTO();
        providerDTO.setProviderId(oneObject.getString("id"));
        providerDTO.setProviderName(oneObject.getString("name"));
        providerDTO.setProviderECPM(oneObject.getString("ecpm"));
        providerDTO.setProviderWeight(oneObject.getString("weight"));

        // The "opts" object is optional. If it is absent, max shows and inactive timeout are never
        // set, and missing keys inside it read as 0.
        JSONObject opts_ad_arr = oneObject.optJSONObject("opts");
        if(opts_ad_arr != null) {
            providerDTO.setMaxShows(opts_ad_arr.optInt("max_shows"));
            providerDTO.setInactiveTimeout(opts_ad_arr.optInt("inactive_timeout"));
        }

        // A network with one credential stores it as app id. A network with two stores them as app
        // id and app key.
        if (key.equals("Google Admob")) {
            // getJSONObject throws if "credentials" is missing, so the whole entry fails instead
            // of returning null. optString yields "" for an absent key, which is why the length
            // check matters.
            String str_key1 = oneObject.getJSONObject("credentials").optString("placementId");
            if (str_key1 == null || str_key1.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(str_key1);
        } else if (key.equals("StartApp")) {
            String str_key1 = oneObject.getJSONObject("credentials").optString("appId");
            String str_key2 = oneObject.getJSONObject("credentials").optString("developerId");
            if (str_key1 == null || str_key2 == null || str_key1.length() == 0 || str_key2.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(str_key1);
            providerDTO.setProviderBannerAppKey(str_key2);
        } else if (key.equals("MyTarget")) {
            String str_key1 = oneObject.getJSONObject("credentials").optString("SLOT_ID");
            if (str_key1 == null || str_key1.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(str_key1);
        } else if (key.equals("InMobi")) {
            String str_key1 = oneObject.getJSONObject("credentials").optString("ACCOUNT_ID");
            String str_key2 = oneObject.getJSONObject("credentials").optString("PLACEMENT_ID");
            if (str_key1 == null || str_key2 == null || str_key1.length() == 0 || str_key2.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(str_key1);
            providerDTO.setProviderBannerAppKey(str_key2);
        } else if (key.equals("Smaato")) {
            String str_key1 = oneObject.getJSONObject("credentials").optString("publisherId");
            String str_key2 = oneObject.getJSONObject("credentials").optString("spaceId");
            if (str_key1 == null || str_key2 == null || str_key1.length() == 0 || str_key2.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(str_key1);
            providerDTO.setProviderBannerAppKey(str_key2);

        } else if (key.equals("Yandex")) {
            String str_key1 = oneObject.getJSONObject("credentials").optString("BLOCK_ID");
            String str_key2 = oneObject.getJSONObject("credentials").optString("API_KEY");
            if (str_key1 == null || str_key2 == null || str_key1.length() == 0 || str_key2.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(str_key1);
            providerDTO.setProviderBannerAppKey(str_key2);
        } else if (key.equals("Amazon Mobile Ads")) {
            // Amazon's single credential goes into app key, not app id.
            String str_key1 = oneObject.getJSONObject("credentials").optString("key");
            if (str_key1 == null ||  str_key1.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppKey(str_key1);
        } else if (key.equals("TapSense")) {
            String str_key1 = oneObject.getJSONObject("credentials").optString("Ad Unit ID");
            if (str_key1 == null || str_key1.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", key));
                return null;
            }
            providerDTO.setProviderBannerAppId(str_key1);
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
        return providerDTO;
    }
}
