/*
 * Shows a test ad. A placeholder image is downloaded off the main thread and set as a dialog's
 * background, with a coloured label over it describing the SDK's initialization and moderation
 * state. The three display methods differ only in the image they fetch. The dialog and activity
 * are kept in static fields that the background task reads when it finishes, so each new display
 * call replaces the ones a still-pending task will use.
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class InterstitialAdTest {

    /**
     * Overwritten by every display call; if two loads overlap, both tasks apply their images to
     * the most recent dialog.
     */
    static Dialog dialog;
    static Activity mActivity;
    static Bitmap bitmap;
    static ProgressDialog pDialog;

    public static void displayTestImage(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        new LoadImage().execute("http://static.adsdk.example/app/images/test/image_640x1136.png");
        // The label is added at once, but the dialog is shown only in onPostExecute after the
        // image has loaded, so a failed download never shows it.
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    public static void displayTestVideo(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        new LoadImage().execute("http://static.adsdk.example/app/images/test/video_640x1136.png");
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    public static void displayTestRewarded(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        new LoadImage().execute("http://static.adsdk.example/app/images/test/rewarded_640x1136.png");
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    /**
     * The Boolean arguments are unboxed in the checks below, so passing null throws
     * NullPointerException.
     */
    private static void addStateLabel(Dialog dialog, Boolean isSDKInitialized, Boolean isModerated) {
        Context context = dialog.getContext();
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);
        tv.setPadding(20, 20, 20, 20);

        String color;
        String text;

        // Checks run in order: not initialized gives red, initialized but not moderated gives
        // yellow, and only both true gives green.
        if (!isSDKInitialized) {
            text = "SDK is not initialized.";
            color = "#FF0000";
        } else if (!isModerated) {
            text = "SDK successfully initialized. Your application to moderation.";
            color = "#FFFF00";
        } else {
            text = "SDK successfully initialized. Your application has been successfully moderated. You can disable the test mode.";
            color = "#00FF00";
        }

        tv.setText(text);
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setBackgroundColor(Color.parseColor(color));
        // Adds the label on top of the dialog's existing content, full width and only as tall as
        // its text.
        dialog.getWindow().addContentView(tv, layoutParams);
    }


    private static class LoadImage extends AsyncTask<String, String, Bitmap> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a background thread and writes the shared static bitmap, which onPostExecute
         * receives as its argument.
         */
        protected Bitmap doInBackground(String... args) {
            // A failed load must not return the image of an earlier call.
            bitmap = null;
            try {
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    // decodeStream returns null for data that is not a decodable image, which
                    // leads to the toast just as a network error does.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {
            // A null image covers both a failed connection and undecodable data.
            if (image != null) {
                BitmapDrawable background = new BitmapDrawable(mActivity.getResources(), image);
                dialog.getWindow().setBackgroundDrawable(background);
                dialog.show();
            } else {
                // pDialog is never assigned in this class
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Toast.makeText(mActivity, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
