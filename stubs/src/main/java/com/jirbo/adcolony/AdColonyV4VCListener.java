// Stand-in for AdColony's SDK: hears the reward of a V4VC ad.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
