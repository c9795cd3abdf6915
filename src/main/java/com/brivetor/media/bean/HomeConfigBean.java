/*
 * Home-screen configuration, read by TvModelImpl from the data object of /api/v1/config. It has
 * only getters, so its values come from deserialization alone. Flags such as live are strings, and
 * TvApplication.isLive treats only the exact string "true" as enabled.
 */
package com.brivetor.media.bean;

public class HomeConfigBean extends BaseBean {

    private String title;
    private String logo_url;
    private String background;
    private String checked;
    private String live;
    private String setting;
    private String user;
    private String expires;
    private int custom;
    /**
     * Nested window settings; null unless the deserialized data supplies them.
     */
    private HomeWindowBean window;
    private NavigationColumn navigation_column;

    public String getTitle() {
        return title;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getBackground() {
        return background;
    }

    public String getChecked() {
        return checked;
    }

    public String getLive() {
        return live;
    }

    public String getSetting() {
        return setting;
    }

    public String getUser() {
        return user;
    }

    public String getExpires() {
        return expires;
    }

    public int getCustom() {
        return custom;
    }

    public HomeWindowBean getWindow() {
        return window;
    }

    public NavigationColumn getNavigation_column() {
        return navigation_column;
    }

    /**
     * Four edge values and a background for the navigation column, kept as floats exactly as
     * received and exposed only through getters.
     */
    public static class NavigationColumn extends BaseBean {
        private String column_background;
        private float left;
        private float up;
        private float right;
        private float lower;

        public String getColumn_background() {
            return column_background;
        }

        public float getLeft() {
            return left;
        }

        public float getUp() {
            return up;
        }

        public float getRight() {
            return right;
        }

        public float getLower() {
            return lower;
        }
    }
}
