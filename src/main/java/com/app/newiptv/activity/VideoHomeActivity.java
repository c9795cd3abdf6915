/*
 * Runs a TV home screen that plays a small window video or a full-screen background video, shows a
 * clock with a lunar date, a horizontal menu row and up to four sidebar tiles, all laid out from
 * the home config held by the application object. onCreate sends the user to login when the app is
 * not initialised, then builds the UI, starts a once-per-second clock, fills the menu adapter and
 * calls checkPlay to pick a stream for the shared player. Menu and tile clicks open other screens
 * or go through checkInstallOrDownload, which downloads an APK, reports progress through
 * handlerInstall and then installs it with a shell command on a worker thread. EventBus messages
 * start the player when it is prepared, pick a stream again when playback ends, and rebuild the
 * menu when the custom app list changes, but only while recMsg is true.
 */
package com.app.newiptv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.brivetor.media.R;
import com.brivetor.media.adapter.HomeMenuAdapter;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.base.BaseRecyclerAdapter;
import com.brivetor.media.bean.AppInfoBean;
import com.brivetor.media.bean.AppInstallBean;
import com.brivetor.media.bean.BaseBean;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeItemBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.HomeWindowBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.customer.CustomActivity;
import com.brivetor.media.mvp.view.customer.MoreAppsActivity;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.mvp.view.movie.MovieActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.mvp.view.projection.WlProjectionActivity;
import com.brivetor.media.mvp.view.setting.SettingActivity;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.player.WlMediaPlayerUtil;
import com.brivetor.media.util.ApkUtil;
import com.brivetor.media.util.AvInfoUtil;
import com.brivetor.media.util.DensityUtil;
import com.brivetor.media.util.DownloadUtil;
import com.brivetor.media.util.ImageLoader;
import com.brivetor.media.util.LunarUtil;
import com.brivetor.media.util.P2pUtil;
import com.brivetor.media.util.SharedpreferencesUtil;
import com.brivetor.media.util.ViewUtil;
import com.brivetor.media.widget.WlRelativeLayout;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseActivity, which supplies setRecyclerViewLinearManager and showToast as used below.
 */
public class VideoHomeActivity extends BaseActivity {

    @BindView(R.id.wlsurfaceview)
    WlSurfaceView wlSurfaceView;

    @BindView(R.id.wlsurfaceview_bg)
    WlSurfaceView wlSurfaceViewBg;

    @BindView(R.id.rl_video)
    WlRelativeLayout rlVideo;

    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;

    @BindView(R.id.ly_window)
    LinearLayout lyWindow;

    @BindView(R.id.ly_one)
    LinearLayout lyOne;

    @BindView(R.id.ly_two)
    LinearLayout lyTwo;

    @BindView(R.id.rl_one)
    WlRelativeLayout rlOne;

    @BindView(R.id.rl_two)
    WlRelativeLayout rlTwo;

    @BindView(R.id.rl_three)
    WlRelativeLayout rlThree;

    @BindView(R.id.rl_four)
    WlRelativeLayout rlFour;

    @BindView(R.id.iv_one)
    ImageView ivOne;

    @BindView(R.id.iv_two)
    ImageView ivTwo;

    @BindView(R.id.iv_three)
    ImageView ivThree;

    @BindView(R.id.iv_four)
    ImageView ivFour;

    @BindView(R.id.iv_setting)
    ImageView ivSetting;

