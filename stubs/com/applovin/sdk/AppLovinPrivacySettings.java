// Stand-in for AppLovin's privacy settings: the SDK is served (com.applovin:applovin-sdk), but no served version
// (11.3.1, 11.3.2, 11.5.3, 13.1.0) has the one-argument setDoNotSell(boolean) this app calls; all take (boolean, Context).
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    /**
     * Drops the choice, which AppLovin's SDK would store.
     */
    public static void setDoNotSell(boolean doNotSell) {
    }
}
