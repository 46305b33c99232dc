// A stand-in for Woobi's SDK: hears that a popup ad is cached.
package com.woobi.model;

public interface WoobiCacheListener {

    void onReady();
}
