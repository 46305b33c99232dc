// A stand-in for Woobi's SDK: a popup ad, cached by get and shown as a dialog.
package com.woobi;

import android.app.Dialog;
import android.content.Context;

import com.woobi.model.WoobiAdType;
import com.woobi.model.WoobiCacheListener;

/**
 * get is answered once, posted: the cache listener's onReady when the app id is non-empty, the
 * init listeners' onError otherwise. A show of a cached ad reports, posted, onShowPopup, then
 * onClosePopup; the dialog's text names the ad type, the app id and the user's age and gender.
 */
public class WoobiPopupAd {

    private final Context context;
    private String appId;
    private WoobiAdType type = WoobiAdType.AUTO_SELECT;
    private WoobiCacheListener cacheListener;
    private Integer age;
    private String gender;
    private boolean ready;

    WoobiPopupAd(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void setWoobiAdType(WoobiAdType type) {
        this.type = type;
    }

    public void setWoobiCacheListener(WoobiCacheListener cacheListener) {
        this.cacheListener = cacheListener;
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

    public void get() {
        final String id = appId;
        Woobi.post(() -> {
            if (id == null || id.isEmpty()) {
                for (WoobiEventListener listener : Woobi.listeners) {
                    listener.onError(new WoobiError("no app id"));
                }
            } else if (cacheListener != null) {
                ready = true;
                cacheListener.onReady();
            }
        });
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        final Dialog dialog = Woobi.show(context, "Woobi " + type + " popup for " + appId
                + (age == null ? "" : " age " + age) + (gender == null ? "" : " gender " + gender));
        Woobi.post(() -> {
            for (WoobiEventListener listener : Woobi.listeners) {
                listener.onShowPopup();
            }
        });
        Woobi.post(() -> {
            dialog.dismiss();
            for (WoobiEventListener listener : Woobi.listeners) {
                listener.onClosePopup();
            }
        });
    }
}
