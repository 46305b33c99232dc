package com.galnelix.interstitialads.rewarded;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdProviderParserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RewardedAdProviderParser class is an inheriting class after the AdProviderParserBase class.
 * It builds a map between the rewarded provider and the properties accoriding to the parse String
 * on the initial config. 
 */
public final class RewardedAdProviderParser extends AdProviderParserBase {
	
	//members
	private static String TAG_SETTINGS = "settings";

    /**
     * Parses a JSON object and get all data.
     * 
     * @param key The provider key
     * @param jObject the JSON object to parse
     * @return the provider's properties, or null for an unknown provider
     */
	@Override
	protected AdProviderDTO parse(String key,JSONObject jObject) throws JSONException
	{	
		AdProviderDTO adProviderDTO = new AdProviderDTO();

		// getString throws JSONException if id, name, ecpm or weight is missing. ecpm and weight
		// are stored as strings, not parsed.
		adProviderDTO.setProviderId(jObject.getString("id"));
		adProviderDTO.setProviderName(jObject.getString("name"));
		adProviderDTO.setProviderECPM(jObject.getString("ecpm"));
		adProviderDTO.setProviderWeight(jObject.getString("weight"));	
		
		// retrieve opts
		JSONObject opts = jObject.optJSONObject("opts");
 		// opts is optional. optInt returns 0 for a missing or non-numeric value, e.g.
 		// {"max_shows":"x"} gives 0.
 		if (opts!=null) {
 			adProviderDTO.setMaxShows(opts.optInt("max_shows"));
 			adProviderDTO.setInactiveTimeout(opts.optInt("inactive_timeout"));
 		}
		
		//parse the credentials according to the provider
		if(key.equals("AdColony"))
		{
			// The app-key slot holds each provider's second credential, which differs by provider
			// (zoneId, appSignature, PLACEMENT_ID, zone_id, developerId, secretKey).
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("appId"));
			adProviderDTO.setProviderRewardedAppKey(jObject.getJSONObject("credentials").getString("zoneId"));		
			return adProviderDTO;
		}
		// Applovin returns with only the common fields set.
		if(key.equals("Applovin"))
		{
			//no credentials needed
			return adProviderDTO;
		}
		if(key.equals("Chartboost"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("appId"));
			adProviderDTO.setProviderRewardedAppKey(jObject.getJSONObject("credentials").getString("appSignature"));		
			return adProviderDTO;
		}
		if(key.equals("InMobi"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("ACCOUNT_ID"));
			adProviderDTO.setProviderRewardedAppKey(jObject.getJSONObject("credentials").getString("PLACEMENT_ID"));		
			return adProviderDTO;
		}
		if(key.equals("UnityAds"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("GAME_ID"));
			adProviderDTO.setProviderRewardedAppKey(jObject.getJSONObject("credentials").getString("zone_id"));		
			return adProviderDTO;
		}
		if(key.equals("StartApp"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("appId"));
			adProviderDTO.setProviderRewardedAppKey(jObject.getJSONObject("credentials").getString("developerId"));		
			return adProviderDTO;
		}
		// Keys are matched exactly, including case and the space in "Google Admob".
		if(key.equals("Google Admob"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("placementId"));		
			return adProviderDTO;
		}	
		if(key.equals("MyTarget"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("SLOT_ID"));			
			return adProviderDTO;
		}	
		if(key.equals("Vungle"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("appId"));			
			return adProviderDTO;
		}	
		if(key.equals("Supersonic"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("appKey"));			
			return adProviderDTO;
		}		
		if(key.equals("Woobi"))
		{
			adProviderDTO.setProviderRewardedAppId(jObject.getJSONObject("credentials").getString("appId"));
			adProviderDTO.setProviderRewardedAppKey(jObject.getJSONObject("credentials").getString("secretKey"));			
			return adProviderDTO;
		}

		// An unknown key returns null, but only after the common fields were read, so a missing id
		// still throws first.
		return null;
	}

    /** 
     * sets the reward names and amounts from the rewarded JSON
     * @param jObject JSON object that includes on rewarded ads root the reward amount and text
     * @param key the key of the ad type holding the currency settings
     */
	RewardedAdValues parseCurrencySettings(JSONObject jObject, String key){
		// These defaults ("" and "0") are returned when the key, "settings" or either field is
		// missing.
		String currencyName = "";
		String currencyAmount = "0";
		RewardedAdValues values = new RewardedAdValues(currencyName, currencyAmount);

		//populate reward data
		try {
			JSONObject reward = jObject.getJSONObject(key).getJSONObject(TAG_SETTINGS);
			// Both fields are required. If only one is present, the exception keeps both defaults;
			// the amount string is not checked to be numeric.
			values = new RewardedAdValues(reward.getString("currency_name"),
					reward.getString("currency_amount"));

		} catch (JSONException e) {
			//keep the default values
		}

		return values;
	}
}
