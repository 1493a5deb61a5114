// Stand-in for Toasty (not served by any registry): returns a real android.widget.Toast with the given text and
// duration (no custom icon, colours or typeface). Without queueing, a new toast cancels the previous one.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class Toasty {
    private static boolean allowQueue = true;
    private static Toast lastToast;

    private Toasty() {
    }

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor, int textColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        synchronized (Toasty.class) {
            if (!allowQueue) {
                if (lastToast != null) lastToast.cancel();
                lastToast = toast;
            }
        }
        return toast;
    }

    public static class Config {
        private boolean allowQueue = true;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setToastTypeface(Typeface typeface) {
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            synchronized (Toasty.class) {
                Toasty.allowQueue = allowQueue;
            }
        }
    }
}
