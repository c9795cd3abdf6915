/*
 * A RelativeLayout that animates to 110% scale over 150 ms when it gains focus, and back to 100%
 * when it loses focus, unless scaling is turned off.
 */
package com.brivetor.media.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 获得焦点时放大一点，setAnimalEnable(false) 时不放大
 */
public class WlRelativeLayout extends RelativeLayout {

    /**
     * Read on each focus change, so turning it off while focused changes nothing until the next
     * focus change.
     */
    private boolean animalEnable = true;

    /**
     * Only the XML attribute constructor exists, so the view can be inflated from layouts.
     */
    public WlRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimalEnable(boolean animalEnable) {
        this.animalEnable = animalEnable;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus && animalEnable ? 1.1f : 1.0f;
        animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
