// Stand-in for Instreamatic's SDK: the ad player with its banner view; a click on the banner
// reports bannerTouched.
package com.instreamatic.adman.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.instreamatic.adman.AdmanId;
import com.instreamatic.adman.IAdman;

/**
 * prepare() is answered once, posted to the main looper: READY_FOR_PLAYBACK for a positive site
 * and player id, MISSING_AD otherwise. play() of a ready ad posts PLAYBACK_STARTED, then
 * PLAYBACK_COMPLETED. The view itself is the banner: it shows the ids and goes into the
 * placeholder it is given.
 */
public class DefaultAdmanView extends TextView implements IAdman {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdmanId id;
    private AdmanListener listener;
    private boolean ready;

    public DefaultAdmanView(Context context, AdmanId id) {
        super(context);
        this.id = id;
        setText("Instreamatic site " + id.siteId + ", player " + id.playerId);
        setOnClickListener(v -> listener.bannerTouched());
    }

    @Override
    public void setListener(AdmanListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare() {
        handler.post(() -> {
            ready = id.siteId > 0 && id.playerId > 0;
            listener.stateChange(ready ? AdmanState.READY_FOR_PLAYBACK : AdmanState.MISSING_AD);
        });
    }

    @Override
    public boolean canPlay() {
        return ready;
    }

    @Override
    public void play() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.stateChange(AdmanState.PLAYBACK_STARTED);
            listener.stateChange(AdmanState.PLAYBACK_COMPLETED);
        });
    }

    /** Accepted. */
    @Override
    public void pause() {
    }

    /** Accepted. */
    @Override
    public void resume() {
    }

    @Override
    public void showBannerInPlaceholder(ViewGroup placeholder) {
        if (getParent() == null) {
            placeholder.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
