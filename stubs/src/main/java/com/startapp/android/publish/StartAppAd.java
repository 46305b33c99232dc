// A stand-in for StartApp's SDK: loads and shows full-page and video ads, with no network.
package com.startapp.android.publish;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.video.VideoListener;

/**
 * A load is answered once, posted to the main looper: received when StartAppSDK.init was given
 * non-empty ids, failed otherwise. A load in REWARDED_VIDEO mode gets a video; a load without a
 * mode gets a full-page ad and a video in turn. A show puts the ad in a dialog (a click on it
 * reports adClicked) and reports, posted, adDisplayed, then (a video) onVideoCompleted and adHidden.
 */
public class StartAppAd {

    public enum AdMode {
        REWARDED_VIDEO
    }

    /** Set by onPause and cleared by onResume; kept only so a test can see those calls. */
    public static boolean paused;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private VideoListener videoListener;
    private int loads;
    private Ad ad;
    private String description;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdEventListener listener) {
        loadAd(null, new AdPreferences(), listener);
    }

    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        loadAd(null, preferences, listener);
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        loadAd(mode, new AdPreferences(), listener);
    }

    public void loadAd(AdMode mode, final AdPreferences preferences, final AdEventListener listener) {
        final Ad.AdType type = mode == AdMode.REWARDED_VIDEO || loads++ % 2 == 1 ? Ad.AdType.VIDEO : Ad.AdType.FULLPAGE;
        final String developerId = StartAppSDK.developerId;
        final String applicationId = StartAppSDK.applicationId;
        main.post(() -> {
            if (developerId == null || developerId.isEmpty() || applicationId == null || applicationId.isEmpty()) {
                listener.onFailedToReceiveAd(new Ad(type, "no developer or application id"));
                return;
            }
            ad = new Ad(type, null);
            description = "StartApp " + type + " ad for " + applicationId + ":" + preferences;
            listener.onReceiveAd(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void showAd(final AdDisplayListener listener) {
        final Ad shown = ad;
        ad = null;
        if (shown == null) {
            main.post(() -> listener.adNotDisplayed(new Ad(null, "no ad loaded")));
            return;
        }
        final Dialog dialog = new Dialog(context);
        TextView view = new TextView(context);
        view.setText(description);
        view.setOnClickListener(v -> listener.adClicked(shown));
        dialog.setContentView(view);
        dialog.show();
        main.post(() -> listener.adDisplayed(shown));
        main.post(() -> {
            if (shown.getType() == Ad.AdType.VIDEO && videoListener != null) {
                videoListener.onVideoCompleted();
            }
            dialog.dismiss();
            listener.adHidden(shown);
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
