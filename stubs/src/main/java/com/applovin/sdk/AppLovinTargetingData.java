// Stand-in for AppLovin's SDK: the targeting data an app may set.
package com.applovin.sdk;

import android.location.Location;

/** Accepts the targeting; no ad here depends on it. */
public final class AppLovinTargetingData {

    public void setLocation(Location location) {
    }

    public void setKeywords(String[] keywords) {
    }

    public void setInterests(String[] interests) {
    }

    public void setBirthYear(int birthYear) {
    }

    public void setGender(char gender) {
    }
}
