/*
 * Adapts the Google Mobile Ads AdView to the BannerProvider contract and acts as its own
 * AdListener. initializeProviderSDK saves the container and ad unit id, then calls loadNextAd on
 * the UI thread. loadNextAd replaces any earlier AdView with a new one sized from the container
 * and built with the app's targeting parameters. Load callbacks set initializationState. Through
 * the container's manager, they either attach the view and report success or clear the container
 * and move to the next provider.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.widget.LinearLayout;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.TargetingParam;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public final class ProviderAdMob extends AdListener implements BannerProvider {
    private String AdUnitId;
    private int initializationState = InitializationState.NOT_STARTED;

    private AdView adView;

    private BannerAdContainer mBac;

    /**
     * Called by reflection from the populate step; reports whether the ads library's AdView class
     * is on the classpath.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.AdView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    protected ProviderAdMob() {
    }

    @Override
    public void initializeProviderSDK(final Context context, final BannerAdContainer bac, final String... args) {
        mBac = bac;

        // args must hold at least one value, the ad unit id; an empty array throws here before any
        // UI work is queued.
        AdUnitId = args[0];
        ((Activity) mBac.getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    loadNextAd();
                    // Only NOT_STARTED is raised to STARTED, so a state already set, such as
                    // FAILED from an earlier attempt, is kept.
                    if (initializationState == InitializationState.NOT_STARTED) {
                        initializationState = InitializationState.STARTED;
                    }
                    AdsATALog.i("#PROVIDER =ADMOB=(Banner) INSTANTIATED");
                } catch (Exception e) {
                    e.printStackTrace();
                    mBac.manager.initializeProviderCrash("Google Admob", (Activity) context);
                    // The FAILED guard makes one failing provider ask the manager for the next
                    // provider only once.
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        mBac.manager.nextProviderToShowAd();
                    }
                }
            }
        });
    }

    @Override
    public void loadNextAd() {
        // The previous AdView is destroyed first, so this instance never holds more than one live
        // view.
        destroy();
        adView = new AdView(mBac.getContext());
        adView.setAdUnitId(AdUnitId);
        adView.setAdSize(getAdSize());
        adView.setAdListener(this);
        AdToAppContext adToAppContext = AdToApp.getAdToAppContextForBanner(mBac.manager.getBannerAdsManager(), (Activity) mBac.getContext());
        String bd = adToAppContext.getTargetingParam("birthday");
        String gender = adToAppContext.getTargetingParam("gender");
        String lat = adToAppContext.getTargetingParam("latitude");
        String lon = adToAppContext.getTargetingParam("longitude");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Each targeting value is applied only when usable. A birthday that does not become a
        // Date, a gender other than female or male, or a location TargetingParam cannot build is
        // left off the request.
        Date bdDate = TargetingParam.birthdayToDate(bd);
        if (bdDate != null) {
            adRequestBuilder.setBirthday(bdDate);
        }
        if (gender != null && gender.equals("female")) {
            adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
        } else if (gender != null && gender.equals("male")) {
            adRequestBuilder.setGender(AdRequest.GENDER_MALE);
        }
        Location location = TargetingParam.getLocation(lat, lon);
        if (location != null) {
            adRequestBuilder.setLocation(location);
        }

        AdRequest adRequest = adRequestBuilder.build();

        adView.loadAd(adRequest);
    }

    // Picks the largest standard size that the container (in dp) does not rule out
    private AdSize getAdSize() {
        // Layout sizes are in pixels and are divided by density to get dp; MATCH_PARENT and
        // WRAP_CONTENT are negative, so they count as no limit. Example: 960 by 150 px at density
        // 3 is 320 by 50 dp. Since 50 is under 600, 250 and 100, and 320 is under 728 and 468,
        // BANNER is returned. If neither dimension is positive, SMART_BANNER is used.
        int adWidth = mBac.getLayoutParams().width;
        int adHeight = mBac.getLayoutParams().height;
        float density = mBac.getContext().getResources().getDisplayMetrics().density;
        if (adWidth > 0) {
            adWidth = (int) (adWidth / density);
        }
        if (adHeight > 0) {
            adHeight = (int) (adHeight / density);
        }
        if (adWidth > 0 || adHeight > 0) {

            if ((adWidth < 160 && adWidth > 0) || (adHeight < 600 && adHeight > 0)) {
                if ((adWidth < 300 && adWidth > 0) ||
                        (adHeight < 250 && adHeight > 0)) {
                    if ((adWidth < 320 && adWidth > 0) || (adHeight < 100 && adHeight > 0)) {
                        if ((adWidth < 728 && adWidth > 0) || (adHeight < 90 && adHeight > 0)) {
                            if ((adWidth < 468 && adWidth > 0) || (adHeight < 60 && adHeight > 0)) {
                                return AdSize.BANNER;
                            } else {
                                return AdSize.FULL_BANNER;
                            }
                        } else {
                            return AdSize.LEADERBOARD;
                        }
                    } else {
                        return AdSize.LARGE_BANNER;
                    }
                } else {
                    return AdSize.MEDIUM_RECTANGLE;
                }
            } else {
                return AdSize.WIDE_SKYSCRAPER;
            }
        } else {
            return AdSize.SMART_BANNER;
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (adView == null) return;
        switch (action) {
            case PAUSE:
                adView.pause();
                break;
            case RESUME:
                adView.resume();
                break;
            case DESTROY:
                destroy();
                break;
        }
    }

    private void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void setAutoRefresh(boolean refresh) {
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    public void onAdLoaded() {
        initializationState = InitializationState.LOADED;
        // If this provider is neither the active one nor the highest-ECPM one, the loaded ad is
        // not attached, though the state is still LOADED.
        if (!mBac.manager.isProviderActive("Google Admob") &&
                !mBac.manager.isProviderHighestECPM("Google Admob")) {
            return;
        }
        LinearLayout.LayoutParams params;
        // SMART_BANNER sizes itself, so it wraps content. Fixed sizes are in dp and are scaled by
        // density to pixels; for example, 320 by 50 dp at density 2 gives 640 by 100 px.
        if (adView.getAdSize().equals(AdSize.SMART_BANNER)) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            float density = mBac.getContext().getResources().getDisplayMetrics().density;
            params = new LinearLayout.LayoutParams((int) (adView.getAdSize().getWidth() * density), (int) (adView.getAdSize().getHeight() * density));
        }
        mBac.addView(adView, params);
        mBac.manager.providerLoadedSuccess("Google Admob");
        AdsATALog.i("#PROVIDER =ADMOB=(Banner) AD AVAILABLE");
        mBac.notifyBannerLoad();
    }

    public void onAdFailedToLoad(int errorCode) {
        initializationState = InitializationState.FAILED;
        // For a provider that is not active, a failure only updates the state and neither clears
        // the container nor advances the queue.
        if (!mBac.manager.isProviderActive("Google Admob")) {
            return;
        }
        AdToAppBanner.isBannerAvailable = false;
        AdsATALog.i("#PROVIDER =ADMOB=(Banner) Error:" + errorCode);
        AdsATALog.i("#PROVIDER =ADMOB=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
        mBac.removeAllViews();
        mBac.manager.nextProviderToShowAd();
    }

    public void onAdOpened() {
    }

    /**
     * Leaving the app after a tap is what this adapter reports as a banner click.
     */
    public void onAdLeftApplication() {
        mBac.notifyBannerClicked();
    }

    public void onAdClosed() {
    }
}
