package com.peltera.watchface.faceify.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose content fades out at the top edge, and at the bottom edge unless
 * setShowbottomFade(false) turns that off.
 */
public class TopFadeScrollView extends ScrollView {

    private boolean showBottomFade = true;

    public TopFadeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(true);
    }

    public void setShowbottomFade(boolean showBottomFade) {
        this.showBottomFade = showBottomFade;
        invalidate();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return showBottomFade ? super.getBottomFadingEdgeStrength() : 0f;
    }
}
