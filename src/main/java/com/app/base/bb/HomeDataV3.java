/*
 * Serializable data for a home page: a banner, a titled list of rank entries, and seven numbered
 * book sections. Each section N keeps a title, a label for its more action, a book list and a path
 * string, and all four start with defaults, so an instance that was never filled still carries
 * titles and paths. Accessors only read or replace fields; list getters hand back the stored list
 * itself, so a caller that mutates it changes this object.
 */
package com.app.base.bb;

import com.app.base.api.XRecData;
import com.app.base.vo.ListBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeDataV3 implements Serializable {

    /**
     * No default, so it stays null until setBanner runs.
     */
    private XRecData banner;

    private List<RankDoc> rankLists = new ArrayList<>();
    /**
     * Unlike the section titles this has no default and is null until set.
     */
    private String rankTitle;
    /**
     * 男生推荐
     */
    private String title1 = "男生推荐";
    /**
     * More label for section 1; sections 2 to 7 all share another default label.
     */
    private String moreTitle1 = "换-换";
    private List<ListBook>  data1 = new ArrayList<>();
    /**
     * Path for section 1; sections 2 to 7 all default to one shared path that differs from this
     * one.
     */
    private String uri1 = "app1/v1/list/brv2_l1";
    //2-
    private String title2 = "女生热门";
    private String moreTitle2 = "更多推荐";
    private List<ListBook>  data2 = new ArrayList<>();
    private String uri2 = "app1/v1/list/grv2_l1";

    //3-
    private String title3 = "精彩测试3";
    /**
     * Sections 3 to 7 share section 2's default more label and path, so only their titles set them
     * apart.
     */
    private String moreTitle3 = "更多推荐";
    private List<ListBook>  data3 = new ArrayList<>();
    private String uri3 = "app1/v1/list/grv2_l1";

    //4-
    private String title4 = "精彩测试4";
    private String moreTitle4 = "更多推荐";
    private List<ListBook>  data4 = new ArrayList<>();
    private String uri4 = "app1/v1/list/grv2_l1";

    //5-
    private String title5 = "精彩测试5";
    private String moreTitle5 = "更多推荐";
    private List<ListBook>  data5 = new ArrayList<>();
    private String uri5 = "app1/v1/list/grv2_l1";

    //6-
    private String title6 = "精彩测试6";
    private String moreTitle6 = "更多推荐";
    private List<ListBook>  data6 = new ArrayList<>();
    private String uri6 = "app1/v1/list/grv2_l1";

    //7-
    private String title7 = "精彩测试7";
    private String moreTitle7 = "更多推荐";
    private List<ListBook>  data7 = new ArrayList<>();
    private String uri7 = "app1/v1/list/grv2_l1";

    public XRecData getBanner() {
        return banner;
    }

    /**
     * Returns the stored list, not a copy, so adding books here changes what section 1 holds;
     * getData2 to getData7 work the same.
     */
    public List<ListBook> getData1() {
        return data1;
    }

    public List<ListBook> getData2() {
        return data2;
    }

    public List<ListBook> getData3() {
        return data3;
    }

    public List<ListBook> getData4() {
        return data4;
    }

    public List<ListBook> getData5() {
        return data5;
    }

    public List<ListBook> getData6() {
        return data6;
    }

    public List<ListBook> getData7() {
        return data7;
    }

    public String getMoreTitle1() {
        return moreTitle1;
    }

    public String getMoreTitle2() {
        return moreTitle2;
    }

    public String getMoreTitle3() {
        return moreTitle3;
    }

    public String getMoreTitle4() {
        return moreTitle4;
    }

    public String getMoreTitle5() {
        return moreTitle5;
    }

    public String getMoreTitle6() {
        return moreTitle6;
    }

    public String getMoreTitle7() {
        return moreTitle7;
    }

    /**
     * Returns the stored rank list; it is empty until rows are added or setRankLists replaces it.
     */
    public List<RankDoc> getRankLists() {
        return rankLists;
    }

    public String getRankTitle() {
        return rankTitle;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getTitle3() {
        return title3;
    }

    public String getTitle4() {
        return title4;
    }

    public String getTitle5() {
        return title5;
    }

    public String getTitle6() {
        return title6;
    }

    public String getTitle7() {
        return title7;
    }

    public String getUri1() {
        return uri1;
    }

    public String getUri2() {
        return uri2;
    }

    public String getUri3() {
        return uri3;
    }

    public String getUri4() {
        return uri4;
    }

    public String getUri5() {
        return uri5;
    }

    public String getUri6() {
        return uri6;
    }

    public String getUri7() {
        return uri7;
    }

    public void setBanner(XRecData banner) {
        this.banner = banner;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show through and a
     * null is kept as null.
     */
    public void setData1(List<ListBook> data1) {
        this.data1 = data1;
    }

    public void setData2(List<ListBook> data2) {
        this.data2 = data2;
    }

    public void setData3(List<ListBook> data3) {
        this.data3 = data3;
    }

    public void setData4(List<ListBook> data4) {
        this.data4 = data4;
    }

    public void setData5(List<ListBook> data5) {
        this.data5 = data5;
    }

    public void setData6(List<ListBook> data6) {
        this.data6 = data6;
    }

    public void setData7(List<ListBook> data7) {
        this.data7 = data7;
    }

    public void setMoreTitle1(String moreTitle1) {
        this.moreTitle1 = moreTitle1;
    }

    public void setMoreTitle2(String moreTitle2) {
        this.moreTitle2 = moreTitle2;
    }

    public void setMoreTitle3(String moreTitle3) {
        this.moreTitle3 = moreTitle3;
    }

    public void setMoreTitle4(String moreTitle4) {
        this.moreTitle4 = moreTitle4;
    }

    public void setMoreTitle5(String moreTitle5) {
        this.moreTitle5 = moreTitle5;
    }

    public void setMoreTitle6(String moreTitle6) {
        this.moreTitle6 = moreTitle6;
    }

    public void setMoreTitle7(String moreTitle7) {
        this.moreTitle7 = moreTitle7;
    }

    /**
     * Replaces the rank list reference without copying; a null here makes getRankLists return
     * null.
     */
    public void setRankLists(List<RankDoc> rankLists) {
        this.rankLists = rankLists;
    }

    public void setRankTitle(String rankTitle) {
        this.rankTitle = rankTitle;
    }

    /**
     * Overwrites the default title for section 1; the setters for the other sections behave the
     * same way.
     */
    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public void setTitle4(String title4) {
        this.title4 = title4;
    }

    public void setTitle5(String title5) {
        this.title5 = title5;
    }

    public void setTitle6(String title6) {
        this.title6 = title6;
    }

    public void setTitle7(String title7) {
        this.title7 = title7;
    }

    /**
     * Overwrites section 1's default path with no check on its format.
     */
    public void setUri1(String uri1) {
        this.uri1 = uri1;
    }

    public void setUri2(String uri2) {
        this.uri2 = uri2;
    }

    public void setUri3(String uri3) {
        this.uri3 = uri3;
    }

    public void setUri4(String uri4) {
        this.uri4 = uri4;
    }

    public void setUri5(String uri5) {
        this.uri5 = uri5;
    }

    public void setUri6(String uri6) {
        this.uri6 = uri6;
    }

    public void setUri7(String uri7) {
        this.uri7 = uri7;
    }

    /**
     * Serializable rank row with a cover, title and path string; the fields are package-private
     * and start null.
     */
    public static class RankDoc implements Serializable{
        String cover;
        String title;
        String uri;

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public String getUri() {
            return uri;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }
}
