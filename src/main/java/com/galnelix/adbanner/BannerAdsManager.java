/*
 * Holds the banner providers parsed from configuration, keyed as the base parser returns them, and
 * hands out copies as a queue.
 */
package com.galnelix.adbanner;

import com.galnelix.common.AdProviderDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class BannerAdsManager {

    private static BannerAdsManager instance;

    private HashMap<String, AdProviderDTO> providerEntities;

    /**
     * @return true if this instance has been initialized (that is, if the providers have been defined)
     */
    protected boolean isInitialized() {
        return getProviderEntities() != null;
    }

    protected BannerAdsManager() {
    }

    protected void createProviderPriorityList(JSONObject json) {
        providerEntities = new BannerAdProviderParserBase().parse(json, "banner");
    }

    protected List<AdProviderDTO> getProviderQueue() {
        // Copies the map's values into a new list in HashMap order, so callers may change the
        // list. Fails with a null pointer if called before createProviderPriorityList has run.
        return new ArrayList<>(providerEntities.values());
    }

    protected HashMap<String, AdProviderDTO> getProviderEntities() {
        return providerEntities;
    }

    protected AdProviderDTO getProviderEntity(String providerId) {
        return providerEntities.get(providerId);
    }
}
