/*
 * Covers channel stepping in app(), live playback with EPG and remote keys, replay of a past
 * programme, and playback of films and series, all from loadData() data. playing() opens the
 * player and waits until it plays; idleFor() moves the main looper's clock so delayed tuning and
 * seeking happen. Dialog activities the player starts for a result go through answer(), needed
 * because Robolectric does not pass results between activities built apart. playMovie() walks the
 * movie screen to pick a category, film and episode before the player opens.
 */
package com.brivetor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.dialog.HistoryDialogActivity;
import com.brivetor.media.mvp.view.dialog.HistoryExitDialogActivity;
import com.brivetor.media.mvp.view.dialog.VideoExitDialogActivity;
import com.brivetor.media.mvp.view.movie.MovieActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.util.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class PlayerTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        loadData();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static PlayerActivity playing() throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        waitFor(() -> player().isPlaying());
        return activity;
    }

    /**
     * Like a Consumer of Activity but allowed to throw, since the replay click calls waitFor
     * inside it.
     */
    interface Click {
        void on(Activity dialog) throws Exception;
    }

    /** Opens the dialog the player started for a result, clicks in it and hands its result back. */
    private static void answer(PlayerActivity player, Class<? extends Activity> dialog, Click click) throws Exception {
        // Takes the next activity the player started for a result; a different dialog class fails
        // here.
        Intent started = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(dialog.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(dialog, started).setup().get();
        click.on(activity);
        // The result code is always RESULT_OK, and the data is whatever the dialog passed to
        // setResult, or null if it set none.
        shadowOf(player).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
    }

    private static void answer(PlayerActivity player, Class<? extends Activity> dialog) throws Exception {
        // Default answer: click btn_one in the dialog.
        answer(player, dialog, a -> a.findViewById(R.id.btn_one).performClick());
    }

    /**
     * Linear scan over the loaded channels; null when no channel has that number.
     */
    private static String channelUrl(int num) {
        for (PlayBean bean : app().getPlayBeans()) {
            if (bean.getNum() == num) return bean.getUrl();
        }
        return null;
    }

    @Test
    public void channelsStepRoundTheListAndUnknownNumbersGiveNull() {
        // Stepping +1 from 12 wraps to 1, which also becomes the current channel.
        PlayBean bean = new PlayBean();
        bean.setNum(12);
        assertEquals(1, app().getPlayBean(bean, 1).getNum());
        assertEquals(1, app().getTvNum());
        // Stepping -1 from 1 wraps to 12, and channel 12's URL is saved as the now-playing URL.
        bean.setNum(1);
        assertEquals(12, app().getPlayBean(bean, -1).getNum());
        assertEquals(channelUrl(12), SharedpreferencesUtil.readString(app(), SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_NOW_URL));
        // With step 0 number 4 is looked up as is; the loaded list has no 4, so the result is null
        // and the current channel stays 12.
        bean.setNum(4);
        assertNull(app().getPlayBean(bean, 0));
        assertEquals(12, app().getTvNum());
    }

    @Test
    public void liveShowsEpgAndTunesByKeys() throws Exception {
        app().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
        PlayerActivity activity = playing();
        assertEquals(channelUrl(1), player().getSource());
        // The EPG arrives after playback starts, so the next-programme text is waited on until it
        // shows a time.
        waitFor(() -> text(activity, R.id.tv_after).contains(":"));
        assertTrue(text(activity, R.id.tv_now).matches("当前播放：.+  \\d\\d:\\d\\d-\\d\\d:\\d\\d"));

        // DPAD_DOWN from channel 1 wraps to 12. The number changes at once but the source only
        // after 800 ms of looper time, so tuning is delayed.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(12, app().getTvNum());
        idleFor(800);
        assertEquals(channelUrl(12), player().getSource());
        key(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(1, app().getTvNum());

        // A lone digit 4 is rejected with a toast after 1200 ms, since no channel 4 exists.
        key(activity, KeyEvent.KEYCODE_4);
        idleFor(1200);
        assertEquals("节目号不存在", ShadowToast.getTextOfLatestToast());
        // Digits 0 then 8 combine into channel 8 after the same wait.
        key(activity, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8);
        idleFor(1200);
        assertEquals(8, app().getTvNum());
        assertEquals(channelUrl(8), player().getSource());

        // Back opens a dialog inside the player activity, not one started for a result; its
        // btn_one leaves.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replayPlaysAPastProgrammeSeeksAndGoesBackToLive() throws Exception {
        app().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
        PlayerActivity activity = playing();
        // DPAD_CENTER opens the programme history as a dialog activity started for a result.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        answer(activity, HistoryDialogActivity.class, history -> {
            ListView programmes = history.findViewById(R.id.lv_two);
            waitFor(() -> programmes.getAdapter() != null);
            // Picks the first row whose text ends with the marker string the loop checks.
            int row = 0;
            while (!programmes.getAdapter().getItem(row).toString().endsWith("回看")) row++;
            programmes.performItemClick(null, row, 0);
        });
        assertEquals(PlayType.PLAY_TYPE_LIVE_HISTORY, app().getPlayType());
        waitFor(() -> player().isPlaying());
        assertTrue(player().getSource().contains("/media/replay.mp4?epg=cctv1"));

        // Three rights and one left net two steps forward, and the clock must reach 60 s, so each
        // step is 30 s. The 0.6 tolerance covers the 0.5 s the clock runs during idleFor(500).
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        idleFor(500);
        assertEquals(60, player().getNowClock(), 0.6);

        // Back during replay asks through a dialog activity, and btn_one returns to live channel
        // 1.
        activity.onBackPressed();
        answer(activity, HistoryExitDialogActivity.class);
        assertEquals(PlayType.PLAY_TYPE_LIVE, app().getPlayType());
        assertEquals(channelUrl(1), player().getSource());
    }

    /**
     * menu 1 switches to the second video category, which lists one film; any other value keeps
     * the first, which lists two. movie is the row in that list.
     */
    private PlayerActivity playMovie(int menu, int movie) throws Exception {
        ArrayList<HomeMenuBean.Menu> videos = new ArrayList<>();
        for (HomeMenuBean.Menu m : app().getHomeMenuBean().getData().getMenus()) {
            if ("video".equals(m.getType())) videos.add(m);
        }
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class, new Intent().putExtra("menus", videos)).setup().get();
        ListView lvMovie = movies.findViewById(R.id.lv_two);
        waitFor(() -> lvMovie.getAdapter() != null && lvMovie.getAdapter().getCount() == 2);
        if (menu == 1) {
            ((ListView) movies.findViewById(R.id.lv_one)).performItemClick(null, 1, 0);
            waitFor(() -> lvMovie.getAdapter().getCount() == 1);
        }
        // Row 0 of the third list then starts playback of the chosen entry.
        lvMovie.performItemClick(null, movie, 0);
        ((ListView) movies.findViewById(R.id.lv_three)).performItemClick(null, 0, 0);
        assertEquals(PlayType.PLAY_TYPE_VIDEO, app().getPlayType());
        assertEquals(PlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The started intent is only checked; playing() builds a fresh player without it, so the
        // player takes the choice from app().
        return playing();
    }

    @Test
    public void seriesPlaysTheNextEpisodeUntilTheLast() throws Exception {
        // Category 1, film 0 is the series whose first episode is ep1.
        PlayerActivity activity = playMovie(1, 0);
        assertTrue(player().getSource().endsWith("/media/ep1.mp4"));
        for (int episode = 2; episode <= 3; episode++) {
            // Each Back answered with btn_one in the exit dialog moves to the next episode, 2 then
            // 3.
            activity.onBackPressed();
            answer(activity, VideoExitDialogActivity.class);
            assertTrue(player().getSource().endsWith("/media/ep" + episode + ".mp4"));
        }
        // All three episodes are recorded as played under the key "3".
        assertEquals("[第1集, 第2集, 第3集]", app().getWatchedTvs("3").getPlayedCount().toString());
        // One more Back after the last episode only shows a toast.
        activity.onBackPressed();
        answer(activity, VideoExitDialogActivity.class);
        assertEquals("已经是最后一集了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleMovieSeeksAndReplays() throws Exception {
        PlayerActivity activity = playMovie(0, 0);
        // Two rights from 0 reach 60 s, 30 s per step as in the replay test.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        idleFor(500);
        assertEquals(60, player().getNowClock(), 0.6);
        activity.onBackPressed();
        // btn_one in the exit dialog replays the same film from the start, within 0.1 s.
        answer(activity, VideoExitDialogActivity.class);
        assertTrue(player().getSource().endsWith("/media/movie1.mp4"));
        waitFor(() -> player().isPlaying());
        assertEquals(0, player().getNowClock(), 0.1);
    }
}
