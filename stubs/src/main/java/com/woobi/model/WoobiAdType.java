// A stand-in for Woobi's SDK: the kinds of popup ad.
package com.woobi.model;

public enum WoobiAdType {
    VIDEO, APP_INSTALL, AUTO_SELECT
}
