/*
 * Immutable name, package name and icon of an app. The icon is transient, so serialization skips
 * it and a bean read back from serialized form has a null icon.
 */
package com.brivetor.media.bean;

import android.graphics.drawable.Drawable;

public class AppInfoBean extends BaseBean {

    private String name;
    private String packageName;
    private transient Drawable icon;

    public AppInfoBean(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
