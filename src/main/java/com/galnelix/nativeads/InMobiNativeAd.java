package com.galnelix.nativeads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a native ad that is loaded using InMobi SDK
 */
public final class InMobiNativeAd extends NativeAd {

    /**
     * Parsed once in the constructor. Every getter reads from it, and a missing key makes that
     * getter return its null or 0 fallback.
     */
    private JSONObject contentJSON;
    private InMobiNative providerAd;
    /**
     * The view last passed to attachToView. It is null while detached, so detachFromView unbinds
     * at most once per attach.
     */
    private View view;

    /**
     * Creates a native ad from InMobi data
     * @param activity
     * @param ad
     */
    protected InMobiNativeAd(Activity activity, InMobiNative ad) {

        super(activity);

        this.providerAd = ad;
        try {
            // The ad content is cast to String, so getAdContent must yield JSON text. A
            // JSONException is printed and leaves contentJSON empty, so every getter gives its
            // fallback.
            this.contentJSON = new JSONObject((String)ad.getAdContent());
        } catch (JSONException e) {
            e.printStackTrace();
            this.contentJSON = new JSONObject();
        }
    }

    /**
     * Gets title
     * @return The title text or null if unavailable
     */
    @Override
    public String getTitle() {

        try {
            return contentJSON.getString("title");
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gets description
     * @return The description text or null if unavailable
     */
    @Override
    public String getDescriptionText() {

        try {
            return contentJSON.getString("description");
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gets a URL that points to icon which can be used for display
     * @return A String URL or null if the resource has no URL
     */
    @Override
    public String getIconUrl() {

        try {
            // Icon fields live in a nested "icon" object. A missing object or missing key gives
            // the fallback value.
            return contentJSON.getJSONObject("icon").getString("url");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gets the intrinsic width of the icon
     * @return The width of the icon resource, or 0 if it's unavailable
     */
    @Override
    public float getIconWidth() {

        try {
            return (float)contentJSON.getJSONObject("icon").getDouble("width");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Gets the intrinsic height of the icon
     * @return The height of the icon resource, or 0 if it's unavailable
     */
    @Override
    public float getIconHeight() {

        try {
            return (float)contentJSON.getJSONObject("icon").getDouble("height");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Gets a URL that points to the image which can be used for display
     * @return A string URL or null if the resource has no URL
     */
    @Override
    public String getImageUrl() {

        try {
            // Image fields come from the nested "screenshots" object, which is read as one object
            // holding url, width and height.
            return contentJSON.getJSONObject("screenshots").getString("url");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gets the intrinsic width of the image
     * @return The width of the image resource, or 0 if it's unavailable
     */
    @Override
    public float getImageWidth() {

        try {
            return (float)contentJSON.getJSONObject("screenshots").getDouble("width");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Gets the intrinsic height of the image
     * @return The height of the image resource, or 0 if it's unavailable
     */
    @Override
    public float getImageHeight() {

        try {
            return (float)contentJSON.getJSONObject("screenshots").getDouble("height");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Gets the call to action text
     * @return The call to action text or null if unavailable
     */
    @Override
    public String getCtaText() {

        try {
            return contentJSON.getString("cta");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gets click URL
     * @return Click URL string or null if it's unavailable
     */
    @Override
    public String getClickUrl() {

        try {
            // The click target is the "landingURL" field, which openInExternalBrowser opens.
            return contentJSON.getString("landingURL");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gets the impression track URL
     * @return Impression track URL string or null if it's unavailable
     */
    @Override
    public String getImpressionTrackingUrl() {

        // With no impression URL the base request path is never used; trackImpression is
        // overridden to do nothing anyway.
        return null;
    }

    /**
     * Gets the star raiting from provider
     * @return A float from 0 to 5 or 0 if star rating is unavailable.
     */
    @Override
    public float getStarRaiting() {

        try {
            return (float)contentJSON.getDouble("rating");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Does nothing for InMobi ads
     */
    @Override
    public void trackImpression() {

    }

    /**
     * Display and handle click. When adding NativeAd to UI you should call this method when ad clicked
     * @param context
     */
    @Override
    public void displayAndHandleClick(Context context) {

        // The browser is opened before the click is reported. Without a landingURL only a log line
        // is written, but the click is still reported.
        openInExternalBrowser(context);
        providerAd.reportAdClick(null);
    }

    /**
     * Attach ad to View. You should call this when adding NativeAd to UI
     * @param view
     */
    @Override
    public void attachToView(View view) {

        // Kept so detachFromView knows which view to unbind.
        this.view = view;
        InMobiNative.bind(this.view, this.providerAd);
    }

    /**
     * Detach ad from View. You should call this when removing NativeAd from UI
     */
    @Override
    public void detachFromView() {

        if (this.view != null) {
            InMobiNative.unbind(this.view);
            this.view = null;
        }
    }
}