    @BindView(R.id.tv_date)
    TextView tvDate;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_lunar)
    TextView tvLunar;

    @BindView(R.id.tv_now_time)
    TextView tvNowTime;

    @BindView(R.id.iv_logo)
    ImageView ivLogo;

    @BindView(R.id.iv_bg)
    ImageView ivBg;

    @BindView(R.id.iv_menu)
    ImageView ivMenu;

    @BindView(R.id.pb_progress_one)
    ProgressBar pbOne;

    @BindView(R.id.pb_progress_two)
    ProgressBar pbTwo;

    @BindView(R.id.pb_progress_three)
    ProgressBar pbThree;

    @BindView(R.id.pb_progress_four)
    ProgressBar pbFour;

    @BindView(R.id.rl_menu)
    RelativeLayout rlMenu;

    /**
     * Cleared when the player, projection or movie screen is opened and set again in onResume;
     * onPause reads it only in live mode.
     */
    private boolean zeroVolume = true;
    private WlMedia wlMedia;
    /**
     * Outside live mode, onPause stops the player only while this is true.
     */
    private boolean needPause = false;

    /**
     * Starts true; only when the config enables live does onCreate replace it with the launch-home
     * setting, and a false value opens the live player at once.
     */
    private boolean home = true;
    /**
     * Number of sidebar tiles, taken from the window's sidebar string and truncated to an int, so
     * "3.0" gives 3; setAdUI acts on the values 0 to 4.
     */
    private int adSize = 0;
    /**
     * Set once a custom app list arrives by event, so that later resumes give focus back to the
     * menu row.
     */
    private boolean menuFocus = false;

    /**
     * Busy flag that allows one download or install at a time. checkInstallOrDownload sets it. It
     * is cleared when the download fails, when the install thread ends, or when the app turns out
     * to be installed already.
     */
    private boolean doAppSomething = false;
    /**
     * Reset to 0 before each checkPlay so it is probed again from the URL, then clamped to the
     * range 500000 to 6000000.
     */
    private long probeSize = 0;

    private HomeMenuAdapter homeMenuAdapter;
    /**
     * List the adapter displays; sortMenus clears and refills it in place so the adapter keeps the
     * same reference.
     */
    private List<HomeMenuBean.Menu> menus;
    /**
     * Custom-app entries from the last sortMenus run; getCusAppPackageName reads their package
     * names from url.
     */
    private List<HomeMenuBean.Menu> cusMenus;
    /**
     * Server menu list as held by the application; sortMenus rebuilds menus from it every time.
     */
    private List<HomeMenuBean.Menu> onLineMenus;
    private HomeConfigBean configBean;
    /**
     * Gate for onMessageEvent: set true in onResume and false in goPlayerActivity, so events are
     * ignored while the player screen is in front.
     */
    private boolean recMsg = false;

    /**
     * Accepts dot-separated segments that each start with a letter. For example "com.example.app"
     * matches, while "1app" and "com..app" do not.
     */
    private static final Pattern PACKAGE_NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without init data the config is unavailable, so the user is routed to login and the
        // method returns before registering with EventBus or reading the config.
        if(!TvApplication.getInstance().isInit()) {
            startActivity(new Intent(VideoHomeActivity.this, LoginActivity.class));
            finish();
            return;
        }
        EventBus.getDefault().register(this);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Nearly every method below reads configBean, and its flag getters must return non-null
        // strings because equals is called on them.
        configBean = TvApplication.getInstance().getHomeConfigBean();

        if(configBean.getLive().equals("true")) {
            home = TvApplication.getInstance().isLaunchHome();
        }

        if(configBean.getWindow() != null) {
            // The sidebar count arrives as a numeric string; parseFloat followed by the int cast
            // truncates it, so "2.9" gives 2.
            adSize = (int) Float.parseFloat(configBean.getWindow().getSidebar());
        }
        // setUI binds surfaces and sizes the video window, and setAdUI may then hide rlVideo and
        // the tiles. checkPlay at the end reads those visibilities to decide whether to start
        // playback, so this order matters.
        setUI();
        setAdUI(adSize, configBean.getWindow());
        updateTime();
        wlMedia = WlMediaPlayerUtil.getInstance().getWlMedia();
        rlVideo.setAnimalEnable(false);

        setAdapter();

        // With live enabled and launch-home off, the live player opens right away while the home
        // screen still finishes setting up behind it.
        if(!home) {
            TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
            goPlayerActivity();
        }
        // Zero makes checkPlay probe the stream again instead of reusing an old value.
        probeSize = 0;
        checkPlay();
    }


    private void setUI() {

        // The settings icon shows if any of the four config sections is enabled; the settings
        // screen receives all four flags as extras.
        if(configBean.getSetting().equals("true") || configBean.getUser().equals("true") || configBean.getLive().equals("true") || configBean.getExpires().equals("true")) {
            ivSetting.setVisibility(View.VISIBLE);
        }else {
            ivSetting.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(configBean.getBackground())) {
            // A background ending in .mp4 plays as video on the background surface. Any other
            // value is loaded as an image URL, and the player is bound to the small window surface
            // instead.
            if(configBean.getBackground().endsWith(".mp4")) {
                wlSurfaceViewBg.setWlMedia(wlMedia);
            }else {
                wlSurfaceView.setWlMedia(wlMedia);
                wlSurfaceViewBg.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadNormalImg(this, configBean.getBackground(), ivBg);
            }
        }else {
            wlSurfaceViewBg.setVisibility(View.INVISIBLE);
        }

        tvName.setText(configBean.getTitle());
        ImageLoader.getInstance().loadNormalImg(this, configBean.getLogo_url(), ivLogo);
        ImageLoader.getInstance().loadNormalImg(this, configBean.getNavigation_column().getColumn_background(), ivMenu);
        // The menu row bounds come from the navigation column's four edge values, passed to
        // ViewUtil.reSizeView.
        ViewUtil.reSizeView(this, rlMenu, configBean.getNavigation_column().getLeft(), configBean.getNavigation_column().getUp(), configBean.getNavigation_column().getRight(), configBean.getNavigation_column().getLower());

        if(configBean.getWindow() == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlVideo.getLayoutParams();
        // up and lower are fractions of screen height. For example, up 0.1 and lower 0.3 on a 1080
        // px screen give 0.6 × 1080 = 648 px height and 648 × 16 / 9 = 1152 px width, with a 50 dp
        // left margin.
        float winHeight = (1 - configBean.getWindow().getUp() - configBean.getWindow().getLower()) * DensityUtil.getScreenHeight(this);
        params.height = (int) winHeight;
        params.width = (int)(winHeight * 16 / 9);
        params.leftMargin = DensityUtil.dip2px(this, 50);
        params.topMargin = (int) (configBean.getWindow().getUp() * DensityUtil.getScreenHeight(this));
        params.bottomMargin = (int) (configBean.getWindow().getLower() * DensityUtil.getScreenHeight(this));
        rlVideo.setLayoutParams(params);
        rlVideo.requestLayout();

        // The sidebar container gets the same top and bottom margins as the video window, so the
        // tiles line up with it.
        RelativeLayout.LayoutParams paramsWindow = (RelativeLayout.LayoutParams) lyWindow.getLayoutParams();
        paramsWindow.topMargin = (int) (configBean.getWindow().getUp() * DensityUtil.getScreenHeight(this));
        paramsWindow.bottomMargin = (int) (configBean.getWindow().getLower() * DensityUtil.getScreenHeight(this));
        lyWindow.setLayoutParams(paramsWindow);
        lyWindow.requestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are accepted again now that this screen is visible.
        recMsg = true;
        probeSize = 0;
        checkPlay();
        // Rebinds the player to the surface that suits the background, using the same rule as
        // setUI.
        if(!TextUtils.isEmpty(configBean.getBackground()) && configBean.getBackground().endsWith(".mp4")) {
            wlSurfaceViewBg.setWlMedia(wlMedia);
        }else {
            wlSurfaceView.setWlMedia(wlMedia);
            wlSurfaceViewBg.setVisibility(View.INVISIBLE);
        }
        // Playback is moved on only when one of the video surfaces is visible.
        if(wlSurfaceViewBg.getVisibility() == View.VISIBLE || rlVideo.getVisibility() == View.VISIBLE) {
            wlMedia.next();
        }
        zeroVolume = true;
        if(menuFocus) {
            rvMenu.requestFocus();
        }

        // Tells the application object that the home screen is in front.
        TvApplication.getInstance().setHome(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Outside live mode the player is stopped only when needPause is set.
        if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE) {
            if(zeroVolume) {
            }
        }else {
            if(needPause) {
                wlMedia.stop();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending clock tick so the runnable stops rescheduling itself; the unregister
        // pairs with the register in onCreate.
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }

    private void setAdapter() {

        menus = new ArrayList<>();
        cusMenus = new ArrayList<>();
        // onLineMenus keeps this same list reference, and sortMenus copies from it.
        List<HomeMenuBean.Menu> homeMenus = TvApplication.getInstance().getHomeMenuBean().getData().getMenus();
        onLineMenus = homeMenus;
        if(homeMenus != null) {
            menus.addAll(homeMenus);
        }

        // The adapter receives the menus list itself, and sortMenus later refills that list in
        // place.
        homeMenuAdapter = new HomeMenuAdapter(this, menus, configBean.getChecked());
        // Download progress triggers notifyDataSetChanged repeatedly; stable ids and a null item
        // animator are set before the adapter is attached.
        homeMenuAdapter.setHasStableIds(true);
        setRecyclerViewLinearManager(rvMenu, LinearLayoutManager.HORIZONTAL);
        rvMenu.setAdapter(homeMenuAdapter);
        rvMenu.setItemAnimator(null);

        // Saved custom app package names, stored as a JSON string array by onMessageEvent. A null
        // result makes sortMenus add no custom apps.
        String cusapps = SharedpreferencesUtil.readString(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_CUSAPPS);

        List<String> appPacks = GsonFormatUtil.formatJson(cusapps, new TypeToken<List<String>>(){}.getType());
        sortMenus(onLineMenus, appPacks);

        homeMenuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(BaseBean bb, int position) {

                // Dispatches on the menu type; a type that matches none of the branches does
                // nothing.
                HomeMenuBean.Menu menu = (HomeMenuBean.Menu) bb;

                if("live".equals(menu.getType())) {
                    goPlayerActivity();
                }else if("projection".equals(menu.getType())) {
                    // Before leaving for another screen, the player is stopped and both flags are
                    // cleared so onPause does not act on the player.
                    zeroVolume = false;
                    needPause = false;
                    wlMedia.stop();
                    Intent intent = new Intent(VideoHomeActivity.this, WlProjectionActivity.class);
                    startActivity(intent);

                } else if ("video".equals(menu.getType())) {
                    // The movie screen receives the chosen video menu first, followed by the other
                    // video menus.
                    List<HomeMenuBean.Menu> videos = getVideoBeans(menu);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("menus", (Serializable) videos);
                    zeroVolume = false;
                    needPause = false;
                    wlMedia.stop();
                    Intent intent = new Intent(VideoHomeActivity.this, MovieActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if ("app".equals(menu.getType())) {
                    HomeMenuBean.App app = menu.getApp();
                    // App menus pass the menu itself so that download progress is drawn in its
                    // cell; tiles pass a ProgressBar instead.
                    checkInstallOrDownload(app, menu, null);
                } else if ("custom".equals(menu.getType())) {
                    wlMedia.stop();
                    // The custom screen gets the current custom-app package names as a JSON array,
                    // plus the configured custom count.
                    String json = getCusAppPackageName();
                    Intent intent = new Intent(VideoHomeActivity.this, CustomActivity.class);
                    intent.putExtra("customjson", json);
                    intent.putExtra("customCount", configBean.getCustom());
                    startActivity(intent);
                } else if ("allapp".equals(menu.getType())) {
                    wlMedia.stop();
                    Intent intent = new Intent(VideoHomeActivity.this, MoreAppsActivity.class);
                    startActivity(intent);
                } else if ("cusapp".equals(menu.getType())) {
                    // For cusapp entries, url holds the package name that sortMenus stored there.
                    ApkUtil.startActivityByPackageName(VideoHomeActivity.this, menu.getUrl());
                }
            }
        });
    }

    @OnClick(R.id.rl_video)
    public void onClickPlay(View view) {
        goPlayerActivity();
    }

    private void goPlayerActivity() {
        // With recMsg false, completion and prepared events no longer drive this screen's playback
        // while the player screen is in front.
        recMsg = false;
        zeroVolume = false;
        needPause = false;
        Intent intent = new Intent(this, PlayerActivity.class);
        startActivity(intent);
    }

    /**
     * Returns the selected menu followed by every other "video" menu in server order. For example,
     * server order [A video, B live, C video] with C selected gives [C, A]. contains uses
     * Menu.equals to skip the selected entry.
     */
    private List<HomeMenuBean.Menu> getVideoBeans(HomeMenuBean.Menu selMenu) {
        List<HomeMenuBean.Menu> videos = new ArrayList<>();
        videos.add(selMenu);
        List<HomeMenuBean.Menu> menusTmp = TvApplication.getInstance().getHomeMenuBean().getData().getMenus();
        for(HomeMenuBean.Menu menu : menusTmp) {
            if("video".equals(menu.getType()) && !videos.contains(menu)) {
                videos.add(menu);
            }
        }
        return videos;
    }

    /**
     * Left empty, so the Back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @OnClick(R.id.iv_setting)
    public void onClickSetting(View view) {
        // Playback stops before leaving, and the four config flags go to the settings screen as
        // extras.
        wlMedia.stop();
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("setting", configBean.getSetting());
        intent.putExtra("user", configBean.getUser());
        intent.putExtra("live", configBean.getLive());
        intent.putExtra("expires", configBean.getExpires());
        startActivity(intent);
    }


    /**
     * Handler created on the main thread at field init. The runnable calls updateTime, which posts
     * the runnable again, forming a one-second loop that starts in onCreate.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
        }
    };

    /**
     * Each field is zero-padded to two digits. For example, 9 March at 07:05 shows month "03", day
     * "09" and time "07:05".
     */
    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        String minute = calendar.get(Calendar.MINUTE) + "";
        String second = calendar.get(Calendar.SECOND) + "";
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            month = "0" + month;
        }
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + day;
        }
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + hour;
        }
        if (calendar.get(Calendar.MINUTE) < 10) {
            minute = "0" + minute;
        }
        if (calendar.get(Calendar.SECOND) < 10) {
            second = "0" + second;
        }
        LunarUtil lunar = new LunarUtil(calendar);
        // The lunar line is LunarUtil's cyclical year name, then the year unit, then its toString
        // text.
        String lunarStr = lunar.cyclical() + "年" + lunar.toString();
        tvLunar.setText(lunarStr);
        tvNowTime.setText(hour + ":" + minute);
        tvDate.setText(year + "年" + month + "月" + day + "日");
        // Reschedules itself one second later until onDestroy removes the callback.
        handler.postDelayed(runnable, 1000);
    }


    /**
     * 检查正在播放的视频，并播放
     */
    private void checkPlay() {
        // The play type is reset to live on every call, including calls from completion events.
        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
        // Source priority: a window video ending in .mp4 replaces the stored mini video, and an
        // .mp4 background replaces both, joined to the HTTP base URL. getVideo_window must be
        // non-null whenever a window is configured.
        String miniVideo = TvApplication.getInstance().getMiniVideo();
        if(configBean.getWindow() != null && configBean.getWindow().getVideo_window().endsWith(".mp4")) {
            miniVideo = configBean.getWindow().getVideo_window();
        }

        if(!TextUtils.isEmpty(configBean.getBackground()) && configBean.getBackground().endsWith(".mp4")) {
            miniVideo = HttpMethod.getInstance().getBaseUrl() + configBean.getBackground();
        }

        // With a source chosen, it is set and next() is called only if the window or background
        // surface is visible; if neither is visible, nothing plays.
        if(!TextUtils.isEmpty(miniVideo)) {
            if(rlVideo.getVisibility() == View.VISIBLE) {
                wlMedia.clearOptions();
                wlMedia.setSource(P2pUtil.parseStreamUrl(miniVideo));
                wlMedia.next();
            }else  if(wlSurfaceViewBg.getVisibility() == View.VISIBLE) {
                wlMedia.clearOptions();
                wlMedia.setSource(P2pUtil.parseStreamUrl(miniVideo));
                wlMedia.next();
            }
        }else {
            // Without a mini video, playback falls back to the current channel: options are
            // cleared, each of its player parameters is applied, and then its URL is set.
            PlayBean playBean = TvApplication.getInstance().getNowPlayBean();
            String url = playBean.getUrl();

            wlMedia.clearOptions();
            if(playBean.getPlavparameter() != null) {
                for(String key : playBean.getPlavparameter().keySet()) {
                    wlMedia.setOptions(key, playBean.getPlavparameter().get(key));
                }
            }
            wlMedia.setSource(P2pUtil.parseStreamUrl(url));

            // The probe runs only when probeSize is 0, and the result is clamped. For example,
            // 120000 becomes 500000 and 8000000 becomes 6000000.
            if(probeSize == 0) {
                probeSize = AvInfoUtil.getProbeSize(this, url);
            }
            if(probeSize < 500000){
                probeSize = 500000;
            }
            if(probeSize > 6000000) {
                probeSize = 6000000;
            }

            // Same visibility rule as the mini-video branch above.
            if(rlVideo.getVisibility() == View.VISIBLE) {
                wlMedia.setSource(P2pUtil.parseStreamUrl(url));
                wlMedia.next();
            }else  if(wlSurfaceViewBg.getVisibility() == View.VISIBLE) {
                wlMedia.setSource(P2pUtil.parseStreamUrl(url));
                wlMedia.next();
            }
        }
    }

    private void setAdUI(int adSize, final HomeWindowBean window) {

        // From the video window, up goes to the settings icon, right to the first tile and down to
        // the menu row.
        setFocusRoute(rlVideo, 0, ivSetting.getId(), rlOne.getId(), rvMenu.getId());

        // A window video value of "off" hides the small video window, which also stops checkPlay
        // from starting playback there.
        if(window != null && window.getVideo_window().equals("off")) {
            rlVideo.setVisibility(View.GONE);
        }

        // Each branch hides the tiles it does not use, wires D-pad moves among the rest and loads
        // images from sidebar_data in order. sidebar_data must therefore hold at least adSize
        // entries. Two tiles use rlOne and rlThree, three add rlFour, and four use all of them.
        if(adSize == 0) {
            lyOne.setVisibility(View.GONE);
            lyTwo.setVisibility(View.GONE);
            rlOne.setVisibility(View.GONE);
            rlTwo.setVisibility(View.GONE);
            rlThree.setVisibility(View.GONE);
            rlFour.setVisibility(View.GONE);
        }else if(adSize == 1) {
            lyTwo.setVisibility(View.GONE);
            rlTwo.setVisibility(View.GONE);
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(0).getUrl(), ivOne);
        }else if(adSize == 2) {
            rlTwo.setVisibility(View.GONE);
            rlFour.setVisibility(View.GONE);
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), 0, rlThree.getId());
            setFocusRoute(rlThree, rlVideo.getId(), rlOne.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(0).getUrl(), ivOne);
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(1).getUrl(), ivThree);
        }else if(adSize == 3) {
            rlTwo.setVisibility(View.GONE);
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), 0, rlThree.getId());
            setFocusRoute(rlThree, rlVideo.getId(), rlOne.getId(), rlFour.getId(), rvMenu.getId());
            setFocusRoute(rlFour, rlThree.getId(), rlOne.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(0).getUrl(), ivOne);
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(1).getUrl(), ivThree);
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(2).getUrl(), ivFour);
        }else if(adSize == 4) {
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), rlTwo.getId(), rlThree.getId());
            setFocusRoute(rlTwo, rlOne.getId(), ivSetting.getId(), 0, rlFour.getId());
            setFocusRoute(rlThree, rlVideo.getId(), rlOne.getId(), rlFour.getId(), rvMenu.getId());
            setFocusRoute(rlFour, rlThree.getId(), rlTwo.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(0).getUrl(), ivOne);
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(1).getUrl(), ivTwo);
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(2).getUrl(), ivThree);
            ImageLoader.getInstance().loadNormalImg(this, window.getSidebar_data().get(3).getUrl(), ivFour);
        }

        // Only sidebar entries named "app" react to a click: a minimal App is built from the
        // entry's package name and URL, and its tile's ProgressBar shows the download.
        rlOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeItemBean homeItemBean = window.getSidebar_data().get(0);
                if(homeItemBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(homeItemBean.getPackage_name());
                    app.setDownload(homeItemBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbOne);
                }
            }
        });

        rlTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeItemBean homeItemBean = window.getSidebar_data().get(1);
                if(homeItemBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(homeItemBean.getPackage_name());
                    app.setDownload(homeItemBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbTwo);
                }
            }
        });

        rlThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tile-to-entry mapping follows which tiles are shown. With four tiles rlThree is
                // entry 2; with two or three it is entry 1, the same entry whose image went into
                // ivThree.
                HomeItemBean homeItemBean = window.getSidebar_data().get(adSize == 4 ? 2 : 1);
                if(homeItemBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(homeItemBean.getPackage_name());
                    app.setDownload(homeItemBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbThree);
                }
            }
        });

        rlFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise rlFour is entry 3 with four tiles and entry 2 with three, matching the
                // image loaded into ivFour.
                HomeItemBean homeItemBean = window.getSidebar_data().get(adSize == 4 ? 3 : 2);
                if(homeItemBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(homeItemBean.getPackage_name());
                    app.setDownload(homeItemBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbFour);
                }
            }
        });

        // Swaps the settings icon image to show focus.
        ivSetting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ivSetting.setImageResource(R.mipmap.icon_setting_selected);
                }else {
                    ivSetting.setImageResource(R.mipmap.icon_setting);
                }
            }
        });
    }

    /**
     * Sets the view ids that D-pad focus moves to, in the order left, up, right, down.
     */
    private void setFocusRoute(View view, int left, int up, int right, int down) {
        view.setNextFocusLeftId(left);
        view.setNextFocusUpId(up);
        view.setNextFocusRightId(right);
        view.setNextFocusDownId(down);
    }

    /**
     * msg.what carries either a status or a percent: 100 means the download finished and obj is an
     * AppInstallBean, 200 means failure, and any other value is a progress percent with the menu
     * or ProgressBar as obj. This handler runs on the main thread.
     */
    Handler handlerInstall = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // On completion the indicator is filled and the tile bar hidden. The install then
                // runs on a new thread, because waitFor blocks until the shell command exits.
                final AppInstallBean appInstallBean = (AppInstallBean) msg.obj;
                if(appInstallBean.getObj() instanceof HomeMenuBean.Menu) {
                    HomeMenuBean.Menu m = (HomeMenuBean.Menu) appInstallBean.getObj();
                    m.setProgress(100);
                    homeMenuAdapter.notifyDataSetChanged();
                }
                if(appInstallBean.getObj() instanceof ProgressBar) {
                    ProgressBar ad = (ProgressBar) appInstallBean.getObj();
                    ad.setProgress(100);
                    ad.setVisibility(View.GONE);
                }
                showToast("安装中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Prepares a Looper for this worker thread before it calls into
                            // ApkUtil.
                            Looper.prepare();
                            Process process = Runtime.getRuntime().exec(appInstallBean.getCmd());
                            process.waitFor();
                            // After the shell install, the package is checked. If it is present
                            // the app is launched; otherwise ApkUtil.install is given the
                            // downloaded file. doAppSomething is cleared on every path, including
                            // exceptions.
                            boolean install = ApkUtil.isAppInstalled(VideoHomeActivity.this, appInstallBean.getPackageName());
                            if (install) {        // 安装成功，打开app
                                doAppSomething = false;
                                ApkUtil.startActivityByPackageName(VideoHomeActivity.this, appInstallBean.getPackageName());
                            } else {
                                ApkUtil.install(VideoHomeActivity.this, new File(appInstallBean.getPath()));
                                doAppSomething = false;
                            }
                        } catch (IOException | InterruptedException e) {
                            doAppSomething = false;
                        }
                    }
                }).start();
            } else if (msg.what == 200) {
                showToast("下载失败");
                // On failure the indicator is reset to 0 and the tile bar hidden; the menu or bar
                // comes straight from msg.obj here.
                if(msg.obj instanceof HomeMenuBean.Menu) {
                    HomeMenuBean.Menu m = (HomeMenuBean.Menu) msg.obj;
                    m.setProgress(0);
                    homeMenuAdapter.notifyDataSetChanged();
                }
                if(msg.obj instanceof ProgressBar) {
                    ProgressBar ad = (ProgressBar) msg.obj;
                    ad.setProgress(0);
                    ad.setVisibility(View.GONE);
                }
            } else {
                if(msg.obj != null) {
                    if(msg.obj instanceof HomeMenuBean.Menu) {
                        HomeMenuBean.Menu m = (HomeMenuBean.Menu) msg.obj;
                        // Progress is redrawn only after a rise of at least 5 points, limiting
                        // adapter refreshes. For example, from 40 a report of 43 is skipped and 45
                        // is drawn.
                        if(msg.what - m.getProgress() >= 5) {
                            m.setProgress(msg.what);
                            homeMenuAdapter.notifyDataSetChanged();
                        }
                    }
                    if(msg.obj instanceof ProgressBar) {
                        ProgressBar ad = (ProgressBar) msg.obj;
                        if(msg.what - ad.getProgress() >= 5) {
                            ad.setProgress(msg.what);
                        }
                        ad.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Steps run in order: validate, launch if already installed, refuse if busy, reset progress,
     * set busy, check again, then download. menu or adProgress names where progress is drawn, and
     * both may be null.
     */
    private void checkInstallOrDownload(final HomeMenuBean.App app, final HomeMenuBean.Menu menu, final ProgressBar adProgress) {

        if (app == null) {
            return;
        }

        // The package name must match PACKAGE_NAME_PATTERN, because downLoadApp puts it into a
        // file path and a shell command.
        if (TextUtils.isEmpty(app.getName()) || !isValidPackageName(app.getName())) {
            showToast("app下载出错");
            return;
        }

        if (TextUtils.isEmpty(app.getDownload())) {
            showToast("app下载出错");
            return;
        }
        // 先判断本地app是否安装，已安装则打开
        boolean install = ApkUtil.isAppInstalled(VideoHomeActivity.this, app.getName());
        if (install) {
            ApkUtil.startActivityByPackageName(VideoHomeActivity.this, app.getName());
            return;
        }

        // A second request while one is running is turned away with a toast, not queued.
        if (doAppSomething) {
            showToast("正在下载应用，请稍后再试");
            return;
        }

        if(menu != null) {
            menu.setProgress(0);
        }

        if(adProgress != null) {
            adProgress.setProgress(0);
        }

        // The busy flag is set before the second check; if the app is installed by then, it is
        // launched and the flag cleared.
        doAppSomething = true;
        install = ApkUtil.isAppInstalled(VideoHomeActivity.this, app.getName());
        if (install) {
            ApkUtil.startActivityByPackageName(VideoHomeActivity.this, app.getName());
            doAppSomething = false;
        } else {
            downLoadApp(app.getDownload(), app.getName(), menu, adProgress);
        }
    }

    /**
     * Null returns false rather than reaching the matcher.
     */
    private static boolean isValidPackageName(String packageName) {
        return packageName != null && PACKAGE_NAME_PATTERN.matcher(packageName).matches();
    }

    private void downLoadApp(final String urlStr, final String packageName, final HomeMenuBean.Menu menu, final ProgressBar adProgress) {
        showToast("开始下载...");
        // The APK goes under the app's external files dir, e.g.
        // .../update/apk/com.example.app.apk, and the folder is created if it is missing.
        final String dir = getExternalFilesDir(null).getAbsolutePath() + "/update/apk/";
        File fileParent = new File(dir);
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }

        DownloadUtil downloadUtil = new DownloadUtil();
        // Completion is handled through onDownloading reaching 100, which is why onDownloadSuccess
        // has no body.
        downloadUtil.download(urlStr, dir + packageName + ".apk", 0, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
            }

            @Override
            public void onDownloading(int progress) {
                Message msg = Message.obtain();
                msg.what = progress;
                // At 100 the message carries a pm install command with -r and -d for the saved
                // file, the package name, the path, and the target to update: the menu if present,
                // else the bar.
                if (progress >= 100) {
                    String command = "pm install -r -d " + dir + packageName + ".apk";
                    msg.obj = new AppInstallBean(command, packageName, dir + packageName + ".apk", menu == null?adProgress:menu);
                }else {
                    if(menu != null) {
                        msg.obj = menu;
                    }else {
                        if(adProgress != null) {
                            msg.obj = adProgress;
                        }
                    }

                }
                handlerInstall.sendMessage(msg);
            }

            @Override
            public void onDownloadFailed() {
                Message msg = Message.obtain();
                msg.what = 200;
                if(menu != null) {
                    msg.obj = menu;
                }else {
                    if(adProgress != null) {
                        msg.obj = adProgress;
                    }
                }
                handlerInstall.sendMessage(msg);
                doAppSomething = false;
            }
        });
    }

    /**
     * Runs on the main thread. Type 200 here is an EventBus type, separate from handlerInstall's
     * failure code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBean eventBusBean){
        if(!recMsg) {return;}

        // A new custom app list is saved as JSON, the menu is rebuilt from it, and focus returns
        // to the menu row after 400 ms.
        if(eventBusBean.getType() == 200) {
            menuFocus = true;
            List<String> appPacks = (List<String>) eventBusBean.getObj();
            SharedpreferencesUtil.write(VideoHomeActivity.this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_CUSAPPS, GsonFormatUtil.toJson(appPacks, new TypeToken<List<String>>(){}.getType()));
            sortMenus(onLineMenus, appPacks);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rvMenu.requestFocus();
                }
            }, 400);

        }else if(eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_ONPREPARED) {
            wlMedia.start();
        }else if(eventBusBean.getType() == WlMediaPlayerUtil.WLMEDIA_ONCOMPLETE) {
            // End of file, an error or a timeout makes checkPlay choose and start a stream again,
            // so the preview keeps playing.
            WlComplete code = (WlComplete) eventBusBean.getObj();
            if (code == WlComplete.WL_COMPLETE_EOF || code == WlComplete.WL_COMPLETE_ERROR || code == WlComplete.WL_COMPLETE_TIMEOUT) {
                checkPlay();
            }
        }

    }

    /**
     * Builds a cusapp entry for each installed package listed in appPacks, in the order
     * ApkUtil.getPackages returns them. Server entries other than "allapp" and "custom" come
     * first, then the custom apps, then allapp and custom. For example, [live, video, allapp,
     * custom] with apps X and Y gives [live, video, X, Y, allapp, custom].
     */
    private void sortMenus(List<HomeMenuBean.Menu> onLineMenus, List<String> appPacks) {
        List<AppInfoBean> apps = ApkUtil.getPackages(this, getPackageName());
        List<HomeMenuBean.Menu> cusapps = new ArrayList<>();
        // A null server list is treated as empty; every server menu must have a non-null type
        // because equals is called on it.
        if(onLineMenus == null) {
            onLineMenus = new ArrayList<>();
        }
        if(appPacks != null) {
            for(AppInfoBean appinfo : apps) {
                if(appPacks.contains(appinfo.getPackageName())) {
                    HomeMenuBean.Menu  menu = new HomeMenuBean.Menu();
                    menu.setType("cusapp");
                    menu.setDrawable(appinfo.getIcon());
                    menu.setName(appinfo.getName());
                    menu.setUrl(appinfo.getPackageName());
                    cusapps.add(menu);
                }
            }
        }

        // Both lists are cleared and refilled rather than replaced, because the adapter and
        // getCusAppPackageName hold these references.
        menus.clear();
        cusMenus.clear();
        cusMenus.addAll(cusapps);
        // With no custom apps, the server list is copied unchanged in its original order.
        if(cusapps.size() == 0) {
            menus.addAll(onLineMenus);
        }else {
            for(HomeMenuBean.Menu menu : onLineMenus) {
                if(menu.getType().equals("allapp")) {
                    cusapps.add(menu);
                }else if(menu.getType().equals("custom")) {
                    cusapps.add(menu);
                }else {
                    menus.add(menu);
                }
            }
        }
        menus.addAll(cusapps);
        homeMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a JSON array of the custom apps' package names, in menu order; an empty cusMenus
     * gives an empty array.
     */
    private String getCusAppPackageName() {
        List<String> appNames = new ArrayList<>();
        for(HomeMenuBean.Menu menu : cusMenus) {
            appNames.add(menu.getUrl());
        }
        return GsonFormatUtil.toJson(appNames, new TypeToken<List<String>>(){}.getType());
    }

}
