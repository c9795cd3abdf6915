/*
 * Window settings reached through HomeConfigBean.getWindow: two float values, the video window and
 * sidebar strings, and the sidebar's item list, all read-only.
 */
package com.brivetor.media.bean;

import java.util.List;

public class HomeWindowBean extends BaseBean {

    private float up;
    private float lower;
    private String video_window;
    private String sidebar;
    private List<HomeItemBean> sidebar_data;

    public float getUp() {
        return up;
    }

    public float getLower() {
        return lower;
    }

    public String getVideo_window() {
        return video_window;
    }

    public String getSidebar() {
        return sidebar;
    }

    public List<HomeItemBean> getSidebar_data() {
        return sidebar_data;
    }
}
