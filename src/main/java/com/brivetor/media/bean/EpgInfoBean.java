/*
 * Holds a name, a title, a URL with its header and plavparameter map, start and end times, and
 * live fields: type, number, two URLs and an epg string.
 */
package com.brivetor.media.bean;

import java.util.Map;

public class EpgInfoBean extends BaseBean {

    private String name;
    private String title;
    private String url;
    private String header;
    private Map<String, String> plavparameter;
    /**
     * Start and end are plain longs; no conversion is done here.
     */
    private long starttime;
    private long endtime;
    /**
     * Only name and the live fields have setters; everything else can be set only by
     * reflection-based deserialization.
     */
    private int liveType;
    private int liveNum;
    private String liveUrl;
    private String liveUrl_udp;
    private String epg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getHeader() {
        return header;
    }

    public Map<String, String> getPlavparameter() {
        return plavparameter;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public int getLiveNum() {
        return liveNum;
    }

    public void setLiveNum(int liveNum) {
        this.liveNum = liveNum;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getLiveUrl_udp() {
        return liveUrl_udp;
    }

    public void setLiveUrl_udp(String liveUrl_udp) {
        this.liveUrl_udp = liveUrl_udp;
    }

    public String getEpg() {
        return epg;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }
}
