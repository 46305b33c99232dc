// Stand-in for AppLovin's SDK: the incentivized (rewarded) video.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * A preload is answered once on the main looper: received when the SDK key is non-empty, failed
 * (code 401) otherwise. A show plays the video to its end: displayed, playback began, ended fully
 * watched, reward verified, hidden.
 */
public final class AppLovinIncentivizedInterstitial {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String key;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String key) {
        this.key = key;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(context).getSdkKey());
    }

    public void preload(AppLovinAdLoadListener listener) {
        main.post(() -> {
            if (key.isEmpty()) {
                listener.failedToReceiveAd(401);
                return;
            }
            ad = new AppLovinAd(AppLovinAdType.INCENTIVIZED);
            listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener) {
        AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        // No video plays: every callback fires at once with a full watch and a reward with an
        // empty response, where AppLovin's SDK plays the video and verifies the reward with its
        // server.
        main.post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            playbackListener.videoPlaybackEnded(shown, 100, true);
            rewardListener.userRewardVerified(shown, new HashMap<>());
            displayListener.adHidden(shown);
        });
    }
}
