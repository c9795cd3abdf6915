/*
 * Keeps one process-wide WlMedia player and turns its callbacks into EventBus events for screens
 * and services. getInstance and getWlMedia both create lazily, with a null check outside and
 * inside a lock on the class. The player is created on the first getWlMedia call, scaled to match
 * its view, and given a listener that posts EventBusBean objects typed with the constants below.
 * Callers set a source and call next(), then call start() when they receive WLMEDIA_ONPREPARED.
 * Error codes can also be sent to a log endpoint through the TV model.
 */
package com.brivetor.media.player;

import android.text.TextUtils;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.mvp.model.ITvModel;
import com.brivetor.media.mvp.model.TvModelImpl;
import com.brivetor.media.net.subscribers.SubscriberOnListener;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.enums.WlScaleType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;

import org.greenrobot.eventbus.EventBus;

/**
 * WlMedia 管理类
 */

public class WlMediaPlayerUtil {

    /**
     * Values carried by EventBusBean.getType; subscribers compare them to pick an action. The
     * listener below posts ONPREPARED, ONLOAD, ONCOMPLETE and TIMEINFO.
     */
    public static final int WLMEDIA_ONPREPARED = 6001;
    public static final int WLMEDIA_ONCOMPLETE = 6002;
    public static final int WLMEDIA_ONLOAD = 6003;
    public static final int WLMEDIA_TIMEINFO = 6004;
    public static final int WLMEDIA_SEEKFINISH = 6005;
    public static final int WLMEDIA_PAUSE = 6006;

    private static WlMediaPlayerUtil instance;

    /**
     * 使用单例
     */
    public static WlMediaPlayerUtil getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (WlMediaPlayerUtil.class) {
            if (null == instance) {
                instance = new WlMediaPlayerUtil();
            }
        }
        return instance;
    }

    private ITvModel tvModel;

    private WlMediaPlayerUtil() {
        tvModel = new TvModelImpl();
    }

    private WlMedia wlMedia;

    public WlMedia getWlMedia() {
        if (null != wlMedia) return wlMedia;
        // Uses the same class monitor as getInstance, so only one thread can create the player.
        synchronized (WlMediaPlayerUtil.class) {
            if (null == wlMedia) {
                wlMedia = new WlMedia();
                wlMedia.scaleVideo(WlScaleType.WL_SCALE_MATCH);
                wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
                    @Override
                    public void onPrepared() {
                        EventBus.getDefault().post(new EventBusBean(WLMEDIA_ONPREPARED, null));
                    }

                    @Override
                    public void onFirstFrameRender() {

                    }

                    @Override
                    public void onLoad(boolean load) {
                        EventBus.getDefault().post(new EventBusBean(WLMEDIA_ONLOAD, load));
                    }

                    @Override
                    public void onComplete(WlComplete complete, String des) {

                        // Unless the completion is WL_COMPLETE_HANDLE, the player calls next()
                        // itself before posting. The payload is the WlComplete value, which
                        // WelcomeActivity casts back.
                        if (complete != WlComplete.WL_COMPLETE_HANDLE) {
                            wlMedia.next();
                        }
                        EventBus.getDefault().post(new EventBusBean(WLMEDIA_ONCOMPLETE, complete));
                    }

                    @Override
                    public void onTimeInfo(double currentTime, double totalTime) {
                        // Only the current time is sent as the payload; the total time is not
                        // passed on.
                        EventBus.getDefault().post(new EventBusBean(WLMEDIA_TIMEINFO, currentTime));
                    }
                });
            }
        }
        return wlMedia;
    }

    private void report(String errorCode){
        // Empty codes and codes starting with "/" are dropped. Others are sent with the current
        // account, and every callback ignores the result.
        if (TextUtils.isEmpty(errorCode)) {
            return;
        }
        if (errorCode.startsWith("/")) {
            return;
        }
        tvModel.report(" /api/v1/log/report", TvApplication.getInstance().getAccount(), errorCode, new SubscriberOnListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(Object object) {

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
