/*
 * Wraps the Supersonic mediation SDK's interstitial API as one provider for the manager. The
 * constructor fetches the SDK instance once. initializeProviderSDK then applies targeting,
 * registers the inner listener, initialises and preloads on the UI thread, but only when the
 * activity has changed. The inner listener's callbacks set initializationState to LOADED or
 * FAILED, report to the manager and reload after each close, so isAvailable becomes true once an
 * ad is ready.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.lang.ref.WeakReference;

public class ProviderSupersonic implements InterstitialProvider {

	/**
	 * The SDK instance from SupersonicFactory; every call to the SDK goes through it.
	 */
	private Supersonic mMediationAgent;

	/**
	 * Set on every initializeProviderSDK call, together with mUserId, even when the activity check
	 * skips setup.
	 */
	private String mAppKey;
	private String mUserId;
	private int initializationState;
	/**
	 * Starts as "video" and changes only through setAdType; every manager notification reports it.
	 */
	private String mAdType = "video";

	private InterstitialAdsManager interstitialAdsManager;

	/**
	 * Remembers the activity of the last setup without keeping it alive. Because it starts out
	 * empty, the first initializeProviderSDK call always runs setup.
	 */
	private WeakReference<Activity> mActivity;

	/**
	 * Constructor of the supersonic interstitial provider
	 *
	 * @param interstitialAdsManager the interstitial ads manager calling this
	 */
	protected ProviderSupersonic(InterstitialAdsManager interstitialAdsManager) {
		this.initializationState = InitializationState.NOT_STARTED;
		this.interstitialAdsManager = interstitialAdsManager;

		mMediationAgent = SupersonicFactory.getInstance();
		mActivity = new WeakReference<Activity>(null);
	}

	@Override
	public void showAd() {
		// Calls the SDK directly; readiness is checked separately through isAvailable.
		mMediationAgent.showInterstitial();
	}

	@Override
	public boolean isAvailable() {
		// True only when the SDK has an interstitial ready and onInterstitialReady has set LOADED.
		return mMediationAgent.isInterstitialReady()
				&& initializationState == InitializationState.LOADED;
	}

	@Override
	public void initializeProviderSDK(final Activity activity, String... params) {

		// params[0] is the app key, read before the work is posted; the user ID comes from the
		// shared context's getAdId.
		mAppKey = params[0];
		mUserId = interstitialAdsManager.getAdToAppContext().getAdId();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Activity cActivity = mActivity.get();
					// Setup runs when no activity is remembered, when it has been collected, or
					// when a different activity is passed. A repeat call with the same activity
					// does nothing here.
					if (cActivity == null || !cActivity.equals(activity)) {
						mActivity = new WeakReference<Activity>(activity);

						// Check targeting params to use them with SupersonicSDK
						AdToAppContext adToAppContext = interstitialAdsManager.getAdToAppContext();
						String age = adToAppContext.getTargetingParam("age");
						String gender = adToAppContext.getTargetingParam("gender");

						// Integer.parseInt throws on a non-numeric age, which goes to the catch
						// and fails this provider.
						if (age != null) {
							mMediationAgent.setAge(Integer.parseInt(age));
						}
						// Gender must equal "male" or "female" exactly; any other value sets
						// nothing.
						if (gender != null && gender.equals("male")) {
							mMediationAgent.setGender("male");
						} else if (gender != null && gender.equals("female")) {
							mMediationAgent.setGender("female");
						}

						// Set SDK interstitial listener
						mMediationAgent.setInterstitialListener(mInterstitialListener);

						// Prepare the provider
						mMediationAgent.initInterstitial(activity, mAppKey, mUserId);

						// Preload an interstitial so it is ready when it is about to show
						mMediationAgent.loadInterstitial();

						AdsATALog.i(String.format("#PROVIDER =SUPERSONIC=(%s) INSTANTIATED ",
								interstitialAdsManager.getAdType()));

						// Only NOT_STARTED moves to STARTED, so setting up again for a new
						// activity keeps LOADED or FAILED.
						if (initializationState == InitializationState.NOT_STARTED) {
							initializationState = InitializationState.STARTED;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					interstitialAdsManager.initializeProviderCrash("Supersonic", activity);
					// The FAILED guard limits the hand-over to the next provider to one call.
					if (initializationState != InitializationState.FAILED) {
						initializationState = InitializationState.FAILED;
						interstitialAdsManager.startInitializationNextProvider();
					}
				}
			}
		});

	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
		// RESUME and PAUSE forward the activity passed here, not the remembered one; other actions
		// are ignored.
		switch (providerUpdateAction) {
			case RESUME:
				mMediationAgent.onResume(activity);
				break;
			case PAUSE:
				mMediationAgent.onPause(activity);
				break;
			default:
				break;
		}
	}

	// ---------------- Public inspectors ----------------

	@Override
	public int getInitializationState() {
		return initializationState;
	}

	@Override
	public String getAdType() {
		return mAdType;
	}

	@Override
	public void setAdType(String type) {
		mAdType = type;
	}

	// ---------------- Inner listeners ----------------

	private com.supersonic.mediationsdk.sdk.InterstitialListener mInterstitialListener = new com.supersonic.mediationsdk.sdk.InterstitialListener() {

		@Override
		public void onInterstitialInitFailed(SupersonicError ssrError) {

		}

		@Override
		public void onInterstitialReady() {
			// Sets LOADED even after an earlier FAILED, so a later successful load makes this
			// provider available again.
			initializationState = InitializationState.LOADED;
			interstitialAdsManager.providerLoadedSuccess("Supersonic", mAdType);
			AdsATALog.i(String.format("#PROVIDER =SUPERSONIC=(%s) AD AVAILABLE ",
					interstitialAdsManager.getAdType()));
			if (interstitialAdsManager.isFirstAdLoad()) {
				interstitialAdsManager.notifyFirstInterstitialLoad("Supersonic");
			}
		}

		@Override
		public void onInterstitialLoadFailed(SupersonicError ssrError) {
			// Only the first failure while the state is not FAILED moves on to the next provider;
			// the error message is logged either way.
			if (initializationState != InitializationState.FAILED) {
				initializationState = InitializationState.FAILED;
				interstitialAdsManager.startInitializationNextProvider();
			}
			AdsATALog.i(String.format("#PROVIDER =SUPERSONIC=(%s) AD UNAVAILABLE. Error code: %s",
					interstitialAdsManager.getAdType(), ssrError.getErrorMessage()));
		}

		@Override
		public void onInterstitialInitSuccess() {

		}

		@Override
		public void onInterstitialOpen() {

		}

		@Override
		public void onInterstitialClose() {
			// Starts preloading the next interstitial before telling the manager that the ad
			// closed.
			mMediationAgent.loadInterstitial();
			interstitialAdsManager.notifyInterstitialClosed(mAdType, "Supersonic");
		}

		@Override
		public void onInterstitialShowSuccess() {
			interstitialAdsManager.notifyInterstitialStarted(mAdType, "Supersonic");
		}

		@Override
		public void onInterstitialShowFailed(SupersonicError ssrError) {
			// Show failures bypass the manager and go straight to the app's interstitial listener
			// held in the shared context.
			AdToAppContext adToAppContext = interstitialAdsManager.getAdToAppContext();
			adToAppContext.getInterstitialListener().onInterstitialFailedToShow(mAdType);
		}

		@Override
		public void onInterstitialClick() {
			interstitialAdsManager.notifyInterstitialClicked(mAdType, "Supersonic");
		}
	};

	// ---------------- Support methods ----------------

	/**
	 * Checks whether the Supersonic SDK is present in the project
	 */
	static boolean isProviderInstalled() {
		try {
			// Checks for the SDK by loading its factory class by name, and returns false when that
			// class is absent.
			Class.forName("com.supersonic.mediationsdk.sdk.SupersonicFactory");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
