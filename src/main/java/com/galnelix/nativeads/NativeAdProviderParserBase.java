/*
 * Turns a configuration JSON object into a list of AdProviderDTO entries for native ad providers.
 * The list parser reads the "providers" array inside the "native" object and passes each entry to
 * the per-name parser. That parser fills id, name, ecpm and weight, plus credential fields for
 * some providers, and returns null for names it doesn't know. Bad entries are dropped one by one,
 * and a missing top-level structure yields an empty list.
 */
package com.galnelix.nativeads;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native Ad provider parser
 */
public final class NativeAdProviderParserBase {

    /**
     * Keys read from each provider entry; TAG_CREDENTIALS names the nested object that holds the
     * provider-specific identifiers.
     */
    protected static String TAG_CREDENTIALS = "credentials";
    protected static String TAG_PROVIDERS = "providers";
    protected static String TAG_ID = "id";
    protected static String TAG_WEIGHT = "weight";
    protected static String TAG_ECPM = "ecpm";
    protected static String TAG_NAME = "name";

    /**
     * Returns a list, never null, whose order follows the order of the providers array.
     */
    protected List<AdProviderDTO> parse(JSONObject jObject) {

        List<AdProviderDTO> adProviderParamsList = new ArrayList<AdProviderDTO>();
        JSONArray jArray = null;

        // Both the "native" object and its "providers" array must be present; if either lookup
        // throws, parsing stops and the empty list is returned.
        try {
            // Getting JSON array that contains providers
            jArray = jObject.getJSONObject("native").getJSONArray(TAG_PROVIDERS);
        } catch (JSONException e) {
            AdsATALog.i("----------\n#Error parsing NATIVE data...");
            e.printStackTrace();
            return adProviderParamsList;
        }

        AdsATALog.i("----------\n#Structuring the received NATIVE data...");

        // Looping through All Providers
        for (int i = 0; i < jArray.length(); i++) {

            // Each entry has its own try block, so a failure drops only that entry. For example,
            // entries with ids "3" and "x" yield one provider, because parseInt("x") throws
            // NumberFormatException.
            try {
                JSONObject oneObject = jArray.getJSONObject(i);

                // Getting parameters depending on the name of each provider
                String name = oneObject.getString(TAG_NAME);

                AdProviderDTO provider = parse(name, oneObject);
                // A null result means the name matched no branch; such entries are skipped without
                // a log line.
                if(provider!=null){
                    // The provider ID must be numeric
                    Integer.parseInt(provider.getProviderId());
                    adProviderParamsList.add(provider);
                }
            }
            catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return adProviderParamsList;
    }

    /**
     * Matches the name exactly and case-sensitively. Any key missing from an entry makes getString
     * or getJSONObject throw JSONException, which the caller's loop catches.
     */
    protected AdProviderDTO parse(String name, JSONObject oneObject)
            throws JSONException{
        // Applovin entries read no credentials, so the native app id and app key stay unset.
        if(name.equals("Applovin")){
            AdProviderDTO adProviderParams = new AdProviderDTO();
            adProviderParams.setProviderId(oneObject.getString(TAG_ID));
            adProviderParams.setProviderName(oneObject.getString(TAG_NAME));
            adProviderParams.setProviderECPM(oneObject.getString(TAG_ECPM));
            adProviderParams.setProviderWeight(oneObject.getString(TAG_WEIGHT));

            // Log the received provider data
            AdsATALog.i("===========\nPROVIDER: Applovin"
                    + "\nParams: " + oneObject.getString(TAG_ECPM) + ": " + oneObject.getString(TAG_WEIGHT)
            );

            return adProviderParams;
        }
        else if(name.equals("InMobi")){
            AdProviderDTO adProviderParams = new AdProviderDTO();
            adProviderParams.setProviderId(oneObject.getString(TAG_ID));
            adProviderParams.setProviderName(oneObject.getString(TAG_NAME));
            // The InMobi provider passes ACCOUNT_ID to InMobiSdk.init and later parses
            // PLACEMENT_ID with Long.parseLong when it loads an ad.
            adProviderParams.setProviderNativeAppId(oneObject.getJSONObject(TAG_CREDENTIALS).getString("ACCOUNT_ID"));
            adProviderParams.setProviderNativeAppKey(oneObject.getJSONObject(TAG_CREDENTIALS).getString("PLACEMENT_ID"));
            adProviderParams.setProviderECPM(oneObject.getString(TAG_ECPM));
            adProviderParams.setProviderWeight(oneObject.getString(TAG_WEIGHT));
            // Log the received provider data
            AdsATALog.i("===========\nPROVIDER: InMobi"
                    + "\nParams: " + oneObject.getString(TAG_ECPM) + ": " + oneObject.getString(TAG_WEIGHT)
            );

            return adProviderParams;
        }
        else if(name.equals("MyTarget")){
            AdProviderDTO adProviderParams = new AdProviderDTO();
            adProviderParams.setProviderId(oneObject.getString(TAG_ID));
            adProviderParams.setProviderName(oneObject.getString(TAG_NAME));
            // MyTarget stores only SLOT_ID, as the app id, which its provider parses with
            // Integer.parseInt; no app key is set.
            adProviderParams.setProviderNativeAppId(oneObject.getJSONObject(TAG_CREDENTIALS).getString("SLOT_ID"));
            adProviderParams.setProviderECPM(oneObject.getString(TAG_ECPM));
            adProviderParams.setProviderWeight(oneObject.getString(TAG_WEIGHT));

            // Log the received provider data
            AdsATALog.i("===========\nPROVIDER: MyTarget"
                    + "\nParams: " + oneObject.getString(TAG_ECPM) + ": " + oneObject.getString(TAG_WEIGHT)
            );
            return adProviderParams;
        }
        else if(name.equals("Smaato")){
            AdProviderDTO adProviderParams = new AdProviderDTO();
            adProviderParams.setProviderId(oneObject.getString(TAG_ID));
            adProviderParams.setProviderName(oneObject.getString(TAG_NAME));
            // For Smaato, publisherId becomes the app id and spaceId becomes the app key.
            adProviderParams.setProviderNativeAppId(oneObject.getJSONObject(TAG_CREDENTIALS).getString("publisherId"));
            adProviderParams.setProviderNativeAppKey(oneObject.getJSONObject(TAG_CREDENTIALS).getString("spaceId"));
            adProviderParams.setProviderECPM(oneObject.getString(TAG_ECPM));
            adProviderParams.setProviderWeight(oneObject.getString(TAG_WEIGHT));

            // Log the received provider data
            AdsATALog.i("===========\nPROVIDER: Smaato"
                    + "\nParams: " + oneObject.getString(TAG_ECPM) + ": " + oneObject.getString(TAG_WEIGHT)
            );
            return adProviderParams;
        }
        else if(name.equals("Yandex")){
            AdProviderDTO adProviderParams = new AdProviderDTO();
            adProviderParams.setProviderId(oneObject.getString(TAG_ID));
            adProviderParams.setProviderName(oneObject.getString(TAG_NAME));
            // For Yandex, BLOCK_ID becomes the app id and API_KEY becomes the app key.
            adProviderParams.setProviderNativeAppId(oneObject.getJSONObject(TAG_CREDENTIALS).getString("BLOCK_ID"));
            adProviderParams.setProviderNativeAppKey(oneObject.getJSONObject(TAG_CREDENTIALS).getString("API_KEY"));
            adProviderParams.setProviderECPM(oneObject.getString(TAG_ECPM));
            adProviderParams.setProviderWeight(oneObject.getString(TAG_WEIGHT));

            // Log the received provider data
            AdsATALog.i("===========\nPROVIDER: Yandex"
                    + "\nParams: " + oneObject.getString(TAG_ECPM) + ": " + oneObject.getString(TAG_WEIGHT)
            );

            return adProviderParams;
        }
        // Any other provider name reaches this line and gets null.
        return null;
    }
}
