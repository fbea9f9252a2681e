/*
 * Holds the book search setup as one xdata row keyed by the search config id: a list of search
 * sources, an optional default source and two tag lists. defaults() fills in a built-in list of
 * ten sources. The order it adds them matters, because getDefaultSearchDocSafty() falls back to
 * the first entry. Lookups by source type and the enabled() check read the same list. The fallback
 * getter writes its pick back into defaultSearchDoc, so a later save would store it.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.app.base.content.BookSource;
import com.aws.dao.doc.SearchSiteDoc;
import com.aws.dao.doc.TagDoc;
import com.aws.ddb.DDBObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DynamoDBTable(tableName = "xdata")
public class SearchConfigDao implements Serializable, DDBObj {

    @DynamoDBAttribute
    @DynamoDBHashKey
    public String xid = XDataIDHelper.searchConfigId();


    @DynamoDBAttribute
    public List<SearchSiteDoc> searchSiteList = new ArrayList<>();//搜索源列表


    /**
     * Null means no explicit default, and the fallback getter then picks list entry 0.
     */
    @DynamoDBAttribute
    public SearchSiteDoc defaultSearchDoc = null;//默认源（排首位）

    @DynamoDBAttribute
    public List<TagDoc> searchTags = new ArrayList<>();
    @DynamoDBAttribute
    public List<TagDoc> homeSearchTags = new ArrayList<>();

    /**
     * Each entry pairs a BookSource type with a display name and a hint text. defaultSearchDoc and
     * both tag lists keep their field defaults.
     */
    public static SearchConfigDao defaults() {
        SearchConfigDao dao = new SearchConfigDao();
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_JJ,"JJ文学阁","支持搜寻【书名/作者名】"));
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_bqd520,"笔趣读520","支持搜寻【书名】"));
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_dingd,"顶点小说","支持搜寻【书名】"));

        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_xquge,"新趣阁","支持搜寻【书名/作者名】"));
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_xiaomi,"小米小说","支持搜寻【书名】"));
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_bqd,"笔趣读","支持搜寻【书名】"));

        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_bxwx,"笔下文学","支持搜寻【书名/作者名】"));
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_du1du,"读一读","支持搜寻【书名/作者名】"));
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_bixiange,"笔仙阁","支持搜寻【书名/作者名】"));
        dao.getSearchSiteList().add(new SearchSiteDoc(BookSource.BOOK_SRC_xqiuShu,"新求书网","支持搜寻【书名/作者名】"));
        return dao;
    }




    @DynamoDBIgnore
    public boolean enabled(){
        return searchSiteList!=null && (!searchSiteList.isEmpty());
    }

    public SearchSiteDoc getDefaultSearchDoc() {
        return defaultSearchDoc;
    }
    /**
     * If no default is set, this takes the first source and caches it in the field. Call enabled()
     * first: a null list throws NullPointerException and an empty list throws
     * IndexOutOfBoundsException.
     */
    @DynamoDBIgnore
    public SearchSiteDoc getDefaultSearchDocSafty(){
        if(defaultSearchDoc==null){
            defaultSearchDoc = getSearchSiteList().get(0);
        }
        return defaultSearchDoc;
    }

    public List<TagDoc> getHomeSearchTags() {
        return homeSearchTags;
    }

    /**
     * A linear scan that returns the first source whose srcType equals the argument, or null when
     * none match or the list is null. Duplicates after the first match are never returned.
     */
    @DynamoDBIgnore
    public SearchSiteDoc getSearchSiteByType(int srcType){
        if(searchSiteList!=null){
            for(SearchSiteDoc doc:searchSiteList){
                if(doc.srcType==srcType){
                    return doc;
                }
            }
        }
        return null;
    }

    public List<SearchSiteDoc> getSearchSiteList() {
        return searchSiteList;
    }

    public List<TagDoc> getSearchTags() {
        return searchTags;
    }

    public String getXid() {
        return xid;
    }

    @DynamoDBIgnore
    @Override
    public Object hashKey() {
        return xid;
    }

    public void setDefaultSearchDoc(SearchSiteDoc defaultSearchDoc) {
        this.defaultSearchDoc = defaultSearchDoc;
    }

    @DynamoDBIgnore
    @Override
    public void setHashKey(Object hashKey) {
        this.xid = hashKey.toString();
    }

    public void setHomeSearchTags(List<TagDoc> homeSearchTags) {
        this.homeSearchTags = homeSearchTags;
    }

    public void setSearchSiteList(List<SearchSiteDoc> searchSiteList) {
        this.searchSiteList = searchSiteList;
    }

    public void setSearchTags(List<TagDoc> searchTags) {
        this.searchTags = searchTags;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
