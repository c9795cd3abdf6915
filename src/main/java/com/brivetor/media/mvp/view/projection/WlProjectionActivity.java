/*
 * Full-screen player that takes playback commands over EventBus while DmrService runs. onCreate
 * registers with the bus, starts DmrService, attaches a WlMedia player to the surface view with a
 * listener that starts playback once preparation ends, and then calls play. onMessageEvent runs on
 * the main thread and handles type 100 (new URL, played at once), 101 (seek) and 102 (pause).
 * onDestroy stops the player, then the service, then unregisters from the bus.
 */
package com.brivetor.media.mvp.view.projection;

import android.content.Intent;
import android.os.Bundle;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.service.DmrService;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WlProjectionActivity extends BaseActivity {

    private WlSurfaceView wlSurfaceView;
    /**
     * Shared by onCreate, the bus handler and onDestroy; it is created in onCreate.
     */
    private WlMedia wlMedia;
    /**
     * Holds the URL from the last type 100 event; onCreate passes it to play.
     */
    private String source;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        startService();//启动DmrService 通信
        setContentView(R.layout.activity_wl_projection);
        wlSurfaceView = findViewById(R.id.wlsurfaceview);
        wlMedia = new WlMedia();
        wlSurfaceView.setWlMedia(wlMedia);
        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                // Playback begins here and not in play, which only sets the source and moves on;
                // this is the start for every new URL.
                wlMedia.start();
            }

            @Override
            public void onLoad(boolean load) {

            }

            @Override
            public void onComplete(WlComplete wlComplete, String error) {

            }

            @Override
            public void onTimeInfo(double current, double total) {

            }

            @Override
            public void onFirstFrameRender() {

            }
        });

        play(source);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBean eventBusBean) {
        // Type 100 expects a String payload and 101 an Integer, which is unboxed to int, so a
        // payload of another type throws ClassCastException. Type 102 ignores its payload, and any
        // other type is ignored.
        if (eventBusBean.getType() == 100) {//设定 URL
            source = (String) eventBusBean.getObj();
            play(source);
        } else if (eventBusBean.getType() == 101) {//设定播放时间
            int pos = (int) eventBusBean.getObj();
            wlMedia.seek(pos);
        } else if (eventBusBean.getType() == 102) {
            wlMedia.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void play(final String source)
    {
        // Setting the source and calling next leads to onPrepared, which starts playback.
        wlMedia.setSource(source);
        wlMedia.next();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before the service and the bus registration go away.
        wlMedia.stop();
        stopService();//销毁 DmrService 通信
        EventBus.getDefault().unregister(this);
    }
    private void startService() {
        Intent intent = new Intent(this, DmrService.class);
        startService(intent);
    }

    private void stopService() {
        Intent service = new Intent(this, DmrService.class);
        stopService(service);
    }/*标题过滤*/
    /**
     * Posts a type 105 event carrying the title to the default bus; onMessageEvent in this class
     * does not handle type 105.
     */
    private void setFilter(final String title) {
        EventBusBean filterBean = new EventBusBean(105, title);
                EventBus.getDefault().post(filterBean);
    }
}
