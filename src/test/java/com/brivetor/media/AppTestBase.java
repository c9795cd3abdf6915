/*
 * Shared setup for Robolectric tests on a 960x540 landscape screen with a paused main looper.
 * startServer launches a Python stub server on port 8090 unless something already listens there.
 * loadData runs the app's own data loading against that server and polls until the success
 * callback fires. Helpers install fake launcher apps, fetch started intents, send key presses and
 * read text views. tearDown stops the player and replaces the default EventBus.
 */
package com.brivetor.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.mvp.model.TvModelImpl;
import com.brivetor.media.net.subscribers.SubscriberOnListener;
import com.brivetor.media.player.WlMediaPlayerUtil;
import com.ywl5320.wlmedia.WlMedia;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Starts the IPTV server replacement on the base_url port and loads the app data behind the login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    static void startServer() throws Exception {
        // A successful connection means a server already listens, so none is started; the probe
        // socket closes at once.
        try (Socket ignored = new Socket("127.0.0.1", 8090)) {
            return;
        } catch (Exception notRunning) {
            // stdout and stderr are merged, so the readLine below sees the server's first output
            // line on either stream.
            final Process p = new ProcessBuilder("python3", "stubs/iptv-server/server.py", "--port", "8090").redirectErrorStream(true).start();
            // The shutdown hook kills the server process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // Blocks until the process prints its first line or closes its output.
            new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        }
    }

    /** The app's own data loading, as a successful login runs it. */
    static void loadData() throws Exception {
        startServer();
        // A one-element array lets the anonymous listener set a flag that the polling lambda
        // reads.
        final boolean[] done = new boolean[1];
        new TvModelImpl().loadAppData(new SubscriberOnListener() {
            public void onStart() { }
            public void onSucceed(Object object) { done[0] = true; }
            // An error callback fails the test by throwing from inside the callback.
            public void onError(int code, String message) { throw new AssertionError(message); }
            public void onFinished() { }
        });
        waitFor(() -> done[0]);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds,
        // and stops early once the condition holds. In paused mode, posted main-thread work runs
        // only when the looper is idled.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more, so a timeout fails as an assertion.
        assertTrue(condition.call());
    }

    static void installApp(String pkg) {
        // Registers an activity named pkg + ".Main" with a MAIN and LAUNCHER filter, so launcher
        // queries return the package.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    static Intent nextStarted() {
        // Pops the next intent started through the application context; returns null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void key(Activity activity, int... codes) {
        for (int code : codes) {
            // Calls onKeyDown directly, bypassing dispatch and focus handling, and sends only
            // key-down events.
            activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static WlMedia player() {
        return WlMediaPlayerUtil.getInstance().getWlMedia();
    }

    static TvApplication app() {
        return TvApplication.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // The player is stopped and queued main-thread work is drained before the bus is reset.
        player().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // screens left open stay registered: start every test with a new bus
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
