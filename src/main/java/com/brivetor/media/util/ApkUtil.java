/*
 * Helpers around the package manager. They check whether a package is installed, launch an app by
 * package, hand an APK file to the system installer, and list launcher apps. Each helper that
 * starts an activity adds FLAG_ACTIVITY_NEW_TASK, so it can be called with a non-activity Context.
 */
package com.brivetor.media.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.brivetor.media.bean.AppInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkUtil {

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that becomes false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startActivityByPackageName(Context context, String packageName) {
        // A package without a launcher activity yields no intent, and then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 打开系统安装器安装 apk
     */
    public static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 可启动的已安装应用，不含 exclude
     */
    public static List<AppInfoBean> getPackages(Context context, String exclude) {
        PackageManager pm = context.getPackageManager();
        // Queries MAIN activities in the LAUNCHER category. An app with several launcher
        // activities appears once for each activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfoBean> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // exclude is compared by package name. A null exclude removes nothing.
            if (!packageName.equals(exclude)) {
                apps.add(new AppInfoBean(info.loadLabel(pm).toString(), packageName, info.loadIcon(pm)));
            }
        }
        return apps;
    }
}
