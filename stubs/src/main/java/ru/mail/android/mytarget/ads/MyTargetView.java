// Stand-in for myTarget's SDK: a banner view for a slot id; a click on it reports onClick.
package ru.mail.android.mytarget.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * A load is answered once, posted to the main looper: onLoad for a positive slot id (the view
 * then shows the slot and its targeting), onNoAd otherwise. Nothing is called back after destroy.
 */
public class MyTargetView extends TextView {

    /** The last lifecycle call it got (start, pause, resume, destroy); kept for tests alone. */
    public String lifecycle;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int slotId;
    private CustomParams params;
    private MyTargetViewListener listener;
    private boolean destroyed;

    public MyTargetView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (!destroyed && listener != null) {
                listener.onClick(this);
            }
        });
    }

    public void init(int slotId, CustomParams params, boolean flag) {
        this.slotId = slotId;
        this.params = params;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, no ad is fetched from myTarget; a positive slot id alone decides the answer.
     */
    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (slotId > 0) {
                setText("myTarget slot " + slotId + ", " + params.describe());
                listener.onLoad(this);
            } else {
                listener.onNoAd("no ad for slot " + slotId, this);
            }
        });
    }

    public void start() {
        lifecycle = "start";
    }

    public void pause() {
        lifecycle = "pause";
    }

    public void resume() {
        lifecycle = "resume";
    }

    public void destroy() {
        lifecycle = "destroy";
        destroyed = true;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }
}
