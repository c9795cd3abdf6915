// Plain stand-in for the native WlMedia player, which no registry serves.
package com.ywl5320.wlmedia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.ywl5320.wlmedia.WlMedia;

/**
 * Only keeps the WlMedia given to setWlMedia for getWlMedia.
 */
public class WlSurfaceView extends SurfaceView {

    private WlMedia wlMedia;

    public WlSurfaceView(Context context) {
        super(context);
    }

    public WlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWlMedia(WlMedia wlMedia) {
        this.wlMedia = wlMedia;
    }

    public WlMedia getWlMedia() {
        return wlMedia;
    }
}
