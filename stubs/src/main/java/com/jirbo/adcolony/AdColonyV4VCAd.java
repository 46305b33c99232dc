// Stand-in for AdColony's SDK: a rewarded (V4VC) video ad for a zone.
package com.jirbo.adcolony;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd {

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /** A watched V4VC ad rewards every V4VC listener. */
    @Override
    void rewarded() {
        for (AdColonyV4VCListener v4vcListener : new ArrayList<>(AdColony.v4vcListeners)) {
            v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
        }
    }
}
