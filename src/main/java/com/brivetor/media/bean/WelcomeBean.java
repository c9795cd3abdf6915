/*
 * Read-only welcome settings from the data object of /api/v1/welcome: a background, plus home,
 * logo and enter URLs.
 */
package com.brivetor.media.bean;

public class WelcomeBean extends BaseBean {

    private String background;
    private String home_url;
    private String logo_url;
    private String enter_url;

    public String getBackground() {
        return background;
    }

    public String getHome_url() {
        return home_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getEnter_url() {
        return enter_url;
    }
}
