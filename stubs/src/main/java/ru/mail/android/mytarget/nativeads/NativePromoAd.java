// Stand-in for myTarget's SDK: a native promo ad for a slot id, its banner made from that id.
package ru.mail.android.mytarget.nativeads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ru.mail.android.mytarget.ads.CustomParams;
import ru.mail.android.mytarget.nativeads.banners.NativePromoBanner;

/**
 * A load is answered once, posted to the main looper: onLoad with the banner for a positive slot
 * id, onNoAd otherwise. A click on a registered view reports onClick.
 */
public class NativePromoAd {

    private final int slotId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativePromoAdListener listener;
    private NativePromoBanner banner;
    private View view;

    /**
     * The activity and targeting params are ignored here, though the SDK uses them for its ad
     * request.
     */
    public NativePromoAd(int slotId, Activity activity, CustomParams params) {
        this.slotId = slotId;
    }

    public void setListener(NativePromoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId > 0) {
                banner = new NativePromoBanner(slotId);
                listener.onLoad(this);
            } else {
                listener.onNoAd("no ad for slot " + slotId, this);
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View view) {
        this.view = view;
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    public void unregisterView() {
        view.setOnClickListener(null);
        view = null;
    }

    public interface NativePromoAdListener {
        void onLoad(NativePromoAd ad);

        void onNoAd(String reason, NativePromoAd ad);

        void onClick(NativePromoAd ad);
    }
}
