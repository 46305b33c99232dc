package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.AdToAppSdkPlugin;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.init.AdToApp;
import com.galnelix.logger.AdsATALog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 *
 * The main class which initialization banner
 *
 */
public final class BannerAdContainer extends LinearLayout {
    /** Used for show and load banner ad with your manager */
    AdToAppBanner manager;
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture future;
    private volatile boolean isPause = false;

    /**
     * Enable the option to automatic loading banner ads. Default isn't set
     */
    private volatile boolean isAutoRefreshAd = false;

    /** Interval refresh ad if isEnableAutoRefreshAd is true */
    private int refreshInterval = 0;

    // Used for the listener notify methods
    private BannerListener bannerListener;

    /**
     * Create a banner view
     * 
     * @param context Context parent type. Must be an Activity
     */
    public BannerAdContainer(Context context) {
        super(context);
        // The manager must exist before createBanner, which uses it.
        this.manager = new AdToAppBanner(this);
        createBanner(context);
    }

    public BannerAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = new AdToAppBanner(this);
        createBanner(context);
    }

    private void createBanner(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        AdToAppContext adToAppContext = AdToApp.getAdToAppContextForBanner(manager.getBannerAdsManager() ,activity);
        // Centering is skipped for the B4A plugin.
        if (!adToAppContext.getSdkPlugin().equals(AdToAppSdkPlugin.B4A)) {
            setGravity(Gravity.CENTER);
        }
        String myApiKey = adToAppContext.getSdkKey();
        // Without an SDK key nothing initializes, so initializeSDK has to run before the layout is
        // inflated.
        if (myApiKey == null) {
            Log.e("BannerAdContainer", "Failed to load banner! Sdk key was not set! Call initializeSDK before setContentView");
            return;
        }

        manager.initializeBanner(activity, myApiKey);
    }

    /**
     * Set the banner listener to which events should be sent to
     * 
     * @param listener The listener implementation
     */
    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    public void addView(final View child, final android.view.ViewGroup.LayoutParams params) {

        // Sync add child for correct work into all thread
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (child == null) {
                    AdsATALog.i("#WARNING: BannerAdContainer.addView() Banner view empty!");
                } else {
                    // Check if still contains the child view before add
                    if (!containView(child.getTag())) {
                        BannerAdContainer.super.removeAllViews();
                        child.setTag(child.hashCode());
                        BannerAdContainer.super.addView(child, params);
                    }
                    BannerAdContainer.super.invalidate();
                }
            }
        });
    }

    /**
     * Method checks if tag exist in present view
     * @param tag
     * @return boolean
     */
    private boolean containView(Object tag) {
        if (tag == null) {
            return false;
        }

        int chCnt = getChildCount();
        for (int inx = 0; inx < chCnt; inx++) {
            View ch = getChildAt(inx);
            Object chTag = ch.getTag();
            if (chTag != null) {
                if (chTag.equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This public method sync for removeAllViews()
     */
    public void removeAllViews() {
        // This is also posted, so it runs in post order with addView.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                BannerAdContainer.super.removeAllViews();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // detachBanner raised isPause, so a re-attached banner refreshes again.
        isPause = false;

        // If enable automatic loading banner ad the true
        if (isAutoRefreshAd) {
            refreshAd();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    protected void onDetachedFromWindow() {
        // The worker is shut down here. refreshAd creates a new one when it is needed again.
        detachBanner();
        super.onDetachedFromWindow();
    }

    /**
     * Load next ad from AdProvider sequence
     */
    public void loadNextAd() {
        // Posting makes manager.loadNextAd run on the UI thread even when the refresh worker calls
        // it.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                manager.loadNextAd();
            }
        });
    }

    private boolean isEnableAutoRefreshAd() {
        return isAutoRefreshAd;
    }

    private void setEnableAutoRefreshAd(boolean enable) {
        isAutoRefreshAd = enable;

        // Provider-side auto refresh is the opposite of container refresh, so only one of them
        // drives reloads.
        manager.setAutoRefreshProvidersSDK(!enable);

        if (enable) {
            refreshAd();
        }
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * 0 disables refresh, and other values are clamped to 25..120. For example 10 becomes 25, 300
     * becomes 120, and -5 becomes 25, which turns refresh on.
     */
    public void setRefreshInterval(int interval) {
        if (interval == 0) {
            refreshInterval = interval;
        } else if (interval >= 25 && interval <= 120) {
            refreshInterval = interval;
        } else {
            refreshInterval = interval < 25 ? 25 : 120;
            AdsATALog.i(String.format("#WARNING: Please set refreshInterval between 25 and 120 sec. Current value is set to %d sec.", refreshInterval));
        }

        setEnableAutoRefreshAd(refreshInterval > 0);
    }

    /**
     * Refresh AD container content every refreshInterval sec.
     */
    private synchronized void refreshAd() {

        // At most one refresh is pending. cancel(false) lets a task that is already running
        // finish.
        if (future != null) {
            future.cancel(false);
        }

        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
        }

        // A one-shot task reschedules itself instead of running at a fixed rate, so an interval
        // change takes effect on the next tick.
        future = worker.schedule(new Runnable() {

            @Override
            public void run() {
                // Locked like refreshAd and detachBanner, so the check and the reschedule see one state.
                synchronized (BannerAdContainer.this) {
                    // update ad
                    if (isAutoRefreshAd && !isPause) {
                        loadNextAd();
                        AdsATALog.i(String.format("#BANNER AD CONTAINER =refreshInterval=(%d sec.) RELOAD %d", refreshInterval,
                            Thread.currentThread().getId()));
                        refreshAd();
                    } else if (future != null) {
                        future.cancel(false);
                    }
                }
            }
        }, refreshInterval, TimeUnit.SECONDS);
    }

    /**
     * Pauses the refresh and stops the refresh worker when the ad container is detached from the view
     */
    private synchronized void detachBanner() {
        try {
            // Setting isPause first stops a task that is already running from rescheduling itself.
            isPause = true;
            if (future != null) {
                future.cancel(true);
                future = null;
            }

            if (worker != null) {
                worker.shutdown();
                worker = null;
            }

            AdsATALog.i("#BANNER AD CONTAINER detached!");
        } catch (Exception e) {
            AdsATALog.i("#BANNER AD CONTAINER detached error:");
            e.printStackTrace();
        }
    }

    /**
     * Pauses all providers.
     * Note: It is very important to call this method correctly! In onPause method of the activity.
     */
    public void pause() {
        // Pausing only raises the flag. A pending timer still fires but does not reload.
        isPause = true;
        manager.updateProvidersSDK(ProviderUpdateAction.PAUSE, (Activity) getContext());
    }

    /**
     * Resumes all providers.
     * Note: It is very important to call this method correctly! In onResume method of the activity.
     */
    public void resume() {
        manager.updateProvidersSDK(ProviderUpdateAction.RESUME, (Activity) getContext());
        // The flag is cleared before refreshAd so the new timer will load.
        isPause = false;
        refreshAd();
    }

    /**
     * When you will call this method, it will destroy all the providers.
     */
    public void destroy() {
        manager.updateProvidersSDK(ProviderUpdateAction.DESTROY, (Activity) getContext());
    }

    protected void notifyBannerLoad() {
        Utilities.checkActivityLifeCycleSync();
        final Activity activity = (Activity) getContext();
        if (bannerListener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    bannerListener.onBannerLoad();
                }
            });
        }
    }

    protected void notifyBannerFailedToLoad() {
        Utilities.checkActivityLifeCycleSync();
        final Activity activity = (Activity) getContext();
        if (bannerListener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    bannerListener.onBannerFailedToLoad();
                }
            });
        }
    }

    protected void notifyBannerClicked() {
        final Activity activity = (Activity) getContext();
        if (bannerListener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    bannerListener.onBannerClicked();
                }
            });
        }
        // A click also triggers loading the next ad.
        loadNextAd();
    }


}
