/*
 * Contract for filling a name-to-provider map from a parsed provider queue.
 */
package com.galnelix.adbanner;

import com.galnelix.common.AdProviderDTO;

import java.util.HashMap;
import java.util.List;

public interface BannerAdProviderPopulateAdapter {
    void populate(HashMap<String, BannerProvider> adProvidersList, List<AdProviderDTO> queue);
}
