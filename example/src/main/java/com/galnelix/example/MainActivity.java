/*
 * Builds a one-column screen of three buttons, a banner container and a text log, and sends every
 * SDK callback through report(). onCreate turns on logging, sets the interstitial listener and
 * calls initializeSDK before it builds any view, so the banner and the buttons are created only
 * after start-up has been requested. Each button wraps a single AdToApp call in a Runnable, and
 * the activity's own lifecycle calls are forwarded to AdToApp.
 */
package com.galnelix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.adbanner.BannerListener;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InterstitialListener;
import com.galnelix.nativeads.AdToAppNative;
import com.galnelix.nativeads.NativeAd;

/**
 * Starts the SDK, holds a banner, and shows an interstitial, a rewarded and a native ad from its
 * buttons; everything the SDK reports is written to the screen and to standard output.
 */
public class MainActivity extends Activity implements InterstitialListener, BannerListener, AdToAppNative.AdLoadListener {

    public static final String SDK_KEY = "example:secret";

    private TextView report;
    private BannerAdContainer banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging and the interstitial listener are both set before initializeSDK, so they are
        // already in place when start-up begins.
        AdToApp.setLogging(true);
        AdToApp.setInterstitialListener(this);
        // The format masks are joined with bitwise OR so that one call asks for four formats.
        AdToApp.initializeSDK(this, SDK_KEY, AdToApp.MASK_INTERSTITIAL | AdToApp.MASK_REWARDED
                | AdToApp.MASK_NATIVE | AdToApp.MASK_BANNER);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("Interstitial", () -> AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL)));
        layout.addView(button("Rewarded", () -> AdToApp.showInterstitialAd(AdToApp.REWARDED)));
        // This activity fills both arguments, once as the Activity and once as the AdLoadListener
        // whose callbacks are implemented below.
        layout.addView(button("Native", () -> AdToApp.loadNativeAd(this, this)));
        // The banner's listener is set right after construction, before the banner is added to the
        // layout.
        banner = new BannerAdContainer(this);
        banner.setBannerListener(this);
        layout.addView(banner);
        report = new TextView(this);
        layout.addView(report);
        setContentView(layout);
    }

    /**
     * Wraps the action in a click listener, so a press runs exactly the AdToApp call passed in and
     * the clicked view is ignored.
     */
    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(view -> action.run());
        return button;
    }

    /**
     * Writes each line twice: to standard output, where ExampleAppTest's console output shows it,
     * and with a newline onto the on-screen log.
     */
    private void report(String line) {
        System.out.println("example: " + line);
        report.append(line + "\n");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super.onResume; Utilities.checkActivityLifeCycleSync logs a warning
        // naming AdToApp.onResume when this forwarding is missing.
        AdToApp.onResume(this);
    }

    @Override
    protected void onPause() {
        // Pause is forwarded before super.onPause, the reverse of onResume, where the SDK is told
        // after super.
        AdToApp.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The banner is torn down first, then the SDK, then the activity itself.
        banner.destroy();
        AdToApp.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onFirstInterstitialLoad(String adType, String provider) {
        report("first " + adType + " ad loaded from " + provider);
    }

    @Override
    public void onInterstitialStarted(String adType, String provider) {
        report(adType + " ad started: " + provider);
    }

    @Override
    public void onInterstitialClicked(String adType, String provider) {
        report(adType + " ad clicked: " + provider);
    }

    @Override
    public void onInterstitialClosed(String adType, String provider) {
        report(adType + " ad closed: " + provider);
    }

    @Override
    public boolean onInterstitialFailedToShow(String adType) {
        report("no " + adType + " ad to show");
        // Always answers false after logging, as the test recorder in SdkTestSupport does too.
        return false;
    }

    @Override
    public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
        // The amount arrives as a string and is printed before the currency name, so a reward of 7
        // in a currency named stars reads "...: 7 stars".
        report("reward from " + provider + ": " + currencyValue + " " + currencyName);
    }

    @Override
    public void onBannerLoad() {
        report("banner loaded");
    }

    @Override
    public void onBannerFailedToLoad() {
        report("banner failed to load");
    }

    @Override
    public void onBannerClicked() {
        report("banner clicked");
    }

    @Override
    public void onLoadAd(NativeAd nativeAd, int provider) {
        // Here provider is an int id, unlike the String provider names of the interstitial
        // callbacks, so the line shows a number; the impression is tracked right after the ad is
        // logged.
        report("native ad from " + provider + ": " + nativeAd.getTitle());
        nativeAd.trackImpression();
    }

    @Override
    public AdToAppNative.Action onFailLoadAd(String error, int provider) {
        report("native ad failed at " + provider + ": " + error);
        // Every failure gets the same answer, TRY_NEXT_PROVIDER; onFailLoadAdAllProviders below
        // reports the case where none succeeded.
        return AdToAppNative.Action.TRY_NEXT_PROVIDER;
    }

    @Override
    public void onFailLoadAdAllProviders() {
        report("no native ad from any network");
    }

    @Override
    public boolean onShouldSkipRTBProviders() {
        // Always false, so the SDK is never asked to skip RTB providers.
        return false;
    }
}
