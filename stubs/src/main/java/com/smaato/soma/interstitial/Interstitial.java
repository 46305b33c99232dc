// Stand-in for Smaato's SDK: a full-screen ad, shown as a dialog whose view opens the landing page.
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

/**
 * A load is answered once, posted to the main looper: onReadyToShow when both ids were given,
 * onFailedToLoadAd otherwise. A show of a ready ad opens a dialog (a click on its view reports
 * onWillOpenLandingPage), then posts onWillShow, closes it and reports onWillClose. Nothing is
 * called back after destroy.
 */
public class Interstitial {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public Interstitial(Activity activity) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void asyncLoadNewBanner() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            ready = adSettings.hasIds();
            if (ready) {
                listener.onReadyToShow();
            } else {
                listener.onFailedToLoadAd();
            }
        });
    }

    public boolean isInterstitialReady() {
        return ready;
    }

    public void show() {
        if (!ready || destroyed) {
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText("Smaato ad " + adSettings);
        view.setOnClickListener(v -> {
            if (!destroyed && listener != null) {
                listener.onWillOpenLandingPage();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onWillShow();
            }
            dialog.dismiss();
            if (!destroyed && listener != null) {
                listener.onWillClose();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
