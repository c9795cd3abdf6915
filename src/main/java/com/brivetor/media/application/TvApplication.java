/*
 * Keeps process-wide app state in a singleton reached through getInstance: login details, the
 * welcome, home config and menu data loaded by TvModelImpl, the channel list, the current channel
 * number, the episode list and watched records. Channel selection goes through select, which
 * updates tvNum and also writes the channel URL to shared preferences. As a result getNowPlayBean,
 * setTvNum and getPlayBean all persist the chosen URL. The launch-home flag lives only in shared
 * preferences, and isLive combines it with the server config.
 */
package com.brivetor.media.application;

import android.app.Application;

import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.bean.WatchedTvBean;
import com.brivetor.media.bean.WelcomeBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.util.SharedpreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用状态：登录信息、首页数据、频道列表和当前播放
 */
public class TvApplication extends Application {

    /**
     * Preference key under KEY_IPTV_INFO for the launch-home flag.
     */
    private static final String VALUE_LAUNCH_HOME = "launch_home";

    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static TvApplication instance;

    private boolean init;
    private boolean start;
    private boolean home;
    private String account;
    private String endTime;
    private String miniVideo;
    private String lastPlayInfoJson;
    /**
     * Defaults to live until setPlayType changes it.
     */
    private PlayType playType = PlayType.PLAY_TYPE_LIVE;
    /**
     * -1 means nothing has been selected yet; getNowPlayBean then falls back to the first channel.
     */
    private int tvNum = -1;
    private WelcomeBean welcomeBean;
    private HomeConfigBean homeConfigBean;
    private HomeMenuBean homeMenuBean;
    /**
     * Replaced wholesale by setPlayBeans; lookups scan it in order, so with duplicate numbers the
     * first channel wins.
     */
    private List<PlayBean> playBeans = new ArrayList<>();
    private List<MovieDetailBean.EpisodeBean> episodes = new ArrayList<>();
    /**
     * Keyed by WatchedTvBean id; storing a bean with an existing id replaces the earlier one.
     */
    private Map<String, WatchedTvBean> watchedTvs = new HashMap<>();

    public static TvApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMiniVideo() {
        return miniVideo;
    }

    public boolean isLaunchHome() {
        // Any stored value other than the exact string "false", including null, reads as true.
        return !"false".equals(SharedpreferencesUtil.readString(this, SharedpreferencesUtil.KEY_IPTV_INFO, VALUE_LAUNCH_HOME));
    }

    public void setLaunchHome(boolean launchHome) {
        SharedpreferencesUtil.write(this, SharedpreferencesUtil.KEY_IPTV_INFO, VALUE_LAUNCH_HOME, String.valueOf(launchHome));
    }

    /**
     * 直播模式：首页配置允许直播，且开机设置为直播
     */
    public boolean isLive() {
        // Needs the config to be loaded, its live field to equal "true", and the launch-home flag
        // to be off; before the config arrives this is always false.
        return homeConfigBean != null && "true".equals(homeConfigBean.getLive()) && !isLaunchHome();
    }

    public PlayType getPlayType() {
        return playType;
    }

    public void setPlayType(int value) {
        // Unknown codes fall back through PlayType.valueOf(int): 3 gives PLAY_TYPE_VIDEO, 9 gives
        // PLAY_TYPE_LIVE.
        playType = PlayType.valueOf(value);
    }

    public String getLastPlayInfoJson() {
        return lastPlayInfoJson;
    }

    public void setLastPlayInfoJson(String lastPlayInfoJson) {
        this.lastPlayInfoJson = lastPlayInfoJson;
    }

    public WelcomeBean getWelcomeBean() {
        return welcomeBean;
    }

    public void setWelcomeBean(WelcomeBean welcomeBean) {
        this.welcomeBean = welcomeBean;
    }

    public HomeConfigBean getHomeConfigBean() {
        return homeConfigBean;
    }

    public void setHomeConfigBean(HomeConfigBean homeConfigBean) {
        this.homeConfigBean = homeConfigBean;
    }

    public HomeMenuBean getHomeMenuBean() {
        return homeMenuBean;
    }

    public void setHomeMenuBean(HomeMenuBean homeMenuBean) {
        this.homeMenuBean = homeMenuBean;
    }

    public List<PlayBean> getPlayBeans() {
        return playBeans;
    }

    public void setPlayBeans(List<PlayBean> playBeans) {
        this.playBeans = playBeans;
    }

    public int getTvNum() {
        return tvNum;
    }

    public void setTvNum(int num) {
        // A number with no matching channel leaves tvNum and the stored URL unchanged.
        PlayBean playBean = findPlayBean(num);
        if (playBean != null) {
            select(playBean);
        }
    }

    /**
     * 当前频道，未选过时为第一个频道
     */
    public PlayBean getNowPlayBean() {
        PlayBean playBean = findPlayBean(tvNum);
        // Selecting the fallback makes it current, so later calls find it by number; an empty list
        // returns null.
        if (playBean == null && !playBeans.isEmpty()) {
            playBean = playBeans.get(0);
            select(playBean);
        }
        return playBean;
    }

    /**
     * 从节目号为 bean.getNum() 的频道起移动 step 个频道（首尾相接），step 为 0 时取该节目号的频道，
     * 没有则为 null；结果成为当前频道
     */
    public PlayBean getPlayBean(PlayBean bean, int step) {
        // index is -1 when the bean's number is not in the list.
        int index = playBeans.indexOf(findPlayBean(bean.getNum()));
        if (step == 0 && index < 0) {
            return null;
        }
        if (playBeans.isEmpty()) {
            return null;
        }
        int size = playBeans.size();
        // The double modulo keeps the index in range for negative steps: with 5 channels, index 0
        // and step -1 give ((0-1)%5+5)%5 = 4, the last channel, while index 4 and step 1 give 0.
        // An unknown number with a non-zero step starts from index 0.
        PlayBean playBean = playBeans.get(((Math.max(index, 0) + step) % size + size) % size);
        select(playBean);
        return playBean;
    }

    /**
     * Linear scan; returns null when no channel has that number.
     */
    private PlayBean findPlayBean(int num) {
        for (PlayBean playBean : playBeans) {
            if (playBean.getNum() == num) return playBean;
        }
        return null;
    }

    /**
     * Besides updating tvNum, persists the chosen URL under VALUE_NOW_URL in KEY_IPTV_INFO.
     */
    private void select(PlayBean playBean) {
        tvNum = playBean.getNum();
        SharedpreferencesUtil.write(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_NOW_URL, playBean.getUrl());
    }

    public void setEpisodes(List<MovieDetailBean.EpisodeBean> episodes) {
        this.episodes = episodes;
    }

    /**
     * 正在播放的影片中名为 count 的一集之后的一集，最后一集之后为 null
     */
    public MovieDetailBean.EpisodeBean getNextEpisode(String count) {
        // Stops before the last index, so the last episode never matches and i+1 stays in range;
        // an empty list skips the loop. With names A, B, C, count B returns C and count C returns
        // null.
        for (int i = 0; i < episodes.size() - 1; i++) {
            if (episodes.get(i).getName().equals(count)) return episodes.get(i + 1);
        }
        return null;
    }

    public WatchedTvBean getWatchedTvs(String id) {
        return watchedTvs.get(id);
    }

    public void setWatchedTvs(WatchedTvBean watchedTvBean) {
        // The bean's getId value is the key; HashMap also accepts a null id.
        watchedTvs.put(watchedTvBean.getId(), watchedTvBean);
    }
}
