// Stand-in for Google Mobile Ads (not served by any registry): every load answers no fill on the main thread, unless a
// test turned fill on with setTestFill(true); a loaded ad "shows" by reporting shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static volatile boolean testFill;

    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /** Test hook (the app never calls it): true makes later loads succeed. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) loadCallback.onAdLoaded(new InterstitialAd());
            else loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        main.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
