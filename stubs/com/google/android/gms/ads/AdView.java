// Stand-in for Google Mobile Ads (not served by any registry): a banner view that stays empty; each load answers
// no fill through the listener on the main thread, unless a test turned fill on with setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static volatile boolean testFill;

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Test hook (the app never calls it): true makes later banner loads succeed. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) return;
            if (fill) listener.onAdLoaded();
            else listener.onAdFailedToLoad(AdRequest.noFill());
        });
    }
}
