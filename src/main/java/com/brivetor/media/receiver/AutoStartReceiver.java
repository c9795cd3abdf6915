/*
 * When the boot-completed broadcast arrives, waits five seconds and then opens the app's entry
 * screen. It does nothing if the application reports it has already started or if a particular
 * launcher package is installed. If the app's own package name equals a fixed string, the login
 * screen opens; otherwise the video home screen opens.
 */
package com.brivetor.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.app.newiptv.activity.VideoHomeActivity;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.util.ApkUtil;

public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The Handler is tied to the thread running onReceive, and the Runnable runs 5000 ms
            // later on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Returns early when the application instance exists and is already started,
                    // so no second screen is launched.
                    if (null != TvApplication.getInstance() && TvApplication.getInstance().isStart()) {
                        return;
                    }
                    boolean simpleInstall = ApkUtil.isAppInstalled(context, "com.shenma.simple.launcher");
                    if (simpleInstall) {
                        return;
                    }
                    if (context.getPackageName().equals("com.app.newiptvlive")){
                        Intent i = new Intent(context, LoginActivity.class);
                        // NEW_TASK is required because the activity is started from a receiver
                        // context, not from an activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }else{
                        Intent i = new Intent(context, VideoHomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }

                }
            }, 5000L);
        }
    }
}
