// Stand-in for Supersonic's SDK: no network; load requests are answered on the main looper.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/**
 * The mediation agent. loadInterstitial and initRewardedVideo ask for an ad, ready when the app
 * key given to init is non-empty; a show plays it and reports open, (rewarded) the reward, close.
 */
public class Supersonic {

    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialListener interstitialListener;
    private RewardedVideoListener rewardedVideoListener;
    private String interstitialAppKey;
    private boolean interstitialReady;
    private boolean rewardedVideoAvailable;

    Supersonic() {
    }

    /**
     * The age is dropped in this stub, while Supersonic's SDK keeps it as targeting for its ad
     * requests.
     */
    public void setAge(int age) {
    }

    /**
     * Likewise the gender is dropped here rather than sent as targeting.
     */
    public void setGender(String gender) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        interstitialAppKey = appKey;
        final boolean started = appKey != null && !appKey.isEmpty();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    interstitialListener.onInterstitialInitSuccess();
                } else {
                    interstitialListener.onInterstitialInitFailed(new SupersonicError("no app key"));
                }
            }
        });
    }

    public void loadInterstitial() {
        final boolean loaded = interstitialAppKey != null && !interstitialAppKey.isEmpty();
        main.post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = loaded;
                if (loaded) {
                    interstitialListener.onInterstitialReady();
                } else {
                    interstitialListener.onInterstitialLoadFailed(new SupersonicError("no app key"));
                }
            }
        });
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    public void showInterstitial() {
        final boolean shown = interstitialReady;
        interstitialReady = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    interstitialListener.onInterstitialShowFailed(new SupersonicError("no interstitial ready"));
                    return;
                }
                interstitialListener.onInterstitialOpen();
                interstitialListener.onInterstitialShowSuccess();
                interstitialListener.onInterstitialClose();
            }
        });
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        final boolean loaded = appKey != null && !appKey.isEmpty();
        main.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAvailable = loaded;
                if (loaded) {
                    rewardedVideoListener.onRewardedVideoInitSuccess();
                    rewardedVideoListener.onVideoAvailabilityChanged(true);
                } else {
                    rewardedVideoListener.onRewardedVideoInitFail(new SupersonicError("no app key"));
                }
            }
        });
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public void showRewardedVideo() {
        final boolean shown = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    rewardedVideoListener.onRewardedVideoShowFail(new SupersonicError("no video available"));
                    return;
                }
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onVideoStart();
                rewardedVideoListener.onVideoEnd();
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
                rewardedVideoListener.onRewardedVideoAdClosed();
            }
        });
    }

    /**
     * These lifecycle calls do nothing in this stub; Supersonic's SDK uses them to follow the host
     * activity.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
