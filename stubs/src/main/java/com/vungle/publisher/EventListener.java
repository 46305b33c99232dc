// Stand-in for Vungle's SDK: hears an ad's availability and play.
package com.vungle.publisher;

public interface EventListener {

    void onAdEnd(boolean wasSuccessfulView);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
