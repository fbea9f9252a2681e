/*
 * Maps a banner entry from JSON with Gson: a type string plus a "meta-data" object giving an
 * action, its parameter, a cover, a ratio and a fixed-width flag. The static objectFromData
 * methods parse a string into either class. Keys in the JSON that have no field, such as "page" in
 * the sample, are ignored by Gson.
 */
package com.fenrivex.store.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class VDataBannerFrame {


    /**
     * type : banner
     * meta-data : {"page":"query_banner_cover_1","action":"open_book","action_param":"5953a13ae4b02e692feb25af","ratio":"1.5","fixedWidthFlag":0}
     */

    private String type;
    /**
     * "meta-data" contains a hyphen, which is not legal in a Java name, so the annotation maps the
     * key to this field.
     */
    @SerializedName("meta-data")
    private MetadataBean metadata;


    /**
     * Builds a new Gson on each call; malformed JSON makes Gson throw.
     */
    public static VDataBannerFrame objectFromData(String str) {

        return new Gson().fromJson(str, VDataBannerFrame.class);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MetadataBean getMetadata() {
        return metadata;
    }

    public void setMetadata(MetadataBean metadata) {
        this.metadata = metadata;
    }


    public static class MetadataBean {
        /**
         * page : query_banner_cover_1
         * action : open_book
         * action_param : 5953a13ae4b02e692feb25af
         * ratio : 1.5
         * fixedWidthFlag : 0
         */


        private String action;
        private String action_param;
        private String cover;
        /**
         * Kept as text, for example "1.5", so callers must parse it before using it as a number.
         */
        private String ratio;
        /**
         * Left at 0 when the key is missing from the JSON.
         */
        private int fixedWidthFlag;


        public static MetadataBean objectFromData(String str) {

            return new Gson().fromJson(str, MetadataBean.class);
        }


        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction_param() {
            return action_param;
        }

        public void setAction_param(String action_param) {
            this.action_param = action_param;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public int getFixedWidthFlag() {
            return fixedWidthFlag;
        }

        public void setFixedWidthFlag(int fixedWidthFlag) {
            this.fixedWidthFlag = fixedWidthFlag;
        }
    }
}
