// Stand-in for Google User Messaging Platform (not served by any registry): consent is never required; updates
// succeed and forms are dismissed at once with no error, each answer posted on the main thread. Only a test's own call
// (setTestAnswer) changes the answer; the forms shown are kept for the test (testFormsShown).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class UserMessagingPlatform {
    private static volatile boolean consentRequired, consentObtained, privacyOptionsRequired;
    private static volatile boolean canRequestAds = true;
    private static final List<String> formsShown = new ArrayList<>();

    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            if (!consentRequired) return ConsentStatus.NOT_REQUIRED;
            return consentObtained ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        }

        @Override
        public boolean canRequestAds() {
            return canRequestAds;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    };

    private UserMessagingPlatform() {
    }

    /**
     * Test hook (the app never calls it): what later updates answer: whether the consent form is required (shown once
     * by loadAndShowConsentFormIfRequired), whether privacy options are required, and whether ads may be requested.
     * Also forgets the forms shown. (false, false, true) is the default answer.
     */
    public static void setTestAnswer(boolean isConsentRequired, boolean isPrivacyOptionsRequired, boolean isAdRequestAllowed) {
        consentRequired = isConsentRequired;
        consentObtained = false;
        privacyOptionsRequired = isPrivacyOptionsRequired;
        canRequestAds = isAdRequestAllowed;
        synchronized (formsShown) {
            formsShown.clear();
        }
    }

    /** Test hook (the app never calls it): the forms shown since the last setTestAnswer ("consent", "privacy options"). */
    public static List<String> testFormsShown() {
        synchronized (formsShown) {
            return new ArrayList<>(formsShown);
        }
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (INFORMATION.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            shown("consent");
            consentObtained = true;
        }
        post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        shown("privacy options");
        post(() -> listener.onConsentFormDismissed(null));
    }

    private static void shown(String form) {
        synchronized (formsShown) {
            formsShown.add(form);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
