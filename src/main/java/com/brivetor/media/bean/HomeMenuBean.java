/*
 * Models the /api/v1/menus response, which TvModelImpl parses whole rather than from its data
 * field, so the menu list sits at data.menus. Each Menu carries server fields plus two local ones,
 * a drawable and a progress value, that HomeMenuAdapter shows. Only name, type, url, drawable and
 * progress can be changed after loading.
 */
package com.brivetor.media.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public class HomeMenuBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data extends BaseBean {
        private List<Menu> menus;

        public List<Menu> getMenus() {
            return menus;
        }
    }

    public static class Menu extends BaseBean {
        private String id;
        private String name;
        private String type;
        private String url;
        private String image;
        private App app;
        /**
         * Transient, so serialization skips it; when set, HomeMenuAdapter shows it instead of
         * loading the image URL.
         */
        private transient Drawable drawable;
        /**
         * HomeMenuAdapter shows the progress bar only for values strictly between 0 and 100.
         */
        private int progress;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImage() {
            return image;
        }

        public App getApp() {
            return app;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Implements Serializable directly because Menu is Serializable, so its non-transient app
     * field must be serializable too.
     */
    public static class App implements Serializable {
        private String name;
        private String download;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }
    }
}
