// Stand-in for BlurView (not served by any registry): the chained settings after setupWith; the frame-clear drawable
// becomes the view's background, the others are accepted and ignored.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public class BlurViewFacade {
    private final BlurView mBlurView;

    BlurViewFacade(BlurView blurView) {
        mBlurView = blurView;
    }

    public BlurViewFacade setFrameClearDrawable(Drawable drawable) {
        //a copy: the window keeps drawing its own
        mBlurView.setBackground(drawable == null || drawable.getConstantState() == null ? null : drawable.getConstantState().newDrawable());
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
