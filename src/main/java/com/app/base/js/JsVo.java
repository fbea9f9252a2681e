/*
 * Serializable data holders for values exchanged with web pages; public fields let Gson fill them
 * straight from JSON, as JSCore does with JsRewardItem.
 */
package com.app.base.js;

import com.app.base.content.Chapter;

import java.io.Serializable;

public class JsVo {

    public static class JSPageData implements Serializable{
        public String title;
        public String pagePath;
    }

    public static class JsReadInfo implements Serializable {
        public String bookId;
        public String title;
        public int chapterCount;
        public String chapterId;
        public String chapterName;
        public String chapterUrl;
        public String dirId;
        public int hasDir;

        /**
         * Builds a new Chapter from only the chapter id, name and url; bookId, dirId, hasDir and
         * chapterCount are not copied.
         */
        public Chapter getReadChapter() {
            Chapter chpt = new Chapter();
            chpt.setId(chapterId);
            chpt.setName(chapterName);
            chpt.setUrl(chapterUrl);
            return chpt;
        }
    }

    public static class JsRewardItem implements Serializable {

        public int price;
        public String sku;
        public String payload;
    }


    public static class JsSkuItem implements Serializable {

        public int price;
        public String sku;
        /**
         * skuType defaults to inapp when the JSON omits it; isInAppType compares exactly, so any
         * other spelling or case counts as not in-app.
         */
        public String skuType="inapp";
        public String payload;

        public boolean isInAppType(){
            return "inapp".equals(skuType);
        }
    }

    public static class JsBookInfo implements Serializable {
        public String bookId;
        public String title;
        public String dirId;
    }


    public static class JsListInfo implements Serializable {
        public String id;
        /**
         * urlType defaults to 0 when not supplied.
         */
        public int urlType = 0;
        public String ltype;
        public String title;
    }
}
