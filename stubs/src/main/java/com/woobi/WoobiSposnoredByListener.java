// A stand-in for Woobi's SDK: hears that a WoobiProAd got its offer.
package com.woobi;

import com.woobi.model.WoobiSponsoredBy;

public interface WoobiSposnoredByListener {

    void onReady(WoobiSponsoredBy sponsoredBy);
}
