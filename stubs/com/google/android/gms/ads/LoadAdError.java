// Stand-in for Google Mobile Ads (not served by any registry): why an ad failed to load (here: no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
