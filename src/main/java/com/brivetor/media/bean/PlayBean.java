/*
 * Channel entry deserialized from the data list of /api/v1/channels.
 */
package com.brivetor.media.bean;

import com.brivetor.media.enmus.PlayType;

import java.util.Map;

public class PlayBean extends BaseBean {

    /**
     * Channel number that TvApplication uses for lookup and stores as tvNum; with duplicates,
     * lookups take the first match.
     */
    private int num;
    private String name;
    /**
     * Written to preferences by TvApplication.select when this channel becomes current.
     */
    private String url;
    private String url_udp;
    private String epg;
    private String header;
    private Map<String, String> plavparameter;
    private PlayType playType;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_udp() {
        return url_udp;
    }

    public String getEpg() {
        return epg;
    }

    public String getHeader() {
        return header;
    }

    public Map<String, String> getPlavparameter() {
        return plavparameter;
    }

    public void setPlayType(PlayType playType) {
        this.playType = playType;
    }
}
