/*
 * Routes string action keys to four kinds of action objects (data loads, paged loads, metadata
 * loads and page-data preprocessing), which the static initializer registers once in synchronized
 * maps. Each public dispatcher rejects an empty or unregistered key with
 * VVDataLoadUnSupportedException and otherwise delegates to the action it finds. Loaded results
 * pass through onVVUIDataLoad, which shapes them using the request's "ui-config" object. Paged
 * loads keep their cursor and result in a caller-owned storage JSON under "page-data" and
 * "result-data", so repeated calls with the same storage walk through the pages. Book
 * recommendations come from the local AppDBHelper store first, and fall back to a table query
 * whose rows are written back to that store.
 */
package braletro.dataloader;

import android.text.TextUtils;

import com.aws.bb.hashkey_util;
import com.aws.dao.S3DBMapper;
import com.aws.dao.SearchBookDao;
import com.aws.dao.TagBookDao;
import com.aws.ddb.query.DDBPageQueryHelper;
import com.velsania.BookData404ErrorException;
import com.velsania.CacheBookManager;
import com.fenrivex.reader.XApp;

import braletro.JSONHelper;
import braletro.app.Utils;
import braletro.app.data.VVPageData;
import braletro.exception.DataLoadParamsInValildedException;
import braletro.exception.VVDataLoadUnSupportedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.common.bean.BookData;
import lib.common.bean.RecommendBook;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.utils.AppSettings;
import lib.common.utils.CollectionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataHelper {

    /**
     * Each key below is registered in exactly one of the four maps, so a key passed to the wrong
     * dispatcher is reported as unsupported.
     */
    public static final String action_load_pagedata_booklist_bytag = "action_load_pagedata_booklist_bytag";
    public static final String action_load_bookdata_withpage = "action_load_bookdata_withpage";
    public static final String action_load_book_tags = "action_load_book_tags";
    public static final String action_metadata_load_fullbook_data = "action_metadata_load_fullbook_data";
    public static final String pagedata_preprocess_insert_meta_action = "pagedata_preprocess_insert_meta_action";
    public static final String action_load_recommend_books = "action_load_recommend_books";
    public static final String page_action_favbook_status_action = "page_action_favbook_status_action";


    /**
     * Filled only by the init methods in the static block; the dispatchers only read from them.
     */
    static final Map<String, LoadDataAction> loadDataActions = Collections.synchronizedMap(new HashMap<String, LoadDataAction>());
    static final Map<String, LoadPageDataAction> loadPageDataActions = Collections.synchronizedMap(new HashMap<String, LoadPageDataAction>());
    static final Map<String, MetaDataLoadAction> metaDataLoadActions = Collections.synchronizedMap(new HashMap<String, MetaDataLoadAction>());

    static final Map<String, PageDatapreProcessAction> pageDataPreprocessActions = Collections.synchronizedMap(new HashMap<String, PageDatapreProcessAction>());

    /**
     * These two keys are hashed with recommendbook_hashkey to find stored recommendations; an
     * empty key falls back to search_home.
     */
    private static final String search_result = "sr0000";
    private static final String search_home = "sh0000";
    private static final String search_home_boy = " 默认搜索推荐(男)";
    private static final String search_home_girl = " 默认搜索推荐(女)";
    private static final String search_home_cartoon = " 默认搜索推荐（二次元)";
    
    
    static {
        // Runs once when the class is loaded, so every dispatcher already sees all registered
        // actions; an exception thrown here would fail class initialization.
        initLoadDataActions();
        initLoadPageDataActions();
        initLoadMetaDataActions();
        initPageDataPreprocessActions();
    }

    /**
     * Dispatches to the registered preprocessor, which changes vvData in place; an empty key
     * throws with message "null-action", an unknown key throws with no message. Both shown
     * preprocessors return true whatever they did.
     */
    public static boolean doPreprocessPageData(String action_key, JSONObject jmeta, VVPageData vvData, JSONObject jExtra) throws Exception {
        if (TextUtils.isEmpty(action_key)) {
            throw new VVDataLoadUnSupportedException("null-action");
        } else {
            PageDatapreProcessAction preprocessAction = pageDataPreprocessActions.get(action_key);
            if (preprocessAction == null) {
                throw new VVDataLoadUnSupportedException();
            } else {
                return preprocessAction.doProcessPageData(jmeta, vvData, jExtra);
            }
        }
    }

    /**
     * Same lookup rules as doPreprocessPageData; the full-book action returns null when "bookId"
     * is missing or no book is found, so callers must handle a null result.
     */
    public static JSONObject loadMetaData(String action_key, JSONObject jExtra) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException, Exception {
        if (TextUtils.isEmpty(action_key)) {
            throw new VVDataLoadUnSupportedException("null-action");
        } else {
            MetaDataLoadAction loadAction = metaDataLoadActions.get(action_key);
            if (loadAction == null) {
                throw new VVDataLoadUnSupportedException();
            } else {
                return loadAction.loadMetaData(action_key, jExtra);
            }
        }
    }


    /**
     * Same lookup rules as the other dispatchers; the returned object is whatever onVVUIDataLoad
     * produced, null when the request has no usable "ui-config".
     */
    public static Object loadData(String action_key, JSONObject jExtra) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException {
        if (TextUtils.isEmpty(action_key)) {
            throw new VVDataLoadUnSupportedException("null-action");
        } else {
            LoadDataAction loadAction = loadDataActions.get(action_key);
            if (loadAction == null) {
                throw new VVDataLoadUnSupportedException();
            } else {
                return loadAction.loadData(action_key, jExtra);
            }
        }
    }

    /**
     * Returns whether another page may follow; the page itself is not returned but written into
     * jstorage, to be read with getResultData and getPageIndexData. An empty key throws with the
     * key itself as the message.
     */
    public static boolean loadPageData(String action_key, int count, Object resultData, JSONObject jRequst, JSONObject jstorage) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException, DataLoadParamsInValildedException {
        if (TextUtils.isEmpty(action_key)) {
            throw new VVDataLoadUnSupportedException(action_key);
        } else {
            LoadPageDataAction loadAction = loadPageDataActions.get(action_key);
            if (loadAction == null) {
                throw new VVDataLoadUnSupportedException();
            } else {
                return loadAction.loadPageData(action_key, count, jRequst, jstorage);
            }
        }
    }

    /**
     * One tag entry for the tags action; each instance carries the fixed action string next to its
     * tag text and is turned into JSON by JSONHelper.toJSONObjects.
     */
    public static class BookTag implements Serializable {
        final String tag_action = "action_open_tag";

        public String getTag_action() {
            return tag_action;
        }

        String tag_data;

        public String getTag_data() {
            return tag_data;
        }

        /**
         * Returns this so calls can be chained.
         */
        public BookTag setTag_data(String tag_data) {
            this.tag_data = tag_data;
            return this;
        }

        BookTag(String data) {
            this.tag_data = data;
        }

    }
    
    /**
     * Returns at most 10 shuffled books for the search-home key by way of getSearchRecommendBooks.
     */
    public static List<RecommendBook> getSearchHomeRecommendBooks(int count){
        return getSearchRecommendBooks(search_home,10);
    }
    
    /**
     * Returns at most 10 shuffled books for the search-result key.
     */
    public static List<RecommendBook> getSearchResultRecommendBooks(int count){
        return getSearchRecommendBooks(search_result,10);
    }
    
    /**
     * Asks the local store for twice the wanted number, shuffles, then keeps the first count, so
     * repeated calls show different picks: with count 10, up to 20 stored books are shuffled and
     * 10 returned. When nothing is stored, it queries the "tagsbook" table for one fixed tag (30
     * rows), drops duplicates, saves them to the local store so the next call finds them, and uses
     * them instead.
     */
    private static List<RecommendBook> getSearchRecommendBooks(String key, int count){
        if(TextUtils.isEmpty(key)){
            key = search_home;
        }
        // The lookup key in the local store is a hash of the search key, not the key itself.
        final String search_key=com.aws.bb.hashkey_util.recommendbook_hashkey(key);
        List<RecommendBook> search_recommend = lib.common.flyer.reader.AppDBHelper.getHelper(XApp.getInstance()).getRecommendBookForSearch(search_key, count *2);
        // Hash key of the fixed tag used for the fallback query.
        final String city_key =  com.aws.bb.hashkey_util.tagbook_hashkey("都市");
        if(search_recommend == null || search_recommend.isEmpty()) {
            search_recommend = new ArrayList<>();
            com.aws.ddb.query.DDBPageQueryHelper queryhelper = S3DBMapper.newBookDataQueryHelper("tagsbook", city_key, 30);
            // pageData(null) fetches the first page; a null helper leaves the list empty.
            List<TagBookDao> dbbooks = queryhelper == null ? null : (List<TagBookDao>) queryhelper.pageData(null);
            if (dbbooks != null && !dbbooks.isEmpty()) {
                final List<RecommendBook> rbooks = new ArrayList<>();
                for (TagBookDao tbook : dbbooks) {
                    RecommendBook rbook = RecommendBook.create(tbook.toStoreBook());
                    // Duplicate rows are dropped using RecommendBook's equality, keeping the first
                    // occurrence.
                    if (!rbooks.contains(rbook)) {
                        rbooks.add(rbook);
                    }
                }
                lib.common.flyer.reader.AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateRecommendBooks(rbooks);
                // search_recommend is a fresh empty list here, so after these two calls it holds
                // exactly rbooks.
                search_recommend.removeAll(rbooks);
                search_recommend.addAll(rbooks);
            }
        }
        // Shuffled in place before truncation, so the subset returned changes from call to call.
        Utils.randList(search_recommend);
        // subList returns a view backed by the shuffled list, not a copy.
        return search_recommend.size()>=count ? search_recommend.subList(0, count) :search_recommend;
    }
    
    
    /**
     * Tries the local store for twice count books in the category, then the "tagsbook" table keyed
     * by the category's tag hash, then the "searchbook" table keyed by its search hash, each table
     * query limited to 20 rows. Rows from either table are deduplicated and saved locally, so
     * later calls are served from the store. With count 15: up to 30 stored books are shuffled and
     * 15 returned; from a fallback, at most 20 rows remain, so at most 15 are returned.
     */
    public static List<RecommendBook> getRecommendBooks(String category, int count){
        List<RecommendBook> dbrecommends = lib.common.flyer.reader.AppDBHelper.getHelper(XApp.getInstance()).getRecommendBookForBookByCategory(category, count * 2);
        if (dbrecommends == null || dbrecommends.isEmpty()) {
            dbrecommends = new ArrayList<>();
            {
                // Hash key of the category as a tag, for the first fallback.
                final String hash_key = com.aws.bb.hashkey_util.tagbook_hashkey(category);

                com.aws.ddb.query.DDBPageQueryHelper queryhelper = S3DBMapper.newBookDataQueryHelper("tagsbook", hash_key, 20);
                // A null helper or an empty first page moves on to the searchbook query below.
                List<TagBookDao> dbbooks = queryhelper == null ? null : (List<TagBookDao>) queryhelper.pageData(null);
                if (dbbooks != null && !dbbooks.isEmpty()) {
                    final List<RecommendBook> rbooks = new ArrayList<>();
                    for (TagBookDao tbook : dbbooks) {
                        RecommendBook rbook = RecommendBook.create(tbook.toStoreBook());
                        if (!rbooks.contains(rbook)) {
                            rbooks.add(rbook);
                        }
                    }
                    lib.common.flyer.reader.AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateRecommendBooks(rbooks);
                    dbrecommends.removeAll(rbooks);
                    dbrecommends.addAll(rbooks);
                } else {
                    //加载 search book  
                    final String seach_key = com.aws.bb.hashkey_util.seachkey_hashkey(category);
                    // Same row limit and dedupe as the tag query, but keyed by the category's
                    // search hash.
                    com.aws.ddb.query.DDBPageQueryHelper searchqueryhelper = S3DBMapper.newBookDataQueryHelper("searchbook", seach_key, 20);
                    List<SearchBookDao> searchDBData = searchqueryhelper == null ? null : (List<SearchBookDao>) searchqueryhelper.pageData(null);
                    if (searchDBData != null && !searchDBData.isEmpty()) {
                        final List<RecommendBook> rbooks = new ArrayList<>();
                        for (SearchBookDao tbook : searchDBData) {
                            RecommendBook rbook = RecommendBook.create(tbook.toStoreBook());
                            if (!rbooks.contains(rbook)) {
                                rbooks.add(rbook);
                            }
                        }
                        lib.common.flyer.reader.AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateRecommendBooks(rbooks);
                        dbrecommends.removeAll(rbooks);
                        dbrecommends.addAll(rbooks);
                    }
                }


            }

        }
        // Shuffle then truncate, as in getSearchRecommendBooks; an empty result stays an empty
        // list, never null.
        Utils.randList(dbrecommends);
        return dbrecommends.size()>=count ? dbrecommends.subList(0, count) :dbrecommends;
    }


    /**
     * The category defaults to the fixed value when jExtra is null, the key is absent, or the
     * value is an empty string (optString only applies its default for a missing key, hence the
     * second check); the count is always 15.
     */
    private static List<RecommendBook> doGetRecommendBooks(JSONObject jExtra) {
        String category = null;
        if (jExtra != null) {
            category = jExtra.optString("category", "都市言情");
        }

        if (TextUtils.isEmpty(category)) {
            category = "都市言情";
        }
        
        return getRecommendBooks(category, 15);
    }


    /**
     * Registers the recommend-books and book-tags actions.
     */
    private static void initLoadDataActions() {
        loadDataActions.put(action_load_recommend_books, new LoadDataAction() {
            @Override
            public Object loadData(String action_key, JSONObject jExtra) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException {

                // jExtra is dereferenced without a null check here, so callers of this action must
                // pass it; its "meta-data" object supplies the category.
                JSONObject jmetadata = jExtra.optJSONObject("meta-data");

                List<RecommendBook> recommendBooks = doGetRecommendBooks(jmetadata);

                // The books become JSON and are shaped by the "ui-config" in jExtra; without that
                // config the action returns null.
                Object jData = onVVUIDataLoad(JSONHelper.toJSONObjects(recommendBooks, null), jExtra);

                return jData;
            }
        });

        loadDataActions.put(action_load_book_tags, new LoadDataAction() {
            @Override
            public Object loadData(String action_key, JSONObject jExtra) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException {
                JSONArray jAll = new JSONArray();

                // A null jExtra or missing "meta-data" yields an empty tag list rather than an
                // error.
                JSONObject jmetadata = jExtra == null ? null : jExtra.optJSONObject("meta-data");

                List<BookTag> tags = new ArrayList<BookTag>();

                if (jmetadata != null) {
                    // The "tags" value is parsed as a list string by CollectionUtil; the HashSet
                    // removes duplicate tags, so their order is not kept.
                    String strTags = jmetadata.optString("tags", null);
                    if (!TextUtils.isEmpty(strTags)) {
                        Set<String> strs = new HashSet<String>(CollectionUtil.fromListString(strTags));
                        for (String tag : strs) {
                            if (!TextUtils.isEmpty(tag)) {
                                tags.add(new BookTag(tag));
                            }
                        }
                    }
                }

                if (tags.isEmpty()) {

                }

                // Even an empty list is shaped and returned; how it is shaped depends on the
                // "ui-config" in jExtra.
                Object jData = onVVUIDataLoad(JSONHelper.toJSONObjects(tags, null), jExtra);

                return jData;
            }
        });
    }

    /**
     * Registers the two paged loaders; both read the cursor from jstorage, query one page, store
     * the shaped page and the new cursor back, and report hasNextPage.
     */
    private static void initLoadPageDataActions() {
        // Needs "meta-data" with non-empty "tabName" and "hashId"; "page_size" defaults to 20. A
        // missing or incomplete meta-data object, or a table the mapper cannot build a helper for,
        // throws DataLoadParamsInValildedException.
        loadPageDataActions.put(action_load_bookdata_withpage, new LoadPageDataAction() {
            @Override
            public boolean loadPageData(String action_key, int count, JSONObject jRequest, JSONObject jstorage) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException, DataLoadParamsInValildedException {
                if (jRequest != null) {
                    JSONObject jMeta = jRequest.optJSONObject("meta-data");
                    if (jMeta == null) {
                        throw new DataLoadParamsInValildedException();
                    }

                    String tableName = jMeta.optString("tabName");
                    String hashKey = jMeta.optString("hashId");
                    int pageSize = jMeta.optInt("page_size", 20);

                    if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(hashKey)) {
                        throw new DataLoadParamsInValildedException();
                    } else {
                        // Null on the first call because nothing is stored yet, which makes
                        // pageData start from the first page.
                        Object curIndexData = getPageIndexData(jstorage);

                        com.aws.ddb.query.DDBPageQueryHelper queryhelper = S3DBMapper.newBookDataQueryHelper(tableName, hashKey, pageSize);
                        if (queryhelper == null) {
                            throw new DataLoadParamsInValildedException();
                        } else {
                            // The rows of this page are converted to JSON and shaped by the
                            // request's "ui-config".
                            Object jData = onVVUIDataLoad(JSONHelper.toJSONObjects(queryhelper.pageData(curIndexData), null), jRequest);
                            // If shaping yields null, neither the result nor the cursor is stored,
                            // so the next call fetches the same page again.
                            if (jData != null) {
                                putResultData(jData, jstorage);
                                setPageIndexData(jstorage, queryhelper.getIndexPageData());
                            }
                            return queryhelper.hasNextPage();
                        }
                    }
                }

                // A null request stores nothing and still reports that more pages may follow.
                return true;
            }
        });

        // Same flow as the paged book loader, but the table is fixed to "tagsbook" and only
        // "hashId" and "page_size" come from "meta-data".
        loadPageDataActions.put(action_load_pagedata_booklist_bytag, new LoadPageDataAction() {
            @Override
            public boolean loadPageData(String action_key, int count, JSONObject jRequst, JSONObject jstorage) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException, DataLoadParamsInValildedException {
                if (jRequst != null) {
                    JSONObject jMeta = jRequst.optJSONObject("meta-data");

                    final String tableName = "tagsbook";
                    String hashKey = jMeta.optString("hashId");
                    int pageSize = jMeta.optInt("page_size", 20);

                    // tableName is a non-empty constant, so only an empty hashKey can fail this
                    // check.
                    if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(hashKey)) {
                        throw new DataLoadParamsInValildedException();
                    } else {
                        Object curIndexData = getPageIndexData(jstorage);

                        com.aws.ddb.query.DDBPageQueryHelper queryhelper = S3DBMapper.newBookDataQueryHelper(tableName, hashKey, pageSize);
                        if (queryhelper == null) {
                            throw new DataLoadParamsInValildedException();
                        } else {
                            Object jData = onVVUIDataLoad(JSONHelper.toJSONObjects(queryhelper.pageData(curIndexData), null), jRequst);
                            if (jData != null) {
                                putResultData(jData, jstorage);
                                setPageIndexData(jstorage, queryhelper.getIndexPageData());
                            }
                            return queryhelper.hasNextPage();
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * Registers the full-book metadata loader.
     */
    private static void initLoadMetaDataActions() {
        metaDataLoadActions.put(action_metadata_load_fullbook_data, new MetaDataLoadAction() {

            @Override
            public JSONObject loadMetaData(String action_key, JSONObject jExtra) throws  BookData404ErrorException, NetErrorTimeoutException {
                // Reads "bookId" from jExtra directly, so jExtra must not be null; an empty id
                // returns null without any load.
                String bid = jExtra.optString("bookId");
                if (!TextUtils.isEmpty(bid)) {
                    // CacheBookManager loads the book by id; the declared
                    // BookData404ErrorException and timeout errors pass up to loadMetaData's
                    // caller.
                    BookData book = CacheBookManager.loadBookData(bid);
                    if (book != null) {
                        return JSONHelper.toJSONObject(book);
                    }
                }
                return null;
            }
        });
    }


    /**
     * Registers the two page-data preprocessors; both change vvData's JSON in place and always
     * return true.
     */
    private static void initPageDataPreprocessActions() {
        // For every page item with a non-empty "load" target, puts jmeta into its "loadParams"
        // under "meta-data", which is where the recommend and tags actions look for it. Every
        // entry in an item's "items" array gets jmeta under the name given by jExtra's "key_id",
        // plus "lan-mode". Example: key_id "book" gives each detail "book": jmeta and "lan-mode":
        // "false" when the mode is off.
        pageDataPreprocessActions.put(pagedata_preprocess_insert_meta_action, new PageDatapreProcessAction() {
            @Override
            public boolean doProcessPageData(JSONObject jmeta, VVPageData vvData, JSONObject jExtra) {
                if (jmeta != null && jExtra != null && vvData != null) {
                    // Read once, so every item gets the same mode even if the setting changes
                    // during the loop.
                    boolean is_trans_lan = AppSettings.getInstance().isTransLanMode();
                    try {
                        JSONArray pageData = vvData.getData();
                        String meta_key = jExtra.optString("key_id");

                        // Without a "key_id" nothing is changed, not even the loadParams.
                        if (pageData != null && !TextUtils.isEmpty(meta_key)) {
                            for (int i = 0; i < pageData.length(); i++) {
                                JSONObject jitem = pageData.optJSONObject(i);

                                if (jitem != null) {
                                    String load_target = jitem.optString("load");
                                    JSONObject jLoadParams = jitem.optJSONObject("loadParams");
                                    if (!TextUtils.isEmpty(load_target)) {
                                        if (jLoadParams == null) {
                                            jLoadParams = new JSONObject();
                                            // The new object is attached to the item first, so the
                                            // put below is visible in the page data.
                                            jitem.put("loadParams", jLoadParams);
                                        }
                                        // The same jmeta instance is stored in every item, so a
                                        // later change to it shows up in all of them.
                                        jLoadParams.put("meta-data", jmeta);
                                    }

                                    JSONArray jtiems = jitem.optJSONArray("items");
                                    if (jtiems != null) {
                                        for (int j = 0; j < jtiems.length(); j++) {
                                            JSONObject jdetail = jtiems.optJSONObject(j);
                                            if (jdetail != null) {
                                                jdetail.put(meta_key, jmeta);
                                                // Stored as the string "true" or "false", not as a
                                                // JSON boolean.
                                                jdetail.put("lan-mode", "" + is_trans_lan);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception is printed and swallowed; items handled before it stay
                        // changed.
                        e.printStackTrace();
                    }

                }
                return true;
            }
        });

        // Looks up once whether the book named by jmeta's "bookId" is a favourite, then writes
        // "true" or "false" under jExtra's "key_id" into every entry of every item's "items"
        // array.
        pageDataPreprocessActions.put(page_action_favbook_status_action, new PageDatapreProcessAction() {
            @Override
            public boolean doProcessPageData(JSONObject jmeta, VVPageData vvData, JSONObject jExtra) {
                if (jmeta != null && jExtra != null && vvData != null) {

                    String bid = jmeta.optString("bookId");
                    // Looked up before key_id and the page data are checked, so this query runs
                    // even when nothing ends up being written.
                    final boolean isFav = lib.common.flyer.reader.AppDBHelper.getHelper(XApp.getInstance()).isFavBook(bid);

                    try {
                        JSONArray pageData = vvData.getData();
                        String meta_key = jExtra.optString("key_id");

                        if (pageData != null && !TextUtils.isEmpty(meta_key)) {
                            for (int i = 0; i < pageData.length(); i++) {
                                JSONObject jitem = pageData.optJSONObject(i);

                                if (jitem != null) {
                                    JSONArray jtiems = jitem.optJSONArray("items");
                                    if (jtiems != null) {
                                        for (int j = 0; j < jtiems.length(); j++) {
                                            JSONObject jdetail = jtiems.optJSONObject(j);
                                            if (jdetail != null) {
                                                // Stored as a string, matching the "lan-mode"
                                                // convention above.
                                                jdetail.put(meta_key, isFav ? "true" : "false");
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }


    /**
     * Same key as UiConfig.ID; the three helpers below read their values from this object in the
     * request.
     */
    private static final String ID = "ui-config";
    private static final String UIDataTypeList = UiConfig.UIDataTypeList;
    private static final String UIDataTypeView = UiConfig.UIDataTypeView;

    /**
     * Returns null when the request has no "ui-config" object or it lacks the type key, since
     * optString is given null as its default.
     */
    private static String uiType(JSONObject jItem) {
        String type = null;
        JSONObject jUiConfig = jItem.optJSONObject(ID);
        if (jUiConfig != null) {
            type = jUiConfig.optString(UiConfig.ui_data_type, null);
        }
        return type;
    }

    /**
     * Returns the configured view name, or null under the same conditions as uiType.
     */
    private static String uiViewName(JSONObject jItem) {
        String view_name = null;
        JSONObject jUiConfig = jItem.optJSONObject(ID);
        if (jUiConfig != null) {
            view_name = jUiConfig.optString(UiConfig.view_name, null);
        }
        return view_name;
    }

    /**
     * Uses the literal key that equals UiConfig.uidata_key; null means results are tagged in place
     * rather than wrapped.
     */
    private static String dataKeyName(JSONObject jItem) {
        String key_name = null;
        JSONObject jUiConfig = jItem.optJSONObject(ID);
        if (jUiConfig != null) {
            key_name = jUiConfig.optString("uidata_key", null);
        }
        return key_name;
    }


    /**
     * Shapes loaded JSON for the UI: a JSONObject with the view type gets "type" set to the view
     * name, or is wrapped as {"type", uidata_key: object}. A JSONArray with the list type is
     * rebuilt entry by entry the same way; a JSONArray with any other type is wrapped whole when
     * uidata_key is set. Example: list type, view "cell", key "book", data [{id:1}] gives
     * [{"type":"cell","book":{id:1}}]. Any other combination or an exception returns null.
     */
    private static Object onVVUIDataLoad(Object data, JSONObject jRequest) {
        if (jRequest == null || data == null) {
            return null;
        }

        String uidata_type = uiType(jRequest);
        String uiview_name = uiViewName(jRequest);
        String uidata_key = dataKeyName(jRequest);

        // Both the data type and the view name are required; a missing uidata_key only changes
        // wrapping versus tagging.
        if (uidata_type == null || uiview_name == null) {
            return null;
        }

        try {
            if (data instanceof JSONObject) {
                if (uidata_type.equals(UIDataTypeView)) {
                    JSONObject resultObject = (JSONObject) data;

                    // Without a data key the loaded object itself is changed and returned, not a
                    // copy.
                    if (TextUtils.isEmpty(uidata_key)) {
                        resultObject.put("type", uiview_name);
                        return resultObject;
                    } else {
                        JSONObject res = new JSONObject();
                        res.put("type", uiview_name);
                        res.put(uidata_key, resultObject);
                        return res;
                    }
                }
            } else if (data instanceof JSONArray) {
                if (uidata_type.equals(UIDataTypeList)) {
                    JSONArray res = new JSONArray();
                    JSONArray loadedArray = (JSONArray) data;

                    // Entries keep their index; a non-object entry is skipped, and because put(j,
                    // ...) pads lower indexes with null, a skipped entry before a kept one leaves
                    // a null gap.
                    for (int j = 0; j < loadedArray.length(); j++) {
                        JSONObject jitem = loadedArray.optJSONObject(j);
                        if (jitem != null) {
                            if (TextUtils.isEmpty(uidata_key)) {
                                jitem.put("type", uiview_name);
                                res.put(j, jitem);
                            } else {
                                JSONObject jwraped = new JSONObject();
                                jwraped.put("type", uiview_name);
                                jwraped.put(uidata_key, jitem);
                                res.put(j, jwraped);
                            }
                        }
                    }

                    return res;

                } else if (!TextUtils.isEmpty(uidata_key)) {
                    JSONObject jwraped = new JSONObject();
                    jwraped.put("type", uiview_name);
                    jwraped.put(uidata_key, data);

                    return jwraped;
                }
            }
        } catch (Exception e) {

        }
        // Reached for an unsupported type combination or after a swallowed exception.
        return null;
    }


    /**
     * Stores the page result under "result-data" for getResultData; false for null storage or when
     * the put throws.
     */
    public static boolean putResultData(Object ressultData, JSONObject jstorage) {
        if (jstorage == null) {
            return false;
        }
        try {
            jstorage.put("result-data", ressultData);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stores the cursor under "page-data" for the next page load; a null cursor removes the key,
     * so getPageIndexData then returns null.
     */
    public static boolean setPageIndexData(JSONObject jstorage, Object index_data) {
        if (jstorage == null) {
            return false;
        } else {
            try {
                jstorage.put("page-data", index_data);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Null for null storage or before any cursor has been stored, which paged loaders treat as
     * "start at the first page".
     */
    public static Object getPageIndexData(JSONObject jstorage) {
        if (jstorage == null) {
            return null;
        } else {
            return jstorage.opt("page-data");
        }
    }

    /**
     * Returns the last page stored by putResultData, or null when storage is null or nothing was
     * stored.
     */
    public static Object getResultData(JSONObject jstorage) {
        if (jstorage == null) {
            return null;
        } else {
            return jstorage.opt("result-data");
        }
    }
}
