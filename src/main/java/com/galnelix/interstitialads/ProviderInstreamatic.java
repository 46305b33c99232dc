/*
 * Adapts the Instreamatic Adman player as a video interstitial provider for
 * InterstitialAdsManager. initializeProviderSDK parses the site and player IDs. On the UI thread
 * it then creates a DefaultAdmanView bound to the activity, registers this object as listener and
 * calls prepare; with the same activity it only prepares again when no ad is available. Every
 * result arrives through stateChange, which records the latest AdmanState and maps ready, error,
 * start and completion states to manager notifications and initializationState. showAd and
 * isAvailable both depend on that recorded state being READY_FOR_PLAYBACK.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.instreamatic.adman.AdmanId;
import com.instreamatic.adman.IAdman;
import com.instreamatic.adman.view.DefaultAdmanView;

import java.lang.ref.WeakReference;

// Provider Instreamatic (Video Interstitial)
public class ProviderInstreamatic implements InterstitialProvider, IAdman.AdmanListener
{
    private InterstitialAdsManager interstitialAdsManager;
    private String mAdType = "video";
    private int initializationState = InitializationState.NOT_STARTED;
    private IAdman mAdman;
    /**
     * Last state delivered by stateChange, null until the first callback.
     */
    private IAdman.AdmanState mAdmanState;
    /**
     * Kept as a string and parsed as an int each time a new view is built.
     */
    private String mPlayerId;
    private String mAppId;
    private WeakReference<Activity> mActivity =  new WeakReference<Activity>(null);

    /**
     * Reports whether the Instreamatic SDK class can be loaded, so this provider can be skipped
     * when the library is absent.
     */
    static boolean isProviderInstalled()
    {
        try {
            Class.forName("com.instreamatic.adman.AdmanId");
        }
        catch (ClassNotFoundException e){
            return false;
        }

        return true;
    }

    // Créer une instance
    protected ProviderInstreamatic(InterstitialAdsManager interstitialAdsManager)
    {
        super();
        this.interstitialAdsManager = interstitialAdsManager;
    }


    /**
     * InterstitialProvider
     */

    @Override
    public void showAd() {
        // While the recorded state is anything other than READY_FOR_PLAYBACK, e.g. after
        // PLAYBACK_STARTED, this does nothing.
        if(mAdman != null && mAdmanState == IAdman.AdmanState.READY_FOR_PLAYBACK)
            mAdman.play();
    }

    @Override
    public boolean isAvailable() {
        // LOADED is not cleared after playback, so the recorded-state check is what turns
        // availability off once another state arrives.
        return (
                initializationState == InitializationState.LOADED &&
                        mAdman != null &&
                        mAdman.canPlay() &&
                        mAdmanState == IAdman.AdmanState.READY_FOR_PLAYBACK
        );
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... keys) {
        // keys needs two entries, site ID then player ID; a shorter array throws before the
        // UI-thread block and outside its catch.
        this.mAppId = keys[0];
        this.mPlayerId = keys[1];

        // The view is built on the activity's UI thread; the work is queued, or run at once if the
        // caller is already on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Activity cActivity = mActivity.get();
                    if(cActivity == null || !cActivity.equals(activity) || mAdman == null)
                    {
                        mActivity = new WeakReference<>(activity);
                        // Each new activity gets its own ad view, bound to it, and prepares it.
                        int nAppId = Integer.parseInt(mAppId);
                        // Non-numeric IDs make Integer.parseInt throw; the catch then reports a
                        // crash and starts the next provider.
                        int nPlayerId = Integer.parseInt(mPlayerId);
                        mAdman = new DefaultAdmanView(activity, AdmanId.siteAndPlayerId(nAppId, nPlayerId));
                        mAdman.setListener(ProviderInstreamatic.this);
                        // prepare only starts the request; its outcome arrives later through
                        // stateChange.
                        mAdman.prepare();
                        AdsATALog.i("#PROVIDER =Instreamatic=(Interstitial) INSTANTIATED");

                        // Only the first build leaves NOT_STARTED; a rebuild keeps LOADED or
                        // FAILED until stateChange reports.
                        if(initializationState == InitializationState.NOT_STARTED)
                            initializationState = InitializationState.STARTED;
                    }
                    // With the same activity, a new ad is prepared when none is ready, as after a play.
                    else if (!isAvailable())
                        mAdman.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any setup exception is reported as a crash, and the next provider is started
                    // if this one was not already FAILED.
                    interstitialAdsManager.initializeProviderCrash("Instreamatic", activity);
                    if(initializationState != InitializationState.FAILED)
                    {
                        initializationState = InitializationState.FAILED;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    /**
     * Every lifecycle action is ignored, RESUME and DESTROY included.
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
    }

    @Override
    public String getAdType() {
        return mAdType;
    }

    @Override
    public void setAdType(String type) {
        mAdType = type;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }


    /**
     * AdmanListener
     */

    @Override
    public void stateChange(IAdman.AdmanState state) {
        // Recorded before the switch, so showAd and isAvailable see every state, including the
        // ones the switch ignores.
        mAdmanState = state;
        switch (state)
        {
            case READY_FOR_PLAYBACK:
                // Sets LOADED even after an earlier FAILED, so a late ready state makes the
                // provider available again.
                initializationState = InitializationState.LOADED;
                interstitialAdsManager.providerLoadedSuccess("Instreamatic", mAdType);
                AdsATALog.i("#PROVIDER =Instreamatic=(Interstitial) AD AVAILABLE");

                if(interstitialAdsManager.isFirstAdLoad())
                    interstitialAdsManager.notifyFirstInterstitialLoad("Instreamatic");
                break;

            // Both error states share one path, and only the first failure starts the next
            // provider.
            case ERROR:
            case MISSING_AD:
                if(initializationState != InitializationState.FAILED)
                {
                    initializationState = InitializationState.FAILED;
                    interstitialAdsManager.startInitializationNextProvider();
                }
                AdsATALog.i("#PROVIDER =Instreamatic=(Interstitial) AD UNAVAILABLE.");
                break;

            case PLAYBACK_STARTED:
                // Start and completion are reported with mAdType; completion counts as the
                // interstitial closing.
                interstitialAdsManager.notifyInterstitialStarted(mAdType, "Instreamatic");
                break;

            case PLAYBACK_COMPLETED:
                interstitialAdsManager.notifyInterstitialClosed(mAdType, "Instreamatic");
                break;
        }
    }

    @Override
    public void bannerTouched() {
        // A touch on the banner is reported as a click.
        interstitialAdsManager.notifyInterstitialClicked(mAdType, "Instreamatic");
    }

    @Override
    public void changeProgress(int position, int duration) {
    }
}
