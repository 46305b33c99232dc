/*
 * Turns the server's JSON configuration for one ad type into an ordered map from provider name to
 * AdProviderDTO. The public parse walks that type's providers array and hands each element to the
 * subclass's abstract parse. It keeps only results whose id is numeric, and it logs and skips a
 * bad element without stopping the loop.
 */
package com.galnelix.common;

import com.galnelix.logger.AdsATALog;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdProviderParserBase {
    protected static final String TAG_CREDENTIALS = "credentials";
    protected static final String TAG_PROVIDERS = "providers";
    protected static final String TAG_ID = "id";
    protected static final String TAG_WEIGHT = "weight";
    protected static final String TAG_ECPM = "ecpm";
    protected static final String TAG_NAME = "name";
    protected static final String TAG_OPTS = "opts";
    protected static final String TAG_MAX_SHOWS = "max_shows";
    protected static final String TAG_INACTIVE_TIMEOUT = "inactive_timeout";

    /**
     * Subclasses build the DTO from one provider element; returning null leaves that provider out
     * of the result.
     */
    protected abstract AdProviderDTO parse(String key, JSONObject jObject) throws JSONException;

    /**
     * @param jObject - JSONObject which contains data for all ad network providers
     * @param type - sdk ad type
     * @return LinkedHashMap collection with providers configuration
     * */
    public LinkedHashMap<String, AdProviderDTO> parse(JSONObject jObject, String type){
        LinkedHashMap<String, AdProviderDTO> adProviderParamsList = new LinkedHashMap<>();

        JSONArray jArray = null;
        try {
            // Expects jObject[type].providers; if the type or the array is missing, the caught
            // JSONException yields an empty map.
            jArray = jObject.getJSONObject(type).getJSONArray(TAG_PROVIDERS);

        } catch (JSONException e) {
            AdsATALog.i(String.format("----------\n#Error parsing %s data...", type.toUpperCase()));
            e.printStackTrace();
            return adProviderParamsList;
        }

        AdsATALog.i(String.format("----------\n#Structuring the received %s data...", type.toUpperCase()));

        for(int i = 0; i < jArray.length(); i++){
            try {
                JSONObject oneObject = jArray.getJSONObject(i);
                String name = oneObject.getString(TAG_NAME);
                // Pulling Tags:
                AdProviderDTO pProvider = parse(name, oneObject);
                if (pProvider != null) {
                    // The provider id must be numeric
                    Integer pId = Integer.parseInt(pProvider.getProviderId());

                    // Keyed by name: a later element with the same name replaces the earlier DTO
                    // but keeps the earlier position in iteration order.
                    adProviderParamsList.put(name, pProvider);

                    // The put has already happened, so if ecpm or weight is absent, the
                    // JSONException thrown here only cuts the log short and the provider stays in
                    // the map.
                    AdsATALog.i("===========\nPROVIDER: " + name + "\n" +
                            "Params: " + oneObject.getString(TAG_ECPM) + ": " + oneObject.getString(TAG_WEIGHT));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return adProviderParamsList;
    }

}
