/*
 * Shows a welcome screen whose background is either a looping video or an image, and adds home,
 * logo and enter images, all taken from the application's welcome bean. Pressing the center or
 * Enter key, or tapping the enter image, opens the video home screen. A video background plays
 * from a local copy under the external video directory if one exists. Otherwise the video is
 * downloaded there on a separate thread while the remote URL streams. Playback uses the shared
 * player from WlMediaPlayerUtil, whose prepared and completion callbacks arrive here as EventBus
 * events. The exit flag, set before leaving, turns off pausing and completion handling.
 */
package com.brivetor.media.mvp.view.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.newiptv.activity.VideoHomeActivity;
import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.bean.WelcomeBean;
import com.brivetor.media.player.WlMediaPlayerUtil;
import com.brivetor.media.util.DownloadUtil;
import com.brivetor.media.util.ImageLoader;
import com.brivetor.media.util.P2pUtil;
import com.brivetor.media.util.StringUtil;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends BaseActivity {

    /**
     * Cache directory under the external storage root; downLoadVideo and getVideoCachePath both
     * name files with StringUtil.getUrlName(url), so a given URL always maps to the same cached
     * file.
     */
    private static final String VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xjiptv/videos/";

    @BindView(R.id.wlsurfaceview)
    WlSurfaceView wlSurfaceView;
    @BindView(R.id.iv_enter)
    ImageView ivEnter;
    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.iv_bg)
    ImageView ivBg;


    private WelcomeBean welcomeBean;
    private WlMedia wlMedia;
    private String bgUrl;


    private String playUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已经初始化过安装包
        TvApplication.getInstance().setInit(true);

        // Registered before the player gets a source, so the prepared event posted by the shared
        // player reaches onMessageEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_welcome);

        welcomeBean = TvApplication.getInstance().getWelcomeBean();

        bgUrl = welcomeBean.getBackground();
        // The check is case-sensitive, so only a background ending in ".mp4" is played as video;
        // "bg.MP4" or a ".jpg" goes to the image branch.
        if (bgUrl.endsWith(".mp4")) {
            playUrl = getVideoCachePath(bgUrl);
            // With no cached file, the download runs on its own thread and this first playback
            // streams the remote URL; later completions switch to the cached file once it exists.
            if (TextUtils.isEmpty(playUrl)) {
                downLoadVideo(bgUrl);
                playUrl = bgUrl;
            }
            wlMedia = WlMediaPlayerUtil.getInstance().getWlMedia();
            wlMedia.setSource(P2pUtil.parseStreamUrl(playUrl));
            wlSurfaceView.setWlMedia(wlMedia);
            // No start() follows; playback begins in onMessageEvent when the player posts
            // WLMEDIA_ONPREPARED.
            wlMedia.next();
        } else {
            // In the image case wlMedia stays null, so the key, click, pause and resume handlers
            // skip every player call.
            wlSurfaceView.setVisibility(View.GONE);
            ImageLoader.getInstance().loadNormalImg(this, bgUrl, ivBg);
        }


        ImageLoader.getInstance().loadNormalImg(this, bgUrl, ivBg);

        ImageLoader.getInstance().loadNormalImg(this, welcomeBean.getHome_url(), ivHome);

        ImageLoader.getInstance().loadNormalImg(this, welcomeBean.getLogo_url(), ivLogo);

        ImageLoader.getInstance().loadNormalImg(this, welcomeBean.getEnter_url(), ivEnter);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Center and Enter both do the same as onClickEnter; super.onKeyDown still runs
        // afterwards, so other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Set before stop() so onPause does not pause a player that has already been stopped,
            // and any completion event that arrives later returns early.
            exit = true;
            if (null != wlMedia) {
                wlMedia.stop();
            }
            startActivity(new Intent(this, VideoHomeActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.iv_enter})
    public void onClickEnter(View view) {
        exit = true;
        if (null != wlMedia) {
            wlMedia.stop();
        }
        startActivity(new Intent(this, VideoHomeActivity.class));
        finish();
    }

    /**
     * Becomes true only when leaving for the home screen and is never reset for this instance.
     */
    private boolean exit = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (!exit && null != wlMedia) {
            wlMedia.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != wlMedia) {
            wlMedia.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBean event) {
        // Both event types come from the shared player's listener and are delivered on the main
        // thread.
        if (event.getType() == WlMediaPlayerUtil.WLMEDIA_ONPREPARED) {
            wlMedia.start();
        } else if (event.getType() == WlMediaPlayerUtil.WLMEDIA_ONCOMPLETE) {
            if (exit) {
                return;
            }
            // 播放失败，直接用回原地址
            WlComplete wlComplete = (WlComplete) event.getObj();
            // On an error the remote background URL is queued again. On a normal end the cached
            // file is used if it exists now; otherwise the source is left as it was. For example,
            // the first run streams remotely, the download finishes mid-play, and the next loop
            // plays the local file.
            if (wlComplete == WlComplete.WL_COMPLETE_ERROR) {
                wlMedia.setSource(P2pUtil.parseStreamUrl(bgUrl));
            } else {
                String cachePath = getVideoCachePath(bgUrl);
                if (!TextUtils.isEmpty(cachePath)) {
                    wlMedia.setSource(P2pUtil.parseStreamUrl(cachePath));
                }
            }
            wlMedia.next();
        }
    }

    private void downLoadVideo(String url) {
        // The directory is created before the download thread starts, so the target path built
        // from it has a parent.
        File filedir = new File(VIDEO_DIR);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadUtil downloadUtil = new DownloadUtil();
                downloadUtil.download(url, filedir.getAbsolutePath() + "/" + StringUtil.getUrlName(url), 1L, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {

                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed() {
                        // A file left by a failed download is deleted so getVideoCachePath does
                        // not later report it as a cache hit.
                        File file = new File(filedir.getAbsolutePath() + "/" + StringUtil.getUrlName(url));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 从缓存中获取视频播放地址
     */
    private String getVideoCachePath(String url) {
        // Returns the absolute path only when the file exists and null otherwise; callers test the
        // result with TextUtils.isEmpty.
        File file = new File(VIDEO_DIR + StringUtil.getUrlName(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Uses the same URL-to-file mapping as getVideoCachePath.
     */
    private void delVideoCachePath(String url) {
        File file = new File(VIDEO_DIR + StringUtil.getUrlName(url));
        if (file.exists()) {
            file.delete();
        }
    }
}
