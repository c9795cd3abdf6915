/*
 * Flattens a movie and one of its episodes into a single playable item.
 */
package com.brivetor.media.bean;

import java.util.Map;

public class VideoTvBean extends BaseBean {

    private int id;
    private String name;
    private String title;
    private String info;
    private String url;
    private String header;
    private Map<String, String> plavparameter;
    private int type;
    private String count;
    private boolean needReStart;

    /**
     * Copies the movie's fields and the episode's URL, header and plavparameter. The map reference
     * is shared, not copied. count takes the episode name, the key TvApplication.getNextEpisode
     * expects, and needReStart starts true.
     */
    public VideoTvBean(MovieDetailBean movie, MovieDetailBean.EpisodeBean episode) {
        id = movie.getId();
        name = movie.getName();
        title = movie.getTitle();
        info = movie.getInfo();
        type = movie.getType();
        url = episode.getUrl();
        header = episode.getHeader();
        plavparameter = episode.getPlavparameter();
        count = episode.getName();
        needReStart = true;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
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

    public int getType() {
        return type;
    }

    public String getCount() {
        return count;
    }

    /**
     * Changing count alone leaves url, header and plavparameter as they came from the
     * constructor's episode.
     */
    public void setCount(String count) {
        this.count = count;
    }

    public boolean isNeedReStart() {
        return needReStart;
    }

    public void setNeedReStart(boolean needReStart) {
        this.needReStart = needReStart;
    }
}
