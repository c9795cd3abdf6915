/*
 * Film entry from the data list of /api/v1/movies, with an id, text fields, a type code and its
 * episodes.
 */
package com.brivetor.media.bean;

import java.util.List;
import java.util.Map;

public class MovieDetailBean extends BaseBean {

    private int id;
    private String name;
    private String title;
    private String info;
    private int type;
    private List<EpisodeBean> episodes;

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

    public int getType() {
        return type;
    }

    public List<EpisodeBean> getEpisodes() {
        return episodes;
    }

    /**
     * One episode. Its name is the episode key that TvApplication.getNextEpisode matches and that
     * VideoTvBean stores as count; it also carries a URL, a header and a plavparameter map.
     */
    public static class EpisodeBean extends BaseBean {
        private String name;
        private String url;
        private String header;
        private Map<String, String> plavparameter;

        public String getName() {
            return name;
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
    }
}
