// A stand-in for Woobi's SDK: starts it and makes its popup and Woobi Pro ads, with no network.
package com.woobi;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * init answers once, posted to the main looper: onInitialized when its app id is non-empty,
 * onError otherwise. Every listener given to init hears what the ads report.
 */
public final class Woobi {

    static final List<WoobiEventListener> listeners = new CopyOnWriteArrayList<>();

    private Woobi() {
    }

    public static void init(Context context, final String appId, final WoobiEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onError(new WoobiError("no app id"));
            } else {
                listener.onInitialized();
            }
        });
    }

    /** A popup ad for the app id; the flag is accepted and unused. */
    public static WoobiPopupAd getWoobiPopupAd(Context context, String appId, boolean flag) {
        return new WoobiPopupAd(context, appId);
    }

    public static WoobiProAd getWoobiPro(Context context, String appId) {
        return new WoobiProAd(context, appId);
    }

    /** Runs the action on the main looper after the current call returns. */
    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Shows an ad as a dialog holding its text. */
    static Dialog show(Context context, String text) {
        Dialog dialog = new Dialog(context);
        TextView view = new TextView(context);
        view.setText(text);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
