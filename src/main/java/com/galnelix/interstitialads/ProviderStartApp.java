/*
 * Wraps the StartApp SDK as one interstitial provider that the manager can initialise, query,
 * show, pause and resume. initializeProviderSDK builds targeting preferences from the shared
 * context on the UI thread, starts the SDK and requests an ad with this object as the load
 * listener, and showAd passes this object as the display listener. The load callbacks drive
 * initializationState. A received ad of an acceptable type marks it LOADED and reports success to
 * the manager, while a failed load, a crash during setup or a type mismatch marks it FAILED and
 * hands over to the next provider. Mismatched ads are retried on a timer until one matches.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.SDKAdPreferences;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final public class ProviderStartApp implements InterstitialProvider, AdEventListener, AdDisplayListener {

	/**
	 * Created inside initializeProviderSDK and null until then; isAvailable, showAd,
	 * updateProviderSDK and the mismatch retry all check for null before using it.
	 */
	private StartAppAd mInterstitialAd;

	/**
	 * After a type mismatch, up to this many retries wait RETRY_INTERVAL_SEC each. The next
	 * mismatch waits DELAY_INTERVAL_SEC instead and resets attemptNum to 0, so the cycle repeats.
	 */
	private static final int MAX_ATTEMPT_COUNT = 10;
	private static final int RETRY_INTERVAL_SEC = 10;
	private static final int DELAY_INTERVAL_SEC = 60;
	/**
	 * Counts mismatch retries since the last long delay; a successful load does not reset it.
	 */
	private int attemptNum = 0;

	/**
	 * Default before any ad arrives. onReceiveAd overwrites it with "video" or "image" for each
	 * received ad, and it is the type passed to every manager notification.
	 */
	private String mAdType = "image";

	private InterstitialAdsManager interstitialAdsManager;

	private int initializationState;
	/**
	 * Kept so the mismatch retry can re-run initializeProviderSDK with the same IDs.
	 */
	private String mDeveloperID, mApplicationID;

	/**
	 * Constructor of the StartApp interstitial provider
	 *
	 * @param interstitialAdsManager the interstitial ads manager calling this
	 */
	protected ProviderStartApp(InterstitialAdsManager interstitialAdsManager) {
		this.interstitialAdsManager = interstitialAdsManager;
		this.initializationState = InitializationState.NOT_STARTED;
	}

	@Override
	public void initializeProviderSDK(final Activity activity, String... params) {

		// params must hold the application ID at index 0 and the developer ID at index 1. These
		// are read before the work is posted, so a shorter array throws to the caller rather than
		// reaching the catch below.
		mDeveloperID = params[1];
		mApplicationID = params[0];

		// The setup runs on the UI thread, so this method returns before the ad object exists.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any exception during setup, including a NumberFormatException from a malformed
				// latitude or longitude, lands in the catch below and fails this provider.
				try {
					// Check for targeting params to use them with StartApp
					AdToAppContext adToAppContext = interstitialAdsManager.getAdToAppContext();
					String age = adToAppContext.getTargetingParam("age");
					String keywords = adToAppContext.getTargetingParam("keywords");
					String gender = adToAppContext.getTargetingParam("gender");
					String lat = adToAppContext.getTargetingParam("latitude");
					String lon = adToAppContext.getTargetingParam("longitude");

					// Create ad preferences for targeting, this is added when calling loadAd
					AdPreferences adPreferences = new AdPreferences();

					// Each targeting value is applied only when present; an absent key leaves that
					// preference unset.
					if (lat != null) {
						adPreferences.setLatitude(Double.parseDouble(lat));
					}
					if (lon != null) {
						adPreferences.setLongitude(Double.parseDouble(lon));
					}
					if (age != null) {
						adPreferences.setAge(age);
					}
					if (keywords != null) {
						adPreferences.setKeywords(keywords);
					}
					// Gender is compared case-sensitively with "male" and "female", so any other
					// value, for example "Male", sets no gender.
					if (gender != null && gender.equals("male")) {
						adPreferences.setGender(SDKAdPreferences.Gender.MALE);
					} else if (gender != null && gender.equals("female")) {
						adPreferences.setGender(SDKAdPreferences.Gender.FEMALE);
					}

					// Initialize the Startapp SDK, with Developer and Application ID.
					StartAppSDK.init(activity, mDeveloperID, mApplicationID, false);

					// loadAd reports back through onReceiveAd or onFailedToReceiveAd on this
					// object.
					mInterstitialAd = new StartAppAd(activity);
					mInterstitialAd.loadAd(adPreferences, ProviderStartApp.this);

					AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) INSTANTIATED");

					// Only NOT_STARTED moves to STARTED, so a re-initialisation never downgrades
					// LOADED or clears FAILED.
					if (initializationState == InitializationState.NOT_STARTED) {
						initializationState = InitializationState.STARTED;
					}
				}
				catch (Exception e) {

					e.printStackTrace();
					interstitialAdsManager.initializeProviderCrash("StartApp", activity);
					// The FAILED guard means startInitializationNextProvider is called only once
					// while the state stays FAILED, even if a crash and a load failure both
					// happen.
					if (initializationState != InitializationState.FAILED) {
						initializationState = InitializationState.FAILED;
						interstitialAdsManager.startInitializationNextProvider();
					}
				}
			}
		});


	}

	@Override
	public boolean isAvailable() {
		// All three conditions must hold: a load has succeeded, the ad object exists, and the SDK
		// reports it ready.
		return initializationState == InitializationState.LOADED
				&& mInterstitialAd != null && mInterstitialAd.isReady();
	}

	@Override
	public void showAd() {
		if (mInterstitialAd == null) {
			return;
		}

		// Shows the loaded ad with this object as the display listener, then requests the next ad
		// at once. This reload passes no AdPreferences, unlike the request made in
		// initializeProviderSDK.
		mInterstitialAd.showAd(this);
		mInterstitialAd.loadAd(this);
	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
		if (mInterstitialAd == null) {
			return;
		}

		// Only PAUSE and RESUME are forwarded to the SDK; any other action is ignored.
		switch (providerUpdateAction) {
			case PAUSE:
				mInterstitialAd.onPause();
				break;
			case RESUME:
				mInterstitialAd.onResume();
				break;
			default:
				break;
		}
	}

	// ---------------- Public inspectors ----------------

	@Override
	public String getAdType() {
		return mAdType;
	}

	@Override
	public void setAdType(String type) {
		mAdType = type;
	}

	/**
	 * Get the state of initialization of the provider
	 *
	 * @return 0 if not initialized yet, 1 while initializing, 2 if initialization failed,
	 * 3 if an ad was loaded successfully
	 */
	@Override
	public int getInitializationState() {
		return initializationState;
	}

	// ---------------- AdEventListener and AdDisplayListener callback methods ----------------

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		// Guarded the same way as the crash path, so repeated load failures hand over to the next
		// provider only once.
		if (initializationState != InitializationState.FAILED) {
			initializationState = InitializationState.FAILED;
			interstitialAdsManager.startInitializationNextProvider();
		}

		AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD UNAVAILABLE.");
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Any ad type other than VIDEO counts as "image".
		mAdType = ad.getType() == Ad.AdType.VIDEO ? "video" : "image";
		String interstitialType = interstitialAdsManager.getAdType();

		// A manager type of "interstitial" accepts either kind; otherwise the received type must
		// match. Example: if the manager asks for "video" and StartApp returns an image ad, the
		// state goes to FAILED and a retry is scheduled.
		if (!interstitialType.equals("interstitial")
				&& !interstitialType.equals(mAdType)) {
			if (initializationState != InitializationState.FAILED) {
				initializationState = InitializationState.FAILED;
				interstitialAdsManager.startInitializationNextProvider();
			}
			AdsATALog.i(String.format("#PROVIDER =STARTAPP=(%sInterstitial) AD TYPE DOES NOT MATCH.", interstitialType));

			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (mInterstitialAd == null) {
						// Re-runs setup only if the ad object was never created. The IDs are
						// passed in the order initializeProviderSDK reads them, application ID
						// first.
						initializeProviderSDK(interstitialAdsManager.getAdToAppContext().getActivity(), mApplicationID, mDeveloperID);
					} else {
						mInterstitialAd.loadAd(ProviderStartApp.this);
					}
				}
			};

			// Each mismatch creates its own executor, shut down once the retry is scheduled, and
			// the retry runs on that executor's thread, not the UI thread.
			ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
			// Trace: when attemptNum is 0 to 9, each mismatch schedules a 10 s retry and the
			// counter rises to 10. At 10, the retry waits 60 s and the counter restarts at 0.
			if (attemptNum < MAX_ATTEMPT_COUNT) {
				attemptNum++;
				worker.schedule(r, RETRY_INTERVAL_SEC, TimeUnit.SECONDS);
			} else {
				attemptNum = 0;
				worker.schedule(r, DELAY_INTERVAL_SEC, TimeUnit.SECONDS);
			}
			worker.shutdown();

			return;
		}

		// A matching ad sets LOADED even if an earlier mismatch set FAILED, so a later retry can
		// make this provider available again.
		initializationState = InitializationState.LOADED;
		interstitialAdsManager.providerLoadedSuccess("StartApp", mAdType);
		AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD AVAILABLE");

		if (interstitialAdsManager.isFirstAdLoad()) {
			interstitialAdsManager.notifyFirstInterstitialLoad("StartApp");
		}
	}

	@Override
	public void adClicked(Ad ad) {
		interstitialAdsManager.notifyInterstitialClicked(mAdType, "StartApp");
	}

	@Override
	public void adDisplayed(Ad ad) {
		interstitialAdsManager.notifyInterstitialStarted(mAdType, "StartApp");
	}

	@Override
	public void adHidden(Ad ad) {
		interstitialAdsManager.notifyInterstitialClosed(mAdType, "StartApp");
	}

	@Override
	public void adNotDisplayed(Ad ad) {
		// This event is only logged; the manager is not notified.
		AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD NOT DISPLAYED REASON: " + ad.getNotDisplayedReason());
	}

	// ---------------- Support methods ----------------

	/**
	 * Checks whether the StartApp SDK is present in the project
	 */
	static boolean isProviderInstalled() {
		// Detects the SDK by loading one of its classes by name, and returns false when that class
		// is not on the classpath.
		try {
			Class.forName("com.startapp.android.publish.StartAppSDK");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
