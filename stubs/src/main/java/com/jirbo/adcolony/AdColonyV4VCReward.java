// Stand-in for AdColony's SDK: the reward of a watched V4VC ad.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    private final boolean success;

    AdColonyV4VCReward(boolean success) {
        this.success = success;
    }

    /**
     * Carries only success; AdColony's reward also has name() and amount().
     */
    public boolean success() {
        return success;
    }
}
