// Stand-in for myTarget's SDK: a full-screen ad for a slot id, shown as a dialog whose view
// reports a click.
package ru.mail.android.mytarget.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * A load is answered once, posted to the main looper: onLoad for a positive slot id, onNoAd
 * otherwise. A show of a loaded ad opens a dialog, then posts onVideoCompleted and onDismiss.
 * Nothing is called back after destroy.
 */
public class InterstitialAd {

    private final int slotId;
    private final Activity activity;
    private final CustomParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(int slotId, Activity activity, CustomParams params) {
        this.slotId = slotId;
        this.activity = activity;
        this.params = params;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, no ad is fetched from myTarget; a positive slot id alone decides the answer.
     */
    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            loaded = slotId > 0;
            if (loaded) {
                listener.onLoad(this);
            } else {
                listener.onNoAd("no ad for slot " + slotId, this);
            }
        });
    }

    public void show() {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText("myTarget slot " + slotId + ", " + params.describe());
        view.setOnClickListener(v -> {
            if (!destroyed && listener != null) {
                listener.onClick(this);
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // The dialog closes itself at once, unlike the SDK's interstitial, which stays until the
        // user closes it.
        handler.post(() -> {
            dialog.dismiss();
            if (!destroyed && listener != null) {
                listener.onVideoCompleted(this);
                listener.onDismiss(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }
}
