// Stand-in for BlurView (not served by any registry): the chained settings after setupWith; all are accepted and ignored.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public class BlurViewFacade {
    BlurViewFacade() {
    }

    public BlurViewFacade setFrameClearDrawable(Drawable drawable) {
        return this;
    }

    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
        return this;
    }

    public BlurViewFacade setBlurRadius(float radius) {
        return this;
    }

    public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }
}
