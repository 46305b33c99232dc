// Stand-in for Smaato's SDK: a native ad request for a publisher and ad space.
package com.smaato.soma.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.smaato.soma.internal.requests.settings.UserSettings;

/**
 * A load is answered once, posted to the main looper: onAdResponse with an ad made from the ids
 * and the user settings when both ids were given, onError(NO_AD_AVAILABLE) otherwise.
 */
public class NativeAd {

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();

    public NativeAd(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /** The four flags (which parts to request) are accepted; the ad always has every part. */
    public void asyncLoadPlainNativeAd(boolean first, boolean second, boolean third, boolean fourth,
                                       NativeAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSettings.hasIds()) {
                listener.onAdResponse(new BannerNativeAd(adSettings.toString(), userSettings.toString()));
            } else {
                listener.onError(ErrorCode.NO_AD_AVAILABLE, "no ad for " + adSettings);
            }
        });
    }

    public interface NativeAdListener {
        void onAdResponse(BannerNativeAd bannerNativeAd);

        void onError(ErrorCode errorCode, String message);
    }
}
