// Stand-in for Google User Messaging Platform (not served by any registry): holds the form-dismissed callback type.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
