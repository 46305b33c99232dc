// A stand-in for StartApp's SDK: hears the answer to a load.
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
