// Stand-in for Google Mobile Ads (not served by any registry): the state of the SDK after initialisation (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
