/*
 * Tests the boot receiver and the login screen against the stub server. A boot broadcast gets five
 * seconds of main-looper time. The tests check that it opens the home screen, which sends an
 * uninitialised app to login, and that it starts nothing when a certain launcher package is
 * installed. The login test checks the empty-field toast, the progress message, the unpaid pay
 * panel with its title and amount, and that the clear button empties both fields.
 */
package com.brivetor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.newiptv.activity.VideoHomeActivity;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.receiver.AutoStartReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BootLoginTest extends AppTestBase {

    private Intent boot() {
        // Calls onReceive directly with a boot intent, then advances the paused main looper by
        // five seconds so any delayed start can run.
        new AutoStartReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Returns null when the receiver started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bootOpensHomeWhichSendsUninitialisedAppToLogin() {
        Intent home = boot();
        assertEquals(VideoHomeActivity.class.getName(), home.getComponent().getClassName());
        // create alone, without start or resume, is enough for the home activity to start login.
        VideoHomeActivity activity = Robolectric.buildActivity(VideoHomeActivity.class, home).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the app has started now: a later boot does nothing
        assertNull(boot());
    }

    @Test
    public void bootDoesNothingBesideTheSimpleLauncher() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.shenma.simple.launcher";
        // Only the package name is registered; installing it is enough for boot to start nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
        assertNull(boot());
    }

    @Test
    public void loginIsRefusedAsUnpaidWithThePayPanel() throws Exception {
        startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.name_edit);
        TextView pwd = activity.findViewById(R.id.use_edit);
        View sure = activity.findViewById(R.id.sure_button);
        // Only the name is filled, so the first click hits the empty-field check.
        name.setText("tv001");
        sure.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        // No request was sent, so the progress view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_progress).getVisibility());

        pwd.setText("123456");
        sure.performClick();
        // The progress message appears on the click itself, before the stub server answers.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_msg).getVisibility());
        // The pay panel appears once the server's reply is delivered on the main looper, which
        // waitFor idles.
        waitFor(() -> activity.findViewById(R.id.ly_pay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ly_auth).getVisibility());
        assertEquals("账号 tv001 尚未开通，请扫码付费", ((TextView) activity.findViewById(R.id.tv_pay_title)).getText().toString());
        assertEquals("金额：30.00 元", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());

        // The clear button must empty both fields, checked here as one concatenated string.
        activity.findViewById(R.id.sure_clean).performClick();
        assertEquals("", name.getText().toString() + pwd.getText());
    }
}
