package com.galnelix.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.galnelix.logger.AdsATALog;
import com.galnelix.requests.AsyncHttpRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * AdToApp Native Ad
 */
public abstract class NativeAd {

    /**
     * Handle for callback for ads with expired date
     */
    public interface OnAdExpiredListener {
        void onAdExpired(NativeAd ad);
    }

    protected Activity activity;
    /**
     * Creation time, taken in the constructor.
     */
    protected Date timeStamp;
    private Date expiredDate;
    /**
     * The pending expiry callback. It is cancelled and replaced whenever the expiry date changes.
     */
    private ScheduledFuture expiredFuture;
    private OnAdExpiredListener onAdExpiredListener;

    /**
     * Creates an instance of {@link NativeAd}.
     * @param activity
     */
    public NativeAd(Activity activity) {

        this.activity = activity;

        // Current date
        timeStamp = Calendar.getInstance().getTime();
    }

    /**
     * Gets title
     * @return The title text or null if unavailable
     */
    public abstract String getTitle();

    /**
     * Gets description
     * @return The description text or null if unavailable
     */
    public abstract String getDescriptionText();

    /**
     * Gets a URL that points to icon which can be used for display
     * @return A String URL or null if the resource has no URL
     */
    public abstract String getIconUrl();

    /**
     * Gets the intrinsic width of the icon
     * @return The width of the icon resource, or 0 if it's unavailable
     */
    public abstract float getIconWidth();

    /**
     * Gets the intrinsic height of the icon
     * @return The height of the icon resource, or 0 if it's unavailable
     */
    public abstract float getIconHeight();

    /**
     * Gets a URL that points to the image which can be used for display
     * @return A string URL or null if the resource has no URL
     */
    public abstract String getImageUrl();

    /**
     * Gets the intrinsic width of the image
     * @return The width of the image resource, or 0 if it's unavailable
     */
    public abstract float getImageWidth();

    /**
     * Gets the intrinsic height of the image
     * @return The height of the image resource, or 0 if it's unavailable
     */
    public abstract float getImageHeight();

    /**
     * Gets the call to action text
     * @return The call to action text or null if unavailable
     */
    public abstract String getCtaText();

    /**
     * Gets click URL
     * @return Click URL string or null if it's unavailable
     */
    public abstract String getClickUrl();

    public abstract String getImpressionTrackingUrl();

    /**
     * Gets the star raiting from provider
     * @return A float from 0 to 5 or 0 if star rating is unavailable.
     */
    public abstract float getStarRaiting();

    /**
     * Gets the date when the ad was created
     * @return time stamp
     */
    public Date getTimeStamp(){
        return timeStamp;
    }

    /**
     * Requests the impression tracking URL, if the ad has one
     */
    public void trackImpression() {

        // No request is sent when the URL is null. The response and any error are ignored.
        if (getImpressionTrackingUrl() != null) {
            AsyncHttpRequest.executeRequest(getImpressionTrackingUrl(), new AsyncHttpRequest.ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                }
                @Override
                public void onError(int statusCode, String error, String response) {
                }
            });
        }
    }

    /**
     * Attach ad to View. You should call this when adding NativeAd to UI
     * @param view
     */
    public void attachToView(View view) {
    }

    /**
     * Detach ad from View. You should call this when removing NativeAd from UI
     */
    public void detachFromView() {
    }

    /**
     * Display and handle click. When adding NativeAd to UI you should call this method when ad clicked
     * @param context
     */
    public void displayAndHandleClick(Context context) {

        openInExternalBrowser(context);
    }

    /**
     * Open click URL string
     * @param context
     */
    protected void openInExternalBrowser(Context context) {

        if (getClickUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            // Reached when getClickUrl is null, and nothing else happens.
            AdsATALog.i("#AdToAppNative: Can't display ad. Click URL is empty");
        }
    }

    /**
     * Check if ad expired
     * @return true if expired and false otherwise
     */
    public boolean isExpired() {

        // Without an expiry date the ad never counts as expired.
        return (expiredDate != null && expiredDate.before(new Date()));
    }

    /**
     * Set ad expired date
     * @param newExpiredDate
     */
    protected void setExpiredDate(Date newExpiredDate){

        // Setting the same date again keeps the existing schedule.
        if (expiredDate == null || !expiredDate.equals(newExpiredDate)) {

            expiredDate = newExpiredDate;

            if (expiredFuture != null) {
                // Passing false lets an expiry callback that is already running finish rather than
                // be interrupted.
                expiredFuture.cancel(false);
                expiredFuture = null;
            }

            // Captured because inside the anonymous Runnables, this refers to the Runnable.
            final NativeAd self = this;
            // The delay is in whole seconds. The long division truncates before Math.round, so
            // 90999 ms gives 90. A date already past gives a negative delay, which the executor
            // runs at once.
            int seconds = Math.round((expiredDate.getTime() - new Date().getTime()) / 1000);

            // A new single-thread executor is created for each new date and shut down once its
            // task is scheduled, so its thread ends after the delayed task has run.
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            expiredFuture = worker.schedule(new Runnable() {
                @Override
                public void run() {

                    // The listener is read when the timer fires, so one set after setExpiredDate
                    // is still called.
                    if (onAdExpiredListener != null) {
                        // Posted to the activity's main looper so onAdExpired runs on the UI
                        // thread.
                        new Handler(activity.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onAdExpiredListener.onAdExpired(self);
                            }
                        });
                    }
                }
            }, seconds, TimeUnit.SECONDS);
            worker.shutdown();
        }
    }

    /**
     * Setup listener for callback expiration of the ad
     * @param l
     */
    public void setOnAdExpiredListener(OnAdExpiredListener l) {
        this.onAdExpiredListener = l;
    }

    /**
     * Print ad content to string
     * @return The string
     */
    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();

        // Calls every getter, so the output shows each subclass's null or 0 fallbacks.
        result.append(super.toString()).append("\n");
        result.append("Title:                 ").append(getTitle()).append("\n");
        result.append("DescriptionText:       ").append(getDescriptionText()).append("\n");
        result.append("IconUrl:               ").append(getIconUrl()).append("\n");
        result.append("IconWidth:             ").append(getIconWidth()).append("\n");
        result.append("IconHeight:            ").append(getIconHeight()).append("\n");
        result.append("ImageUrl:              ").append(getImageUrl()).append("\n");
        result.append("ImageWidth:            ").append(getImageWidth()).append("\n");
        result.append("ImageHeight:           ").append(getImageHeight()).append("\n");
        result.append("CtaText:               ").append(getCtaText()).append("\n");
        result.append("ClickUrl:              ").append(getClickUrl()).append("\n");
        result.append("ImpressionTrackingUrl: ").append(getImpressionTrackingUrl()).append("\n");
        result.append("StarRaiting:           ").append(getStarRaiting()).append("\n");
        result.append("TimeStamp:             ").append(getTimeStamp()).append("\n");

        return result.toString();
    }
}
