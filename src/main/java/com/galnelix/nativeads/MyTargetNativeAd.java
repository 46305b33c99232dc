package com.galnelix.nativeads;

import android.app.Activity;
import android.view.View;

import ru.mail.android.mytarget.nativeads.NativePromoAd;
import ru.mail.android.mytarget.nativeads.banners.NativePromoBanner;

/**
 * This class represents a native ad that is loaded using MyTarget SDK
 */
public final class MyTargetNativeAd extends NativeAd {
    /**
     * Every getter reads this ad's banner and casts it to NativePromoBanner. Values are passed
     * through with no fallback of their own.
     */
    private NativePromoAd providerAd;
    private View view;

    /**
     * Creates a native ad from MyTarget data
     * @param activity
     * @param ad
     */
    protected MyTargetNativeAd(Activity activity, NativePromoAd ad) {

        super(activity);

        this.providerAd = ad;
    }

    /**
     * Gets title
     * @return The title text or null if unavailable
     */
    @Override
    public String getTitle() {

        return ((NativePromoBanner)providerAd.getBanner()).getTitle();
    }

    /**
     * Gets description
     * @return The description text or null if unavailable
     */
    @Override
    public String getDescriptionText() {

        return ((NativePromoBanner) providerAd.getBanner()).getDescription();
    }

    /**
     * Gets a URL that points to icon which can be used for display
     * @return A String URL or null if the resource has no URL
     */
    @Override
    public String getIconUrl() {

        return ((NativePromoBanner) providerAd.getBanner()).getIcon().getUrl();
    }

    /**
     * Gets the intrinsic width of the icon
     * @return The width of the icon resource, or 0 if it's unavailable
     */
    @Override
    public float getIconWidth() {

        // Icon and image sizes are the banner's reported values, widened to float.
        return ((NativePromoBanner) providerAd.getBanner()).getIcon().getWidth();
    }

    /**
     * Gets the intrinsic height of the icon
     * @return The height of the icon resource, or 0 if it's unavailable
     */
    @Override
    public float getIconHeight() {

        return ((NativePromoBanner) providerAd.getBanner()).getIcon().getHeight();
    }

    /**
     * Gets a URL that points to the image which can be used for display
     * @return A string URL or null if the resource has no URL
     */
    @Override
    public String getImageUrl() {

        return ((NativePromoBanner)providerAd.getBanner()).getImage().getUrl();
    }

    /**
     * Gets the intrinsic width of the image
     * @return The width of the image resource, or 0 if it's unavailable
     */
    @Override
    public float getImageWidth() {

        return ((NativePromoBanner)providerAd.getBanner()).getImage().getWidth();
    }

    /**
     * Gets the intrinsic height of the image
     * @return The height of the image resource, or 0 if it's unavailable
     */
    @Override
    public float getImageHeight() {

        return ((NativePromoBanner)providerAd.getBanner()).getImage().getHeight();
    }

    /**
     * Gets the call to action text
     * @return The call to action text or null if unavailable
     */
    @Override
    public String getCtaText() {

        return ((NativePromoBanner) providerAd.getBanner()).getCtaText();
    }

    /**
     * Gets click URL
     * @return Click URL string or null if it's unavailable
     */
    @Override
    public String getClickUrl() {

        // With no click URL, the inherited displayAndHandleClick only logs that the ad can't be
        // displayed.
        return null;
    }

    /**
     * Gets the impression track URL
     * @return Impression track URL string or null if it's unavailable
     */
    @Override
    public String getImpressionTrackingUrl() {

        // With no impression URL, the inherited trackImpression sends no request.
        return null;
    }

    /**
     * Gets the star raiting from provider
     * @return A float from 0 to 5 or 0 if star rating is unavailable.
     */
    @Override
    public float getStarRaiting() {

        return ((NativePromoBanner) providerAd.getBanner()).getRating();
    }

    /**
     * Attach ad to View. You should call this when adding NativeAd to UI
     * @param view
     */
    @Override
    public void attachToView(View view) {

        this.view = view;
        // The view is stored so detachFromView calls unregisterView only while a view is attached.
        this.providerAd.registerView(this.view);
    }

    /**
     * Detach ad from View. You should call this when removing NativeAd from UI
     */
    @Override
    public void detachFromView() {

        if (this.view != null) {
            this.providerAd.unregisterView();
            // Cleared so a second detach does nothing.
            this.view = null;
        }
    }
}
