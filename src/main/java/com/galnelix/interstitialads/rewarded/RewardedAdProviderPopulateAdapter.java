package com.galnelix.interstitialads.rewarded;

import com.galnelix.common.AdProviderDTO;

import java.util.HashMap;
import java.util.List;

/**
 * Interface of the rewarded provider populator. Each implementation produces the list of supported
 * providers for displaying rewarded ads.
 */
public interface RewardedAdProviderPopulateAdapter {
    /**
     * Populates adProvidersList with instances of the supported providers named in providerQueue.
     *
     * @param adProvidersList the map that should be populated with rewarded providers
     * @param providerQueue   the providers contained in the json file
     */
    void populate(HashMap<String, RewardedProvider> adProvidersList,
                  List<AdProviderDTO> providerQueue);
}
