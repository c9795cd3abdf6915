/*
 * Covers the welcome screen, the home screen and the screens its menus and sidebar open, from the
 * data loadData() supplies before each test. home() is the shared way in, and clickMenu() clicks a
 * menu row and returns the intent it started, which tests check by class, extras or package.
 * Several tests build a further activity from such an intent to go on from there. Some read back
 * what was kept in shared preferences or on disk to prove a choice or download was stored.
 */
package com.brivetor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.app.newiptv.activity.VideoHomeActivity;
import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.WelcomeBean;
import com.brivetor.media.mvp.view.customer.CustomActivity;
import com.brivetor.media.mvp.view.customer.MoreAppsActivity;
import com.brivetor.media.mvp.view.movie.MovieActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.mvp.view.projection.WlProjectionActivity;
import com.brivetor.media.mvp.view.setting.SettingActivity;
import com.brivetor.media.mvp.view.welcome.WelcomeActivity;
import com.brivetor.media.util.SharedpreferencesUtil;
import com.google.gson.Gson;
import com.nlf.calendar.Lunar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        loadData();
    }

    /** Behind the login: the welcome screen, then Enter. */
    private VideoHomeActivity home() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        key(welcome, KeyEvent.KEYCODE_ENTER);
        // Robolectric does not start the next activity itself, so the home activity is built from
        // the intent the welcome screen started.
        VideoHomeActivity activity = Robolectric.buildActivity(VideoHomeActivity.class, nextStarted()).setup().get();
        // Runs what the home activity posted to the main looper during setup, so its views are
        // filled before callers inspect them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent clickMenu(VideoHomeActivity home, int position) {
        RecyclerView rv = home.findViewById(R.id.rv_menu);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so rows
        // off screen must be scrolled to first, as done for position 8 below.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted();
    }

    @Test
    public void welcomePlaysItsVideoAndEnterOpensHome() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> player().isPlaying());
        assertTrue(player().getSource().endsWith("/media/welcome.mp4"));
        key(welcome, KeyEvent.KEYCODE_ENTER);
        assertEquals(VideoHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Enter must both start the home screen and finish the welcome screen.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeVideoCutOffIsNotKeptAsItsCache() throws Exception {
        // Port 0 picks a free port. Each connection gets headers promising 100000 bytes but only 4
        // body bytes before try-with-resources closes the socket, so every download is cut short.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\npart".getBytes());
                } catch (IOException e) {
                    // accept() throws once server.close() runs below, which ends this thread.
                    return;
                }
            }
        }).start();
        // Gson's fromJson accepts the single-quoted, unquoted-key JSON used throughout these
        // tests.
        app().setWelcomeBean(new Gson().fromJson("{background:'http://127.0.0.1:" + server.getLocalPort() + "/cut.mp4'}", WelcomeBean.class));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Half a second gives the welcome screen time to fetch and lose the video before the
        // server closes.
        Thread.sleep(500);
        server.close();
        // VIDEO_DIR is a static field read by reflection; the file name is appended directly, so
        // the test relies on the directory string ending with a separator.
        Field dir = WelcomeActivity.class.getDeclaredField("VIDEO_DIR");
        dir.setAccessible(true);
        assertFalse(new File(dir.get(null) + "cut.mp4").exists());
    }

    @Test
    public void homeOpensWithoutBackgroundWindowOrMenus() {
        // An empty navigation_column and a data object without menus must give an empty menu list
        // instead of a failure.
        app().setHomeConfigBean(new Gson().fromJson("{live:'true',setting:'true',checked:'#FFC107',navigation_column:{}}", HomeConfigBean.class));
        app().setHomeMenuBean(new Gson().fromJson("{data:{}}", HomeMenuBean.class));
        assertEquals(0, ((RecyclerView) home().findViewById(R.id.rv_menu)).getAdapter().getItemCount());
    }

    @Test
    public void homeShowsConfigClockMenusAndPlaysTheMiniWindow() throws Exception {
        VideoHomeActivity home = home();
        assertEquals("电视直播", text(home, R.id.tv_name));
        // The expected date and lunar year are computed from the current time, in the default
        // locale and time zone, like the screen's own.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(home, R.id.tv_date));
        assertTrue(text(home, R.id.tv_lunar).startsWith(Lunar.fromDate(new Date()).getYearInGanZhi() + "年"));
        // The loaded menus give seven entries, and the config shows the settings icon and the
        // third sidebar slot but hides the second.
        assertEquals(7, ((RecyclerView) home.findViewById(R.id.rv_menu)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_setting).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_three).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_two).getVisibility());
        waitFor(() -> player().isPlaying());
        // The mini window must play the channel app() holds as now playing.
        assertEquals(app().getNowPlayBean().getUrl(), player().getSource());
    }

    @Test
    public void eachMenuOpensItsScreen() {
        VideoHomeActivity home = home();
        // Positions 0, 1, 3, 5 and 6 are checked by the screen they open; 4 is the app download
        // tested below, and 2 is not checked.
        assertEquals(PlayerActivity.class.getName(), clickMenu(home, 0).getComponent().getClassName());
        assertEquals(WlProjectionActivity.class.getName(), clickMenu(home, 1).getComponent().getClassName());
        Intent movie = clickMenu(home, 3);
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        // The movie screen gets the video menus as a Serializable list: two, the first named as
        // asserted.
        List<?> menus = (List<?>) movie.getSerializableExtra("menus");
        assertEquals("电视剧", ((HomeMenuBean.Menu) menus.get(0)).getName());
        assertEquals(2, menus.size());
        Intent custom = clickMenu(home, 5);
        assertEquals(CustomActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals(4, custom.getIntExtra("customCount", 0));
        assertEquals(MoreAppsActivity.class.getName(), clickMenu(home, 6).getComponent().getClassName());
    }

    @Test
    public void settingsToggleIsKeptAndLiveLaunchOpensThePlayer() {
        VideoHomeActivity home = home();
        home.findViewById(R.id.iv_setting).performClick();
        Intent intent = nextStarted();
        // Built from the intent the settings icon started; the time row is hidden and the
        // live-launch row shown.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.wrl_time).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.wrl_tv).getVisibility());
        assertEquals("开机主页", text(setting, R.id.tv_page));
        // Clicking the row flips the startup page text at once.
        setting.findViewById(R.id.wrl_tv).performClick();
        assertEquals("开机直播", text(setting, R.id.tv_page));
        // A fresh settings activity from the same intent must read the flipped value back, showing
        // it was kept, and app() must report live mode.
        setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("开机直播", text(setting, R.id.tv_page));
        assertTrue(app().isLive());

        // With live launch on, the home screen opens the player straight away; home() consumes the
        // home intent, so the next started one is the player.
        home();
        assertEquals(PlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void appMenuDownloadsTheApkToInstallThenOpensTheInstalledApp() throws Exception {
        VideoHomeActivity home = home();
        // Position 4 is an app not yet installed: clicking starts a download reported by toasts,
        // and the later toast marks that the APK is complete and being installed.
        clickMenu(home, 4);
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "安装中...".equals(ShadowToast.getTextOfLatestToast()));
        // The APK is kept under the app's external files dir as update/apk/<package>.apk.
        assertTrue(new File(home.getExternalFilesDir(null), "update/apk/com.brivetor.tvgame.apk").length() > 0);

        // Once the package is installed, the same menu item launches it instead of downloading.
        installApp("com.brivetor.tvgame");
        assertEquals("com.brivetor.tvgame", clickMenu(home, 4).getComponent().getPackageName());
    }

    @Test
    public void sidebarAppAdDownloadsWithItsProgressBarAndAPlainAdDoesNothing() throws Exception {
        VideoHomeActivity home = home();
        // rl_three holds a plain ad: clicking it shows no toast, so the latest toast is still
        // null.
        home.findViewById(R.id.rl_three).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // rl_one holds an app ad: it downloads, and once installing starts its progress bar is
        // full and hidden.
        home.findViewById(R.id.rl_one).performClick();
        waitFor(() -> "安装中...".equals(ShadowToast.getTextOfLatestToast()));
        ProgressBar progress = home.findViewById(R.id.pb_progress_one);
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void ownAppsGoBeforeAllappAndCustomAndAreKept() {
        // The two installed apps give the custom screen rows 0 and 1 to pick.
        installApp("com.demo.one");
        installApp("com.demo.two");
        VideoHomeActivity home = home();
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, clickMenu(home, 5)).setup().get();
        ListView apps = custom.findViewById(R.id.lv_one);
        apps.performItemClick(null, 0, 0);
        apps.performItemClick(null, 1, 0);
        custom.findViewById(R.id.btn_done).performClick();
        // The looper is drained before isFinishing is checked, so work Done posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(custom.isFinishing());

        // The picks are kept in shared preferences under the custom-apps key, both package names
        // in one string.
        String kept = SharedpreferencesUtil.readString(home, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_CUSAPPS);
        assertTrue(kept.contains("com.demo.one") && kept.contains("com.demo.two"));
        VideoHomeActivity again = home();
        RecyclerView rv = again.findViewById(R.id.rv_menu);
        shadowOf(Looper.getMainLooper()).idle();
        // Seven menus plus the two kept apps give 9. The apps sit ahead of the custom and
        // more-apps entries, so position 6, more-apps before, now launches a demo app and
        // more-apps moves to 8.
        assertEquals(9, rv.getAdapter().getItemCount());
        assertTrue(clickMenu(again, 6).getComponent().getPackageName().startsWith("com.demo."));
        // Position 8 may not be laid out yet, so it is scrolled to and the looper drained before
        // clickMenu looks up its view holder.
        rv.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MoreAppsActivity.class.getName(), clickMenu(again, 8).getComponent().getClassName());

        // The more-apps list also offers the kept apps; its row 1 launches one of them.
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        ((ListView) more.findViewById(R.id.lv_one)).performItemClick(null, 1, 0);
        assertTrue(nextStarted().getComponent().getPackageName().startsWith("com.demo."));
    }
}
