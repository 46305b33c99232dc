// Stand-in for Chartboost's SDK: a static singleton that caches an ad per location when started
// with a non-empty app id and signature, and shows it; every answer is posted to the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {

    private static Activity activity;
    private static boolean credentials;
    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static Dialog view;

    private Chartboost() {
    }

    /** May be called again; the latest id and signature count. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        // Nothing is sent anywhere; only emptiness is checked, where Chartboost's SDK starts a
        // session with its servers.
        Chartboost.activity = activity;
        credentials = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
    }

    /** The latest delegate gets every later answer. */
    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    /** Nothing is called back after this, until a delegate is set again. */
    public static void onDestroy(Activity activity) {
        delegate = null;
    }

    public static void cacheInterstitial(final String location) {
        final boolean loaded = credentials;
        post(() -> {
            if (loaded) {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            } else {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    /**
     * Shows the cached interstitial as a dialog naming its location: a click on it reports the
     * click and closes it, and closing reports the close.
     */
    public static void showInterstitial(final String location) {
        if (!interstitials.remove(location)) {
            return;
        }
        post(() -> {
            TextView ad = new TextView(activity);
            ad.setText(location);
            view = new Dialog(activity);
            view.setContentView(ad);
            view.setOnDismissListener(dialog -> post(() -> delegate.didCloseInterstitial(location)));
            ad.setOnClickListener(clicked -> {
                post(() -> delegate.didClickInterstitial(location));
                view.dismiss();
            });
            view.show();
            delegate.didDisplayInterstitial(location);
        });
    }

    public static boolean isAnyViewVisible() {
        return view != null && view.isShowing();
    }

    public static void cacheRewardedVideo(final String location) {
        final boolean loaded = credentials;
        post(() -> {
            if (loaded) {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            } else {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    /**
     * Plays the cached video once the delegate allows it: displayed, completed (reward 0, as no
     * amount is configured here), dismissed, closed.
     */
    public static void showRewardedVideo(final String location) {
        post(() -> {
            if (!rewardedVideos.contains(location) || !delegate.shouldDisplayRewardedVideo(location)) {
                return;
            }
            rewardedVideos.remove(location);
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 0);
            delegate.didDismissRewardedVideo(location);
            delegate.didCloseRewardedVideo(location);
        });
    }

    /** Runs the answer on the main looper after the call returns, unless destroyed meanwhile. */
    private static void post(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate != null) {
                answer.run();
            }
        });
    }
}
