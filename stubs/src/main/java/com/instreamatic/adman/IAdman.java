// Stand-in for Instreamatic's SDK: the ad player, its states and its listener.
package com.instreamatic.adman;

import android.view.ViewGroup;

public interface IAdman {

    enum AdmanState { READY_FOR_PLAYBACK, MISSING_AD, ERROR, PLAYBACK_STARTED, PLAYBACK_COMPLETED }

    void setListener(AdmanListener listener);

    void prepare();

    boolean canPlay();

    void play();

    void pause();

    void resume();

    void showBannerInPlaceholder(ViewGroup placeholder);

    interface AdmanListener {
        void stateChange(AdmanState state);

        void bannerTouched();

        void changeProgress(int position, int duration);
    }
}
