// A stand-in for Woobi's SDK: hears Woobi.init's answer and what popups and offers report.
package com.woobi;

public interface WoobiEventListener {

    void onInitialized();

    void onError(WoobiError error);

    void onShowOffers();

    void onCloseOffers();

    void onShowPopup();

    void onClosePopup();

    void onShowWoobProDialog();

    void onCloseWoobProDialog();
}
