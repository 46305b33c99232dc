/*
 * Adapts a MoPub NativeResponse to the NativeAd interface. Title, text, image and click fields
 * come straight from the response, while all sizes read 0 and the call-to-action text is empty.
 * attachToView and detachFromView bind the response to one view at a time. displayAndHandleClick
 * opens the click target and records an impression only while a view is attached.
 */
package com.galnelix.nativeads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.nativeads.NativeResponse;

@SuppressWarnings("ALL")
public final class MoPubNativeAd extends NativeAd {

    private NativeResponse providerAd;

    /**
     * The view currently bound to the response, or null when none is attached.
     */
    private View view;

    protected MoPubNativeAd(Activity activity, NativeResponse nativeAd) {
        super(activity);
        providerAd = nativeAd;
    }

    @Override
    public String getTitle() {
        return providerAd.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getText();
    }

    @Override
    public String getIconUrl() {
        return providerAd.getIconImageUrl();
    }

    @Override
    public float getIconWidth() {
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return providerAd.getMainImageUrl();
    }

    @Override
    public float getImageWidth() {
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public String getCtaText() {
        return "";
    }

    @Override
    public String getClickUrl() {
        return providerAd.getClickDestinationUrl();
    }

    @Override
    public String getImpressionTrackingUrl() {
        return providerAd.getClickTracker();
    }

    @Override
    public float getStarRaiting() {
        return providerAd.getStarRating().floatValue();
    }

    public void attachToView(View view) {
        // Remembered so that detachFromView clears the same view the response was prepared with.
        this.view = view;
        providerAd.prepare(view);
    }

    public void detachFromView() {
        // Detaching without a prior attach does nothing.
        if (view != null) {
            providerAd.clear(view);
            view = null;
        }
    }

    public void displayAndHandleClick(Context context) {
        // The external browser opens first; the impression is recorded only if a view is attached
        // at that point.
        openInExternalBrowser(context);
        if (view != null) {
            providerAd.recordImpression(view);
        }
    }
}
