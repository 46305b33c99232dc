// Stand-in for Yandex's SDK: the class whose presence marks the ads SDK as installed.
package com.yandex.mobile.ads;

public final class MobileAds {

    private MobileAds() {
    }
}
