// A stand-in for Woobi's SDK: a Woobi Pro (rewarded) offer, fetched by get and shown as a dialog.
package com.woobi;

import android.app.Dialog;
import android.content.Context;

import com.woobi.model.WoobiSponsoredBy;

/**
 * get is answered once, posted: the sponsored-by listener's onReady when the app id is non-empty,
 * the init listeners' onError otherwise. A show of a fetched offer reports, posted,
 * onShowWoobProDialog, then one point to the points listener when its secret key is non-empty,
 * then onCloseWoobProDialog; the dialog's text names the app id and the user's age and gender.
 * The client id, stage text and sponsor data are accepted.
 */
public class WoobiProAd {

    private final Context context;
    private String appId;
    private WoobiSposnoredByListener sponsoredByListener;
    private WoobiGetPointsListener pointsListener;
    private String secretKey;
    private Integer age;
    private String gender;
    private boolean ready;

    WoobiProAd(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void setClientId(String clientId) {
    }

    public void setSponsoredByListener(WoobiSposnoredByListener sponsoredByListener) {
        this.sponsoredByListener = sponsoredByListener;
    }

    public void setGetPointsListener(WoobiGetPointsListener pointsListener, String secretKey) {
        this.pointsListener = pointsListener;
        this.secretKey = secretKey;
    }

    public void setStageText(STAGE_TEXT stageText) {
    }

    public void setUserAge(int age) {
        this.age = age;
    }

    public void setUserGender(String gender) {
        this.gender = gender;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSponsoredByDataObj(WoobiSponsoredBy sponsoredBy) {
    }

    /**
     * Unlike the SDK, no offer is fetched from Woobi's servers; the app id alone decides the
     * answer.
     */
    public void get() {
        final String id = appId;
        Woobi.post(() -> {
            if (id == null || id.isEmpty()) {
                for (WoobiEventListener listener : Woobi.listeners) {
                    listener.onError(new WoobiError("no app id"));
                }
            } else if (sponsoredByListener != null) {
                ready = true;
                sponsoredByListener.onReady(new WoobiSponsoredBy());
            }
        });
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        final Dialog dialog = Woobi.show(context, "Woobi Pro offer for " + appId
                + (age == null ? "" : " age " + age) + (gender == null ? "" : " gender " + gender));
        Woobi.post(() -> {
            for (WoobiEventListener listener : Woobi.listeners) {
                listener.onShowWoobProDialog();
            }
        });
        // The dialog closes itself at once, unlike the SDK's offer, which stays until the user
        // closes it.
        Woobi.post(() -> {
            if (pointsListener != null && secretKey != null && !secretKey.isEmpty()) {
                pointsListener.onPointsRetrieved(1);
            }
            dialog.dismiss();
            for (WoobiEventListener listener : Woobi.listeners) {
                listener.onCloseWoobProDialog();
            }
        });
    }
}
