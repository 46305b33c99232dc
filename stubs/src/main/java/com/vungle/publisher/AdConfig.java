// Stand-in for Vungle's SDK: the settings of the ads played.
package com.vungle.publisher;

public class AdConfig {

    /** Accepted; every ad here is played to its end. */
    public void setIncentivized(boolean incentivized) {
    }
}
