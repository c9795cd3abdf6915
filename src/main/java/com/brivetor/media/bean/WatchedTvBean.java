/*
 * Watched record stored in TvApplication under its id.
 */
package com.brivetor.media.bean;

import java.util.ArrayList;
import java.util.List;

public class WatchedTvBean extends BaseBean {

    private String id;
    private String name;
    private List<String> playedCount = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list itself, so callers add played counts directly to the bean.
     */
    public List<String> getPlayedCount() {
        return playedCount;
    }
}
