package com.galnelix.interstitialads;

import com.galnelix.common.AdProviderDTO;

import java.util.HashMap;
import java.util.List;

/**
 * Interface of the interstitial provider populator. Each implementation of this interface is to be used in order to produce
 * the list of supported providers for displaying interstitial ads.
 */
public interface InterstitialAdProviderPopulateAdapter {
    /**
     * Populates the provided adProvidersList map with instances of InterstitialProvider objects. Method uses the
     * providerQueue and instantiates only those providers which are supported and contained in the providerQueue.
     *
     * @param adProvidersList the map that should be populated with interstitial providers
     * @param providerQueue   the providers contained in the json file
     */
    void populate(HashMap<String, InterstitialProvider> adProvidersList,
                  List<AdProviderDTO> providerQueue);
}
