/*
 * Plays live channels, catch-up programmes and on-demand video through one WlMedia instance,
 * picking the mode from the play type held by TvApplication. Remote keys switch channels, take
 * typed channel numbers or seek. Each is posted to a Handler with a delay, so a burst of presses
 * turns into one action. Player callbacks arrive as EventBus events and drive the time labels,
 * seek bar and pause icon. Dialog activities started for a result decide whether to switch mode,
 * move to the next episode or leave. TvApplication holds the shared play type, channel number and
 * last-played JSON, which this activity both reads and rewrites before calling play().
 */
package com.brivetor.media.mvp.view.play;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseMvpActivity;
import com.brivetor.media.bean.EpgInfoBean;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.bean.VideoTvBean;
import com.brivetor.media.bean.WatchedTvBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.precenter.PlayerPresenter;
import com.brivetor.media.mvp.view.dialog.ExitDialog;
import com.brivetor.media.mvp.view.dialog.HistoryDialogActivity;
import com.brivetor.media.mvp.view.dialog.HistoryExitDialogActivity;
import com.brivetor.media.mvp.view.dialog.VideoExitDialogActivity;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.player.WlMediaPlayerUtil;
import com.brivetor.media.util.AvInfoUtil;
import com.brivetor.media.util.DateUtil;
import com.brivetor.media.util.P2pUtil;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.util.WlTimeUtil;
import com.ywl5320.wlmedia.widget.WlSeekBar;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlayerView so the presenter can hand back programme-guide results; mPresenter comes
 * from the base class through createPresenter.
 */
public class PlayerActivity extends BaseMvpActivity<PlayerView, PlayerPresenter> implements PlayerView {
    @Override
    protected PlayerPresenter createPresenter() {
        return new PlayerPresenter();
    }

