package com.zenlenia.destinyinventorymanager.viewPagers.pageTransformers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer that shrinks and fades the pages while they are swiped
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            //the page is off screen
            page.setAlpha(0f);
            return;
        }
        //scale the page down towards the edges and keep it centred while it moves
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float horizontalMargin = page.getWidth() * (1 - scaleFactor) / 2;
        page.setTranslationX(position < 0 ? horizontalMargin / 2 : -horizontalMargin / 2);
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
