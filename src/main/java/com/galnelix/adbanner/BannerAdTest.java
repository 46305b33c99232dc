/*
 * Shows a test-mode placeholder inside a BannerAdContainer. createBanner records the container and
 * two status flags, then starts a background download of a sample banner image. When the download
 * finishes on the UI thread, the view stacks a coloured status message above the image, or shows a
 * toast if no image was decoded, and adds itself to the container. The state lives in static
 * fields, so the latest createBanner call decides which container, context and flags the pending
 * task uses.
 */
package com.galnelix.adbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BannerAdTest extends LinearLayout {
	static Context mContext;
	static Bitmap bitmap;
	static Boolean isSDKInitialized = false;
	static Boolean isModerated = false;
	static BannerAdContainer mBac;
	static BannerAdTest mTestBanner;
	
	public BannerAdTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	public BannerAdTest(Context context) {
        super(context);
    }
	@Override
	protected void onMeasure(int widthMeasureSpec, 
           int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, 
	           heightMeasureSpec);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	public void createBanner(BannerAdContainer bac, Boolean isSDKInit, Boolean isModer) {
		mBac = bac;
		mContext = bac.getContext();
		mTestBanner = this;
		isSDKInitialized = isSDKInit;
		isModerated = isModer;
		// The image request runs off the UI thread; every view change waits for onPostExecute.
		new LoadImage().execute("http://static.example/app/images/test/banner_320x50.png");
	}
	private static class LoadImage extends AsyncTask<String, String, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... args) {
			// Each download starts without the image of an earlier banner.
			bitmap = null;
			InputStream in = null;
			try {
				in = (InputStream)new URL(args[0]).getContent();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap image) {
			mTestBanner.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(mContext);
			// Weight 1 lets the text take the spare space of the vertical layout.
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			tv.setPadding(5, 5, 0, 0);
			String message = "";
			String color = "";
			// Status is chosen in order: not initialized is red, initialized but not moderated is
			// yellow, and both true is green. The same colour fills the text and the whole test
			// banner.
			if(!isSDKInitialized) {
				message = "SDK is not initialized.";
				color = "#FF0000";
			} else if (!isModerated) {
				message = "SDK successfully initialized. Your application to moderation.";
				color = "#FFFF00";
			} else {
				message = "SDK successfully initialized. Your application has been successfully moderated. You can disable the test mode.";
				color = "#00FF00";
			}
	         tv.setText(message);
	         tv.setTextColor(mContext.getResources().getColor(android.R.color.black));
	         tv.setBackgroundColor(Color.parseColor(color));
	         mTestBanner.setBackgroundColor(Color.parseColor(color));
	         mTestBanner.addView(tv);
			if(image != null) {
				BitmapDrawable ob = new BitmapDrawable(mContext.getResources(), image);
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				iv.setImageDrawable(ob);
				mTestBanner.addView(iv);
			} else {
				Toast.makeText(mContext, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
			}
			// The test banner joins the container only after the download ends, whether or not an
			// image arrived.
			mBac.addView(mTestBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
