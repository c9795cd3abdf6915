// Plain stand-in for the native WlMedia player, which no registry serves.
package com.ywl5320.wlmedia.listener;

import com.ywl5320.wlmedia.enums.WlComplete;

public interface WlOnMediaInfoListener {

    void onPrepared();

    void onLoad(boolean load);

    void onComplete(WlComplete wlComplete, String error);

    void onTimeInfo(double current, double total);

    void onFirstFrameRender();
}
