// A stand-in for StartApp's SDK: hears that a shown video played to its end.
package com.startapp.android.publish.video;

public interface VideoListener {

    void onVideoCompleted();
}
