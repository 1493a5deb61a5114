// Stand-in for the Vungle (Liftoff) ads SDK (not served by any registry): takes the privacy choice and does nothing with it.
package com.vungle.ads;

public final class VunglePrivacySettings {
    private VunglePrivacySettings() {
    }

    public static void setCCPAStatus(boolean optedIn) {
    }
}
