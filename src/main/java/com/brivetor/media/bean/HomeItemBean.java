/*
 * Read-only sidebar entry with a name, a URL, a package name and a package URL;
 * HomeWindowBean.getSidebar_data returns a list of these.
 */
package com.brivetor.media.bean;

public class HomeItemBean extends BaseBean {

    private String name;
    private String url;
    private String package_name;
    private String package_url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_url() {
        return package_url;
    }
}
