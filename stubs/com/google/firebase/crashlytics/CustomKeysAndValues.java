// Stand-in for Firebase Crashlytics (not served by any registry): a batch of custom keys for crash reports, which are never sent.
package com.google.firebase.crashlytics;

public class CustomKeysAndValues {
    private CustomKeysAndValues() {
    }

    public static class Builder {
        public Builder putString(String key, String value) {
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues();
        }
    }
}
