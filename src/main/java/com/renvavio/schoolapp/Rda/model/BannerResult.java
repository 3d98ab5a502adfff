/*
 * Model of the C1001 banner reply: a data object holding a total and a list of banners. Banner
 * fields are read only through getters, except title, which is also a public field.
 */
package com.renvavio.schoolapp.Rda.model;

import java.util.List;

/**
 * C1001返回的轮播图: data.total和data.list
 */
public class BannerResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Both fields come from the reply only; the class offers no way to set them.
     */
    public static class Data {
        private int total;
        private List<Banner> list;

        public int getTotal() {
            return total;
        }

        public List<Banner> getList() {
            return list;
        }
    }

    /**
     * A banner holds its image paths, text, type and a url, all kept as strings.
     */
    public static class Banner {
        private String bannerpath;
        private String imagepath;
        private String buttonpath;
        private String content;
        private String type;
        private String url;
        public String title;

        public String getBannerpath() {
            return bannerpath;
        }

        public String getImagepath() {
            return imagepath;
        }

        public String getButtonpath() {
            return buttonpath;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
