/*
 * Converts one provider entry from the ads JSON config into an AdProviderDTO. It first reads the
 * fields every provider shares, then reads the credentials for that provider into the app id and
 * app key slots. The keys read differ for each source name. Fields read with getString or
 * getJSONObject are required and throw JSONException when missing. The opts block and its values
 * are optional. A source name not handled here yields null instead of a DTO.
 */
package com.galnelix.interstitialads;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdProviderParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class InterstitialAdProviderParserBase extends AdProviderParserBase {

    @Override
    protected AdProviderDTO parse(String source, JSONObject oneObject) throws JSONException {
        AdProviderDTO adProviderDTO = new AdProviderDTO();
        // getString throws JSONException if the key is absent; ecpm and weight are stored as
        // strings, not parsed as numbers.
        adProviderDTO.setProviderId(oneObject.getString("id"));
        adProviderDTO.setProviderName(oneObject.getString("name"));
        adProviderDTO.setProviderECPM(oneObject.getString("ecpm"));
        adProviderDTO.setProviderWeight(oneObject.getString("weight"));
        // optJSONObject gives null when opts is missing or is not an object; maxShows and
        // inactiveTimeout are then left at whatever the DTO defaults to.
        JSONObject opts = oneObject.optJSONObject("opts");
        if (opts != null) {
            // optInt returns 0 when the key is missing or not numeric, so a config without
            // max_shows sets 0.
            adProviderDTO.setMaxShows(opts.optInt("max_shows"));
            adProviderDTO.setInactiveTimeout(opts.optInt("inactive_timeout"));
        }

        // Matching is exact and case-sensitive against the same names used as keys in
        // InterstitialAdProviderPopulateBase; source must be non-null.
        if (source.equals("AdColony")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("appId"));
            // Two-part credentials go into the two slots in a fixed order, here appId then zoneId
            // as the "app key".
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("zoneId"));
            return adProviderDTO;
        }
        if (source.equals("Google Admob")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("placementId"));
            return adProviderDTO;
        }
        // No credentials are read for Applovin, so its entry may omit the credentials object
        // entirely.
        if (source.equals("Applovin")) {
            return adProviderDTO;
        }
        if (source.equals("InMobi")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("ACCOUNT_ID"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("PLACEMENT_ID"));
            return adProviderDTO;
        }
        if (source.equals("MyTarget")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("SLOT_ID"));
            return adProviderDTO;
        }
        if (source.equals("StartApp")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("appId"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("developerId"));
            return adProviderDTO;
        }
        if (source.equals("Chartboost")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("appId"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("appSignature"));
            return adProviderDTO;
        }
        if (source.equals("UnityAds")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("GAME_ID"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("zone_id"));
            return adProviderDTO;
        }
        if (source.equals("Smaato")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("publisherId"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("spaceId"));
            return adProviderDTO;
        }
        if (source.equals("Yandex")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("BLOCK_ID"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("API_KEY"));
            return adProviderDTO;
        }
        if (source.equals("Amazon Mobile Ads")) {
            // Amazon sets only the app key slot; the app id slot stays unset.
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("key"));
            return adProviderDTO;
        }
        if (source.equals("TapSense")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("Ad Unit ID"));
            return adProviderDTO;
        }
        if (source.equals("Vungle")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("appId"));
            return adProviderDTO;
        }
        if (source.equals("Supersonic")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("appKey"));
            return adProviderDTO;
        }
        if (source.equals("Instreamatic")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("Site_id"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("player_id"));
            return adProviderDTO;
        }
        if (source.equals("Woobi")) {
            adProviderDTO.setProviderInterstitialAppId(oneObject.getJSONObject("credentials").getString("appId"));
            adProviderDTO.setProviderInterstitialAppKey(oneObject.getJSONObject("credentials").getString("secretKey"));
            return adProviderDTO;
        }
        // Names not listed above produce null rather than an exception.
        return null;
    }
}
