package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The banners of the recommended topics page.
 */
public class BannerBean implements Serializable {
    private List<AdsBean> ads;

    public List<AdsBean> getAds() {
        return ads;
    }

    /** A banner: type 1 opens h5Url, type 2 opens the feed feedId. */
    public static class AdsBean implements Serializable {
        private int type;
        private String bannerurl;
        private String h5Url;
        private String feedId;

        public int getType() {
            return type;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public String getH5Url() {
            return h5Url;
        }

        public String getFeedId() {
            return feedId;
        }
    }
}
