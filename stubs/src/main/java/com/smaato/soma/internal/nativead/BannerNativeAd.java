// Stand-in for Smaato's SDK: a native ad whose texts and URLs are made from its ids.
package com.smaato.soma.internal.nativead;

import java.util.Arrays;
import java.util.List;

/**
 * Its URLs point at http://static.example/smaato/{publisher}/{adspace}/, so a run sees each
 * request in the config server's log.
 */
public class BannerNativeAd {

    private final String ids;
    private final String targeting;

    public BannerNativeAd(String ids, String targeting) {
        this.ids = ids;
        this.targeting = targeting;
    }

    public String getTitle() {
        return "Smaato " + ids;
    }

    public String getText() {
        return "For " + targeting;
    }

    public String getIconImageUrl() {
        return url("icon.png");
    }

    public String getMainImageUrl() {
        return url("image.png");
    }

    public String getClickToActionText() {
        return "Open " + ids;
    }

    public String getClickToActionUrl() {
        return url("click");
    }

    public List<String> getBeacons() {
        return Arrays.asList(url("beacon1"), url("beacon2"));
    }

    private String url(String name) {
        return "http://static.example/smaato/" + ids + "/" + name;
    }
}
