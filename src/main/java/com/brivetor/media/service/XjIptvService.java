/*
 * Bound service that gives a launcher an AIDL binder to drive the shared player on a surface the
 * launcher supplies. setSurface acts only in live mode, and only when the first package of the
 * calling UID equals a fixed launcher package. It then attaches the surface to the shared WlMedia,
 * loads the current URL saved in preferences and queues it with next(). play and stop act on that
 * player only after setSurface has stored it. The EventBus subscription starts playback when the
 * prepared event arrives.
 */
package com.brivetor.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import com.brivetor.media.IXjIptvAidlInterface;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.player.WlMediaPlayerUtil;
import com.brivetor.media.util.P2pUtil;
import com.brivetor.media.util.SharedpreferencesUtil;
import com.ywl5320.wlmedia.WlMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于和 launcher 进行通信
 */
public class XjIptvService extends Service {

    private WlMedia wlMedia;
    /**
     * Not used by the shown methods.
     */
    private long hashCode;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    private IBinder binder = new IXjIptvAidlInterface.Stub() {
        @Override
        public void setSurface(Surface surface) throws RemoteException {

            // 非直播模式
            if (!TvApplication.getInstance().isLive()){
                return;
            }

            int uid = Binder.getCallingUid();
            // A UID shared by several packages returns more than one name, and only the first is
            // compared.
            String pkgName = getApplication().getPackageManager().getPackagesForUid(uid)[0];
            if (!pkgName.equals("com.shenma.simple.launcher")) {
                return;
            }
            wlMedia = WlMediaPlayerUtil.getInstance().getWlMedia();
            wlMedia.setSurface(surface);

            // Falls back to an empty string when no current URL is stored.
            String playUrl = SharedpreferencesUtil.readString(TvApplication.getInstance().getApplicationContext(), SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_NOW_URL, "");

            wlMedia.setSource(P2pUtil.parseStreamUrl(playUrl));
            wlMedia.next();
        }

        @Override
        public void play() throws RemoteException {
            if (wlMedia != null) {
                // next() reloads the current source; start() then follows from the prepared event.
                wlMedia.next();
            }
        }

        @Override
        public void stop() throws RemoteException {
            if (wlMedia != null) {
                wlMedia.stop();
            }
        }

        @Override
        public void onError() throws RemoteException {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBean event) {
        // wlMedia stays null until a setSurface call passes its checks, so prepared events before
        // that are ignored here.
        if (event.getType() == WlMediaPlayerUtil.WLMEDIA_ONPREPARED && wlMedia != null) {
            wlMedia.start();
        }
    }
}