    /**
     * Taken from WlMediaPlayerUtil in onCreate rather than built here; every playback call in this
     * activity goes through this field.
     */
    private WlMedia wlMedia;

    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_now)
    TextView tvNow;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.tv_after)
    TextView tvAfter;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.wlsurfaceview)
    WlSurfaceView wlSurfaceView;
    @BindView(R.id.wl_seekbar)
    WlSeekBar wlSeekBar;
    @BindView(R.id.iv_pause)
    ImageView ivPause;

    /**
     * What codes for the handler below; each kind of delayed action is cancelled or replaced by
     * its own code.
     */
    private static final int MSG_HIDE_INFO = 0x1000;
    private static final int MSG_CHANGE_TV = 0x1001;
    private static final int MSG_NUM_TV = 0x1002;
    private static final int MSG_SEEK = 0x1003;
    private static final int MSG_LOAD_TIMEOUT = 0x1004;

    /**
     * Both values are in milliseconds; HIDE_INFO_TIME is how long the info panels stay up after
     * the last action.
     */
    private static final int HIDE_INFO_TIME = 5000;
    private static final int TIME_OUT = 5000;

    /**
     * Digits typed so far for a channel number. It is created lazily on the first digit, capped at
     * three characters and cleared when MSG_NUM_TV runs.
     */
    private StringBuffer numBuffers;
    @BindView(R.id.rl_epg_info)
    RelativeLayout rlEpgInfo;
    @BindView(R.id.ly_time_info)
    LinearLayout lyTimeInfo;

    // seek 快进的步长
    private int seekCount = 0;
    /**
     * Playback position captured when a live-history seek burst starts (seekCount is zero), so the
     * preview offset is measured from a fixed point while more presses arrive.
     */
    private double nowTime = 0;

    /**
     * Last position in seconds reported by WLMEDIA_TIMEINFO, or the target of the last seek;
     * play() resets it to zero for a new source.
     */
    private double lastPlayTime = 0;

    /**
     * Set false before a dialog activity opens and true again in onResume.
     */
    private boolean zeroVolume = true;

    /**
     * Follows the same pattern as zeroVolume: cleared when a dialog activity is launched, set in
     * onResume.
     */
    private boolean needPause = false;

    /**
     * Wall-clock milliseconds of the most recent play() call.
     */
    private double lastTime = 0.0;
    /**
     * Set by onStop after playback is stopped, so onResume knows to call next() and start the
     * stream again instead of only resuming.
     */
    private boolean needReplay = false;

    /**
     * Obtained from AvInfoUtil for each new source; play() clamps it to the range 500000 to
     * 8000000.
     */
    private long probeSize = 32;
    /**
     * Becomes true on the first prepared event; the pause icon is shown only after that.
     */
    private boolean started = false;

    /**
     * Records whether the last channel key was up or down.
     */
    private boolean lastIsUp = true;
    /**
     * Request codes for the three dialog activities; onActivityResult branches on these.
     */
    private static final int ACTIVITY_REQUEST_HISTORY = 0x1001;
    private static final int ACTIVITY_REQUEST_HISTORY_EXIT = 0x1002;
    private static final int ACTIVITY_REQUEST_VIDEO = 0x1003;

    /**
     * Base URL of the current item, set before play() is called. play() fills it from its url
     * argument only when it is still empty, and the player source is built from this field.
     */
    private String nowSource = "";
    /**
     * UDP address chosen during numeric channel entry.
     */
    private String nowUdp = "";


    /**
     * Runs every delayed key action on the thread that created the activity, so the view updates
     * inside it need no extra posting.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                // Posted by channel up/down with a 800 ms delay; only the last channel of a burst
                // reaches here because each key removes the previous message.
                case MSG_CHANGE_TV:
                    PlayBean playBean = (PlayBean) msg.obj;
                    // Passing -1 skips setTvNum, since the key handler already showed the number.
                    showLiveUI(-1, playBean.getName(), null, null);
                    mPresenter.getEpgInfo(playBean.getEpg());
                    probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, playBean.getUrl());

                    // The UDP address is preferred unless it is empty or the literal text "null";
                    // the same rule is in choiceUrl.
                    String url = playBean.getUrl();
                    if(!TextUtils.isEmpty(playBean.getUrl_udp()) && !playBean.getUrl_udp().equals("null"))
                    {
                        url = playBean.getUrl_udp();
                    }
                    nowSource = playBean.getUrl();
                    play(url, playBean.getHeader(), playBean.getPlavparameter());
                    // Restarting the hide timer keeps the new channel's info on screen for the
                    // full five seconds.
                    handler.removeMessages(MSG_HIDE_INFO);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                    break;
                // Fires 1200 ms after the last digit; msg.obj holds the digits as a String
                // snapshot, so clearing the buffer first does not change it.
                case MSG_NUM_TV:
                    if(numBuffers != null && numBuffers.length() > 0)
                    {
                        numBuffers.setLength(0);
                    }
                    PlayBean numBean = new PlayBean();
                    numBean.setPlayType(PlayType.PLAY_TYPE_LIVE);
                    numBean.setNum(Integer.parseInt((String) msg.obj));
                    // An offset of 0 asks TvApplication for the channel with exactly this number;
                    // null means no such channel.
                    numBean = TvApplication.getInstance().getPlayBean(numBean, 0);
                    if(numBean == null)
                    {
                        showToast("节目号不存在");
                        // Sent with no delay, so the typed number is hidden at once after the
                        // toast.
                        handler.sendEmptyMessage(MSG_HIDE_INFO);
                    }
                    else
                    {
                        rlEpgInfo.setVisibility(View.VISIBLE);
                        showLiveUI(-1, numBean.getName(), null, null);
                        mPresenter.getEpgInfo(numBean.getEpg());
                        probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, numBean.getUrl());

                        String numUrl = numBean.getUrl();
                        nowSource = numBean.getUrl();
                        if(!TextUtils.isEmpty(numBean.getUrl_udp()) && !numBean.getUrl_udp().equals("null"))
                        {
                            numUrl = numBean.getUrl_udp();
                            nowUdp = numUrl;
                        }
                        play(numUrl, numBean.getHeader(), numBean.getPlavparameter());
                        // Uses a 3000 ms delay instead of HIDE_INFO_TIME, and no earlier hide
                        // message is removed here.
                        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, 3000);
                    }
                    break;


                // Hides the number, the programme panel and the time bar together; the other
                // branches and key handlers post this message.
                case MSG_HIDE_INFO:
                    tvNum.setVisibility(View.GONE);
                    rlEpgInfo.setVisibility(View.GONE);
                    lyTimeInfo.setVisibility(View.GONE);
                    break;


                case MSG_SEEK:
                    // Seeks 30 seconds per pending press from the last reported position. For
                    // example, lastPlayTime 100 and seekCount 3 give 190; with a duration of 150
                    // the target is clamped to 149, and a negative result becomes 0.
                    double seekTime = seekCount * 30 + lastPlayTime;
                    if(seekTime > wlMedia.getDuration())
                    {
                        seekTime = wlMedia.getDuration() - 1;
                    }
                    if(seekTime < 0)
                    {
                        seekTime = 0;
                    }
                    // Stored right away so later seek presses start from the target without
                    // waiting for a time event.
                    lastPlayTime = seekTime;

                    // Resetting here ends the burst; in live-history mode the next press then
                    // takes a fresh snapshot into nowTime.
                    seekCount = 0;
                    wlMedia.seek(seekTime);
                    handler.removeMessages(MSG_HIDE_INFO);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                    break;
                // Calls next() on the player to load the source again.
                case MSG_LOAD_TIMEOUT:
                    wlMedia.next();
                    break;
            }
        }
    };


    /**
     * Registers for player events before the view is set up. The surface is bound to the player
     * before checkPlay() may start a stream.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        wlMedia = WlMediaPlayerUtil.getInstance().getWlMedia();

        // Seek bar look: bar height 8, square ends, thumb radius 8.
        wlSeekBar.setBgHeight(8);
        wlSeekBar.setRound(false);
        wlSeekBar.setThumbRadius(8);
        tvIntro.setVisibility(View.GONE);

        wlSurfaceView.setWlMedia(wlMedia);
        checkPlay();
    }

    /**
     * Starts playback for whichever mode TvApplication reports. Live mode uses the current channel
     * bean; catch-up and video modes parse the last-played JSON. In video mode, a bean without the
     * restart flag only resumes the stream that is already loaded.
     */
    private void checkPlay() {
        if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE)
        {
            PlayBean playBean = TvApplication.getInstance().getNowPlayBean();

            showLiveUI(playBean.getNum(), playBean.getName(), "", "");
            mPresenter.getEpgInfo(playBean.getEpg());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
            probeSize = AvInfoUtil.getProbeSize(this, playBean.getUrl());
            String playUrl = playBean.getUrl();
            if(!TextUtils.isEmpty(playBean.getUrl_udp()) && !playBean.getUrl_udp().equals("null"))
            {
                playUrl = playBean.getUrl_udp();
            }
            nowSource = playBean.getUrl();
            play(playUrl, playBean.getHeader(), playBean.getPlavparameter());
        }
        else if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE_HISTORY)
        {
            // The catch-up item is stored as JSON in TvApplication, so it is parsed back into an
            // EpgInfoBean here.
            EpgInfoBean epgInfoBean = GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
            showHistoryUI(epgInfoBean.getName(), epgInfoBean.getTitle());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
            probeSize = AvInfoUtil.getProbeSize(this, epgInfoBean.getUrl());
            play(epgInfoBean.getUrl(), epgInfoBean.getHeader(), epgInfoBean.getPlavparameter());
        }else if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_VIDEO)
        {
            VideoTvBean videoTvBean = GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
            showMovieTvUI(videoTvBean.getName(), videoTvBean.getTitle(), videoTvBean.getInfo());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
            // The restart flag is cleared and written back before playing, so a later return to
            // this activity resumes instead of reloading the same URL.
            if(videoTvBean.isNeedReStart())
            {
                videoTvBean.setNeedReStart(false);
                String videoBeanJson = GsonFormatUtil.toJson(videoTvBean, VideoTvBean.class);
                TvApplication.getInstance().setLastPlayInfoJson(videoBeanJson);
                probeSize = AvInfoUtil.getProbeSize(this, videoTvBean.getUrl());
                play(videoTvBean.getUrl(), videoTvBean.getHeader(), videoTvBean.getPlavparameter());
            }else
            {
                wlMedia.resume();
            }
        }
    }

    /**
     * Handles the three dialog activities. The history dialog can switch to a live channel or to
     * catch-up. The history exit dialog can go back to live, reopen the history list or leave. The
     * video dialog can move to the next episode, restart the current item or leave. Each path ends
     * by resuming or replacing playback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ACTIVITY_REQUEST_HISTORY)
        {
            if(resultCode == RESULT_OK)
            {
                // The chosen entry comes back as a Serializable extra named "epginfo".
                EpgInfoBean epgInfoBean = (EpgInfoBean) data.getExtras().getSerializable("epginfo");
                if(epgInfoBean != null)
                {
                    // A liveType of 258 switches to live mode at the entry's channel, 257 to
                    // catch-up of the entry itself; any other value only shows a toast.
                    if(epgInfoBean.getLiveType() == 258)
                    {
                        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
                        TvApplication.getInstance().setTvNum(epgInfoBean.getLiveNum());
                        String epgInfoJson = GsonFormatUtil.toJson(epgInfoBean, EpgInfoBean.class);
                        TvApplication.getInstance().setLastPlayInfoJson(epgInfoJson);
                        probeSize = AvInfoUtil.getProbeSize(this, epgInfoBean.getUrl());
                        play(choiceUrl(epgInfoBean.getLiveUrl(), epgInfoBean.getLiveUrl_udp()), epgInfoBean.getHeader(), epgInfoBean.getPlavparameter());
                    }else if(epgInfoBean.getLiveType() == 257)
                    {
                        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE_HISTORY.getValue());
                        String epgInfoJson = GsonFormatUtil.toJson(epgInfoBean, EpgInfoBean.class);
                        TvApplication.getInstance().setLastPlayInfoJson(epgInfoJson);
                        probeSize = AvInfoUtil.getProbeSize(this, epgInfoBean.getUrl());
                        nowSource = epgInfoBean.getUrl();
                        play(epgInfoBean.getUrl(), epgInfoBean.getHeader(), epgInfoBean.getPlavparameter());
                        showHistoryUI(epgInfoBean.getName(), epgInfoBean.getTitle());
                        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                    }else
                    {
                        showToast("预约");
                    }
                }
            }
            // Runs for every result code, cancel included, so the player continues whether or not
            // a new item was picked.
            wlMedia.resume();
        }else if(requestCode == ACTIVITY_REQUEST_HISTORY_EXIT)
        {
            if(resultCode == RESULT_OK)
            {
                // A missing "type" extra reads as 0 and falls into the final else, which finishes
                // the activity.
                int type = data.getIntExtra("type", 0);
                if(type == 257)
                {
                    // Returning to live mode rebuilds the channel from the stored catch-up JSON:
                    // its live channel number and live URLs.
                    TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
                    EpgInfoBean epgInfoBean = GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
                    TvApplication.getInstance().setTvNum(epgInfoBean.getLiveNum());
                    probeSize = AvInfoUtil.getProbeSize(this, epgInfoBean.getUrl());
                    play(choiceUrl(epgInfoBean.getLiveUrl(), epgInfoBean.getLiveUrl_udp()), epgInfoBean.getHeader(), epgInfoBean.getPlavparameter());
                    showLiveUI(epgInfoBean.getLiveNum(), epgInfoBean.getName(), null, null);
                    mPresenter.getEpgInfo(epgInfoBean.getEpg());
                    handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                }else if(type == 258)
                {
                    // Type 258 reopens the history dialog directly. The player is resumed only
                    // when that dialog returns, through the ACTIVITY_REQUEST_HISTORY branch.
                    needPause = false;
                    zeroVolume = false;

                    Intent intent = new Intent(this, HistoryDialogActivity.class);
                    startActivityForResult(intent, ACTIVITY_REQUEST_HISTORY);
                }else if(type == 259)
                {
                    finish();
                }else
                {
                    finish();
                }
                if(type != 258)
                {
                    wlMedia.resume();
                }
            }else
            {
                wlMedia.resume();
            }
        }else if(requestCode == ACTIVITY_REQUEST_VIDEO)
        {
            // Resumes first; the type 258 branch below pauses again before finishing.
            wlMedia.resume();
            if(resultCode == RESULT_OK)
            {
                int type = data.getIntExtra("type", 0);
                if(type == 257)
                {
                    VideoTvBean videoTvBean = GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
                    // A type of 1 replays the stored URL. Any other type goes to the next episode
                    // of a series, found by the current episode name.
                    if(videoTvBean.getType() == 1)
                    {
                        probeSize = AvInfoUtil.getProbeSize(this, videoTvBean.getUrl());
                        nowSource = videoTvBean.getUrl();
                        play(videoTvBean.getUrl(), videoTvBean.getHeader(), videoTvBean.getPlavparameter());
                        showMovieTvUI(videoTvBean.getName(), videoTvBean.getTitle(), videoTvBean.getInfo());
                        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                    }else
                    {
                        MovieDetailBean.EpisodeBean episode = TvApplication.getInstance().getNextEpisode(videoTvBean.getCount());
                        // With no next episode the method returns early, and the labels and
                        // playback stay as they are.
                        if(episode == null)
                        {
                            showToast("已经是最后一集了");
                            return;
                        }else
                        {
                            // The episode is added to the watched list before the stored JSON is
                            // updated with its name.
                            addWatchedTvs(videoTvBean.getId() + "", videoTvBean.getName(), episode.getName());
                        }
                        videoTvBean.setCount(episode.getName());
                        String videoBeanJson = GsonFormatUtil.toJson(videoTvBean, VideoTvBean.class);
                        TvApplication.getInstance().setLastPlayInfoJson(videoBeanJson);
                        probeSize = AvInfoUtil.getProbeSize(this, episode.getUrl());
                        nowSource = episode.getUrl();
                        play(episode.getUrl(), episode.getHeader(), episode.getPlavparameter());
                        tvName.setText(videoTvBean.getName());
                        tvNow.setText(videoTvBean.getTitle());
                        tvIntro.setText(videoTvBean.getInfo());
                        tvIntro.setVisibility(View.VISIBLE);
                        tvAfter.setVisibility(View.GONE);
                        lyTimeInfo.setVisibility(View.VISIBLE);
                        rlEpgInfo.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                    }


                }else if(type == 259)
                {
                    VideoTvBean videoTvBean = GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
                    tvName.setText(videoTvBean.getName());
                    tvNow.setText(videoTvBean.getTitle());
                    tvIntro.setText(videoTvBean.getInfo());
                    tvIntro.setVisibility(View.VISIBLE);
                    tvAfter.setVisibility(View.GONE);
                    lyTimeInfo.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, 3000);

                    // Only reloads when the restart flag is set; otherwise the stream resumed at
                    // the top of this branch keeps playing.
                    if(videoTvBean.isNeedReStart())
                    {
                        videoTvBean.setNeedReStart(false);
                        String videoBeanJson = GsonFormatUtil.toJson(videoTvBean, VideoTvBean.class);
                        TvApplication.getInstance().setLastPlayInfoJson(videoBeanJson);
                        probeSize = AvInfoUtil.getProbeSize(this, videoTvBean.getUrl());
                        nowSource = videoTvBean.getUrl();
                        play(videoTvBean.getUrl(), videoTvBean.getHeader(), videoTvBean.getPlavparameter());
                    }
                }else if(type == 258)
                {
                    wlMedia.pause();
                    finish();
                }
            }

        }
    }

    /**
     * Calls resume on every return to the foreground. If onStop stopped playback, needReplay makes
     * next() reload the stream.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(TvApplication.getInstance().isLive())
        {
            startAvService();
        }
        // Reset after returning from any dialog activity, which cleared both flags before it was
        // launched.
        zeroVolume = true;
        needPause = true;
        wlSurfaceView.setWlMedia(wlMedia);
        wlMedia.resume();
        if(needReplay)
        {
            needReplay = false;
            wlMedia.next();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stopping here and setting needReplay pairs with onResume, which restarts the stream when the
     * activity comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        wlMedia.stop();
        needReplay = true;
    }

    /**
     * Removing every pending message stops delayed channel, seek and hide actions from touching
     * views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if(TvApplication.getInstance().isLive())
        {
            startAvService();
        }
    }

    /**
     * Catch-up and video modes open their own exit dialog activities for a result. Live mode shows
     * ExitDialog. There the left button pauses and sends the user to the home screen when
     * TvApplication reports live, and finishes otherwise; the right button does nothing.
     */
    @Override
    public void onBackPressed() {
        if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE_HISTORY)
        {
            needPause = false;
            zeroVolume = false;
            Intent intent = new Intent(this, HistoryExitDialogActivity.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_HISTORY_EXIT);
        }else if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_VIDEO)
        {
            needPause = false;
            zeroVolume = false;
            Intent intent = new Intent(this, VideoExitDialogActivity.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_VIDEO);
        }else
        {
            ExitDialog exitDialog = new ExitDialog(this);
            exitDialog.show();
            exitDialog.setOnExitListener(new ExitDialog.OnExitListener() {
                @Override
                public void onLeftClick() {
                    if(TvApplication.getInstance().isLive())
                    {
                        wlMedia.pause();
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        // FLAG_ACTIVITY_NEW_TASK and CATEGORY_HOME with ACTION_MAIN open the
                        // launcher while this activity stays in the back stack.
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
                    }else
                    {
                        finish();
                    }
                }

                @Override
                public void onRightClick() {

                }
            });
        }

    }

    /**
     * Channel picked by the latest up/down key, shown at once and played when MSG_CHANGE_TV fires.
     */
    private PlayBean nowPlayBean;

    /**
     * Key handling depends on the play type. Live mode handles channel steps, digits and OK;
     * catch-up and video modes handle left/right seeking. Every path that does not return early
     * falls through to the superclass, so keys such as BACK keep their normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE)
        {
            if(keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP) //频道+
            {
                lastIsUp = true;
                // An offset of 1 asks TvApplication for the channel after the current number, -1
                // for the one before it.
                nowPlayBean = getPlayBean(1);
                setTvNum(nowPlayBean.getNum());
                Message message = Message.obtain();
                message.obj = nowPlayBean;
                message.what = MSG_CHANGE_TV;
                // Removing the pending change first means rapid presses only play the final
                // channel, 800 ms after the last key.
                handler.removeMessages(MSG_CHANGE_TV);
                handler.sendMessageDelayed(message,800);
            }else if(keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) //频道-
            {
                lastIsUp = false;
                nowPlayBean = getPlayBean(-1);
                setTvNum(nowPlayBean.getNum());
                Message message = Message.obtain();
                message.obj = nowPlayBean;
                message.what = MSG_CHANGE_TV;
                handler.removeMessages(MSG_CHANGE_TV);
                handler.sendMessageDelayed(message,800);
            }else if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) //数字
            {
                // A fourth digit is swallowed so channel numbers stay at most three digits.
                if(numBuffers != null && numBuffers.length() >= 3)
                {
                    return true;
                }
                handler.removeMessages(MSG_NUM_TV);
                if(numBuffers == null)
                    numBuffers = new StringBuffer();
                //节目小于10时，可直接按。
                if(!TextUtils.isEmpty(numBuffers.toString()) && "0".equals(numBuffers.toString()))
                {
                    numBuffers.setLength(0);
                }
                // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit;
                // KEYCODE_5 minus KEYCODE_0 is 5. A lone leading "0" was cleared just before, so 0
                // then 5 becomes "5", not "05".
                numBuffers.append((keyCode - KeyEvent.KEYCODE_0));
                int tvNum = Integer.parseInt(numBuffers.toString());
                setTvNum(tvNum);
                Message message = Message.obtain();
                message.what = MSG_NUM_TV;
                message.obj = numBuffers.toString();
                // The pending MSG_NUM_TV was removed above, so each digit restarts the 1200 ms
                // window; typing 1 then 2 quickly sends only "12".
                handler.sendMessageDelayed(message, 1200);
            }else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) // ok按钮
            {
                zeroVolume = false;
                needPause = false;

                Intent intent = new Intent(this, HistoryDialogActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_HISTORY);

            }

        }else if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE_HISTORY)
        {
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                // 快进或快退
                if(lyTimeInfo.getVisibility() != View.VISIBLE)
                {
                    // The first left/right press while the time bar is hidden only shows the info
                    // panel and consumes the key; seeking starts with the next press.
                    EpgInfoBean epgInfoBean = GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
                    showHistoryUI(epgInfoBean.getName(), epgInfoBean.getTitle());
                    handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                    return true;
                }
                // Snapshot taken only at the start of a burst, so the preview below adds seekCount
                // * 30 to a fixed position. For example, nowTime 600 and three right presses
                // preview 690.
                if(seekCount == 0)
                {
                    nowTime = lastPlayTime;
                }
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    seekCount--;
                }else
                {
                    seekCount++;
                }
                // seekStart is called on each press before the preview is computed; the actual
                // seek happens in MSG_SEEK.
                wlMedia.seekStart();
                double seekTime = nowTime + seekCount * 30;
                if(seekTime >= wlMedia.getDuration())
                {
                    seekTime = wlMedia.getDuration() - 1;
                }
                if(seekTime < 0)
                {
                    seekTime = 0;
                }
                // Progress is a fraction of the duration. For example, 690 of 3600 seconds gives
                // about 0.19.
                wlSeekBar.setProgress(seekTime / wlMedia.getDuration());
                rlEpgInfo.setVisibility(View.VISIBLE);
                lyTimeInfo.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_HIDE_INFO);
                handler.removeMessages(MSG_SEEK);
                Message message = Message.obtain();
                message.obj = seekCount;
                message.what = MSG_SEEK;
                // Each press replaces the pending seek, so the jump runs 500 ms after the last
                // press with the summed count.
                handler.sendMessageDelayed(message, 500);
            }

        }else if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_VIDEO)
        {
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // 快进或快退
                if(lyTimeInfo.getVisibility() != View.VISIBLE)
                {
                    EpgInfoBean epgInfoBean = GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
                    showMovieTvUI(epgInfoBean.getName(), epgInfoBean.getTitle(), "");
                    handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
                    return true;
                }
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    seekCount--;
                }else
                {
                    seekCount++;
                }
                wlMedia.seekStart();
                // Video mode measures the preview from lastPlayTime directly, with no snapshot
                // into nowTime.
                double seekTime = lastPlayTime + seekCount * 30;
                if(seekTime >= wlMedia.getDuration())
                {
                    seekTime = wlMedia.getDuration() - 1;
                }
                if(seekTime < 0)
                {
                    seekTime = 0;
                }
                wlSeekBar.setProgress(seekTime / wlMedia.getDuration());
                rlEpgInfo.setVisibility(View.VISIBLE);
                lyTimeInfo.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_HIDE_INFO);
                handler.removeMessages(MSG_SEEK);
                Message message = Message.obtain();
                message.obj = seekCount;
                message.what = MSG_SEEK;
                handler.sendMessageDelayed(message, 500);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a lookup bean with the current play type and channel number and asks TvApplication
     * for the bean num steps away: 1 next, -1 previous.
     */
    private PlayBean getPlayBean(int num) {
        PlayBean playBean = new PlayBean();
        playBean.setPlayType(TvApplication.getInstance().getPlayType());
        playBean.setNum(TvApplication.getInstance().getTvNum());
        return TvApplication.getInstance().getPlayBean(playBean, num);
    }

    /**
     * Removes any pending hide so the number stays visible until a later action schedules a new
     * one.
     */
    private void setTvNum(int num) {
        tvNum.setText(String.valueOf(num));
        handler.removeMessages(MSG_HIDE_INFO);
        tvNum.setVisibility(View.VISIBLE);
    }

    /**
     * A negative num leaves the channel number label untouched. Empty now/after texts keep only
     * the label prefixes until getEpgInfoSuccess fills them in. The time bar and intro are hidden
     * because live streams are not seekable here.
     */
    private void showLiveUI(int num, String name, String now, String after)
    {
        if(num >= 0)
        {
            setTvNum(num);
        }
        tvName.setText(name);
        if(TextUtils.isEmpty(now))
        {
            tvNow.setText("当前播放：");
        }else
        {
            tvNow.setText("当前播放：" + now);
        }
        if(TextUtils.isEmpty(after))
        {
            tvAfter.setText("稍后播放：");
        }else
        {
            tvAfter.setText("稍后播放：" + after);
        }
        rlEpgInfo.setVisibility(View.VISIBLE);
        lyTimeInfo.setVisibility(View.GONE);
        tvIntro.setVisibility(View.GONE);
    }

    /**
     * The "after" line is made INVISIBLE rather than GONE, so it keeps its space in the layout;
     * getEpgInfoSuccess makes it visible again.
     */
    private void showHistoryUI(String name, String title)
    {
        tvName.setText(name);
        tvNow.setText("当前播放：" + title);
        tvAfter.setVisibility(View.INVISIBLE);
        lyTimeInfo.setVisibility(View.VISIBLE);
        tvIntro.setVisibility(View.GONE);
        rlEpgInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Only non-empty arguments overwrite a label, so passing "" keeps the text from the previous
     * item.
     */
    private void showMovieTvUI(String name, String title, String info)
    {
        if(!TextUtils.isEmpty(name))
        {
            tvName.setText(name);
        }
        if(!TextUtils.isEmpty(title))
        {
            tvNow.setText(title);
        }
        if(!TextUtils.isEmpty(info))
        {
            tvIntro.setText(info);
        }
        rlEpgInfo.setVisibility(View.VISIBLE);
        tvIntro.setVisibility(View.VISIBLE);
        tvAfter.setVisibility(View.GONE);
        lyTimeInfo.setVisibility(View.VISIBLE);
    }

    /**
     * With an empty url nothing is reset and the previous source and options stay. In every case
     * the start time is recorded and next() is called on the player.
     */
    private void play(String url, String header, Map<String, String> parameter)
    {
        if(!TextUtils.isEmpty(url))
        {
            nowTime = 0;
            lastPlayTime = 0;
            tvDuration.setText("00:00");
            tvTime.setText("00:00");
            // The player source comes from nowSource, which callers usually set before calling.
            // The url argument fills it only when nowSource is still empty.
            if(TextUtils.isEmpty(nowSource))
            {
                nowSource = url;
            }
            // Options are cleared before the new ones are applied, so headers or parameters from
            // the last item do not carry over.
            wlMedia.clearOptions();
            wlMedia.setSource(P2pUtil.parseStreamUrl(nowSource));
            if (parameter != null)
            {
                for (String key : parameter.keySet()) {
                    wlMedia.setOptions(key, parameter.get(key));
                }
            }
            // Clamps the probe size into [500000, 8000000]; the initial 32 becomes 500000, and
            // 9000000 would become 8000000.
            if (probeSize < 500000)
                probeSize = 500000;
            if (probeSize > 8000000)
                probeSize = 8000000;

        }
        lastTime = System.currentTimeMillis();
        wlMedia.next();

    }

    /**
     * Loads the series record by id or creates one, adds the episode name to its played list, and
     * saves it back through TvApplication. The same name added twice is passed to add again.
     */
    private void addWatchedTvs(String id, String name, String count)
    {
        WatchedTvBean watchedTvBean = getWatchedTvs(id);
        if (watchedTvBean == null)
        {
            watchedTvBean = new WatchedTvBean();
            watchedTvBean.setId(id);
        }
        watchedTvBean.setName(name);
        watchedTvBean.getPlayedCount().add(count);
        TvApplication.getInstance().setWatchedTvs(watchedTvBean);
    }

    private WatchedTvBean getWatchedTvs(String id)
    {
        return TvApplication.getInstance().getWatchedTvs(id);
    }


    /**
     * Player callbacks arrive on the main thread, so the view updates here are made directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBean eventBusBean) {

        // Playback starts only on the prepared event. The duration label is set only for sources
        // that report a positive duration, so it stays "00:00" for live streams.
        if (eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_ONPREPARED) {
            wlMedia.start();
            started = true;
            if (wlMedia.getDuration() > 0) {
                tvDuration.setText(WlTimeUtil.secondToTimeFormat(wlMedia.getDuration()));
            }
        } else if (eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_ONLOAD) {
            // A load event cancels any pending MSG_LOAD_TIMEOUT.
            handler.removeMessages(MSG_LOAD_TIMEOUT);

        } else if (eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_ONCOMPLETE) {
            WlComplete complete = (WlComplete) eventBusBean.getObj();
            // Only an end-of-file completion calls next(); other completion kinds are ignored
            // here.
            if (complete == WlComplete.WL_COMPLETE_EOF) {
                wlMedia.next();
            }
        } else if (eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_TIMEINFO) {
            // The event payload is the position in seconds; it feeds seek calculations as well as
            // the time label and seek bar.
            lastPlayTime = (double) eventBusBean.getObj();
            wlSeekBar.setProgress(lastPlayTime / wlMedia.getDuration());
            tvTime.setText(WlTimeUtil.secondToTimeFormat(lastPlayTime));
        } else if (eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_SEEKFINISH) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
        } else if (eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_PAUSE) {
            boolean pause = (boolean) eventBusBean.getObj();
            // The pause icon appears only for sources with a known duration after playback has
            // started; otherwise it is always hidden.
            if(wlMedia.getDuration() > 0 && started)
            {
                if(pause)
                {
                    ivPause.setVisibility(View.VISIBLE);
                }else
                {
                    ivPause.setVisibility(View.GONE);
                }
            }else
            {
                ivPause.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void getEpgInfoFail(String msg) {

    }

    /**
     * Finds the first guide entry whose start-to-end range contains now, with both ends inclusive.
     * It shows that entry, plus the next entry when one exists. If no entry matches or the list is
     * empty, the labels keep their current text.
     */
    @Override
    public void getEpgInfoSuccess(List<EpgInfoBean> epgInfoBeans, long now) {
        int total = epgInfoBeans.size();
        for(int i = 0; i < total; i++)
        {
            if(now >= epgInfoBeans.get(i).getStarttime() && now <= epgInfoBeans.get(i).getEndtime())
            {
                tvNow.setText("当前播放：" + epgInfoBeans.get(i).getTitle() + "  " + DateUtil.timestampToString(epgInfoBeans.get(i).getStarttime(), "HH:mm") + "-" + DateUtil.timestampToString(epgInfoBeans.get(i).getEndtime(), "HH:mm"));
                // The bound check keeps i + 1 in range when the current programme is the last one
                // in the list.
                if(i < total - 1)
                {
                    if(tvAfter.getVisibility() != View.VISIBLE)
                    {
                        tvAfter.setVisibility(View.VISIBLE);
                    }
                    tvAfter.setText("稍后播放：" + epgInfoBeans.get(i + 1).getTitle() + "  " + DateUtil.timestampToString(epgInfoBeans.get(i + 1).getStarttime(), "HH:mm") + "-" + DateUtil.timestampToString(epgInfoBeans.get(i + 1).getEndtime(), "HH:mm"));
                }
                break;
            }
        }
    }


    /**
     * Returns the UDP address unless it is empty or the literal "null", and returns url otherwise.
     * As a side effect it always stores url in nowSource, which play() uses as its source.
     */
    private String choiceUrl(String url, String udp)
    {
        String nowUrl = url;
        if(!TextUtils.isEmpty(udp) && !udp.equals("null"))
        {
            nowUrl = udp;
        }
        nowSource = url;
        return nowUrl;
    }

    private void startAvService()
    {
    }

    private void stopAvService()
    {
    }
}
