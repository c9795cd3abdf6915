/*
 * Immutable carrier of a command string, a package name, a path and an untyped obj, all set in the
 * constructor. Unlike most beans here it does not extend BaseBean, so it is not Serializable.
 */
package com.brivetor.media.bean;

public class AppInstallBean {

    private String cmd;
    private String packageName;
    private String path;
    private Object obj;

    public AppInstallBean(String cmd, String packageName, String path, Object obj) {
        this.cmd = cmd;
        this.packageName = packageName;
        this.path = path;
        this.obj = obj;
    }

    public String getCmd() {
        return cmd;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public Object getObj() {
        return obj;
    }
}
