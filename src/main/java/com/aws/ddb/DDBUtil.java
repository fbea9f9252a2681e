/*
 * Wraps DynamoDB reads, writes, deletes, paged queries and batch operations for the app's record
 * types in static methods that share one error policy. Every remote call first checks the client
 * state through XApp. If the client is not ready, it starts initialisation and throws
 * AWSInitException without contacting the service. Each request builds a fresh DynamoDBMapper
 * through createMapper, and most requests run inside a loop of up to max_retry_count attempts that
 * repeats only on retryable service errors. Failures are reported through UMEvt with a pos label
 * naming the call site, then turned into the app's own exception types. Shelf downloads page
 * through queries, and batch uploads and deletes split their lists into chunks of ten.
 */
package com.aws.ddb;

import androidx.annotation.NonNull;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.app.base.XMessage;
import com.app.base.exception.AWSClientException;
import com.app.base.exception.AWSInitException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.utils.LogUtil;
import com.aws.dao.AppUserDao;
import com.aws.dao.BookDataDao;
import com.aws.dao.ListBookDao;
import com.aws.dao.ShelfBookDao;
import com.aws.dao.ShelfBookDaoV2;
import com.aws.dao.UserCoreData;
import com.aws.dao.xdata.AppInfoDao;
import com.aws.dao.xdata.AppMetaDao;
import com.aws.dao.xdata.AppTopNoticeDao;
import com.aws.dao.xdata.CateConfigDao;
import com.aws.dao.xdata.MRConfigDao;
import com.aws.dao.xdata.PushDataDao;
import com.aws.dao.xdata.RankConfigDao;
import com.aws.dao.xdata.SearchConfigDao;
import com.aws.dao.xdata.XDataIDHelper;
import com.aws.dao.xdata.XKeyDao;
import com.milevia.db.FavBook;
import com.milevia.ui.XApp;
import com.milevia.um.UMEvt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DDBUtil {

    /**
     * Counts attempts, not extra retries: the loops decrement before each try, so a value of 3
     * means at most three calls to the service per operation.
     */
    private static final int max_retry_count = 3;
    /**
     * Used only for user saves. With UPDATE_SKIP_NULL_ATTRIBUTES, fields left null on the
     * AppUserDao are not written, so attributes already stored for that user keep their values
     * instead of being cleared.
     */
    private static final DynamoDBMapperConfig USER_CONFIG = new DynamoDBMapperConfig(
            DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES);

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private DDBUtil() {
    }

    public static AppMetaDao loadAppConfig() throws NetErrorResourceNotFoundException,
            NetErrorTimeoutException, AWSInitException, AWSClientException {
        // No key is set here, so the key comes from the new AppMetaDao itself; its string form
        // also serves as the pos label for error reports.
        AppMetaDao keyDao = new AppMetaDao();
        return loadDDB(keyDao.hashKey().toString(), keyDao);
    }

    public static AppInfoDao loadAppData() throws NetErrorResourceNotFoundException,
            NetErrorTimeoutException, AWSInitException, AWSClientException {
        AppInfoDao keyDao = new AppInfoDao();
        return loadDDB(keyDao.hashKey().toString(), keyDao);
    }

    public static AppTopNoticeDao loadAppTopNotice() throws NetErrorTimeoutException,
            NetErrorResourceNotFoundException, AWSClientException, AWSInitException {
        AppTopNoticeDao dao = new AppTopNoticeDao();
        // Unlike the parameterless loaders, this one assigns the key from XDataIDHelper before
        // loading; the fixed label "splash" only tags error reports.
        dao.setHashKey(XDataIDHelper.appTopNoticeId());
        return loadDDB("splash", dao);
    }

    public static AppUserDao loadAppUser(String iden) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        AppUserDao dao = new AppUserDao();
        // An id with no stored item ends as NetErrorResourceNotFoundException, because loadDDB
        // treats a null load result as not found.
        dao.setHashKey(iden);
        return loadDDB("user_", dao);
    }

    public static BookDataDao loadBookData(String bookId) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        BookDataDao dao = new BookDataDao();
        dao.setHashKey(bookId);
        // The bookId is appended to the pos label, so a failure report shows which book was being
        // read.
        return loadDDB("loadbook:" + bookId, dao);
    }

    public static CateConfigDao loadCateConfig() throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        CateConfigDao dao = new CateConfigDao();
        dao.setHashKey(XDataIDHelper.cateConfigId());
        return loadDDB(dao.hashKey().toString(), dao);
    }

    /**
     * Loads the single item whose hash key is dao.hashKey(). dao serves only as a key holder and
     * class token; the mapper returns a new instance, not dao. Outcomes are as follows. A found
     * item is returned. A missing item gives NetErrorResourceNotFoundException, and a missing
     * table gives the same exception after an aws_ddb_404 report. A retryable service error is
     * retried up to three attempts in total, then becomes NetErrorTimeoutException. A client-side
     * error gives AWSClientException, and anything else gives NetErrorTimeoutException.
     */
    private static <T extends DDBObj> T loadDDB(String pos, T dao) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        // No request is made when the client is not ready. Initialisation is started and the
        // caller gets AWSInitException at once, so it must call again later to get data.
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        // Trace with max_retry_count 3: a retryable error on the first try leaves retryCount at 2
        // and loops, and the second leaves 1 and loops. On the third try retryCount is 0, so the
        // error is reported with retry=false and rethrown as a timeout.
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                // A new mapper, and with it a new client built from the current credentials, is
                // created on every attempt.
                DynamoDBMapper mapper = createMapper();
                // The unchecked cast holds because getClass() of a T object is T's runtime class.
                // Only a hash key is passed, with no range key.
                T res = mapper.load((Class<T>) dao.getClass(), dao.hashKey());
                if (res == null) {
                    throw new NetErrorResourceNotFoundException();
                }
                return res;
            } catch (NetErrorResourceNotFoundException e) {
                // a missing item stays "not found"; the catch-all below would make it a timeout
                throw e;
            } catch (ResourceNotFoundException e) {
                // The service raises ResourceNotFoundException when the table itself is missing or
                // unavailable, not the item. It is reported as aws_ddb_404 and mapped to the same
                // not-found exception as a missing item, so callers cannot tell the two apart.
                handleResourceNotFoundException(pos, e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException e) {
                e.printStackTrace();
                // Only errors the SDK marks retryable get another attempt, and only while attempts
                // remain; the report's retry flag records which branch was taken.
                if (e.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException(pos, e, true);
                } else {
                    handleAmazonServiceException(pos, e, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                // This catch must come after AmazonServiceException because that class extends
                // AmazonClientException, and Java requires the subclass to be caught first. Server
                // errors therefore never reach here.
                handleAmazonClientException(pos, e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException(pos, e);
                throw new NetErrorTimeoutException();
            }
        }
        // The compiler needs this statement. On the last attempt, every branch inside the loop
        // already returns or throws.
        throw new NetErrorTimeoutException();
    }

    /**
     * Fetches many books in one batch request instead of one load per id, with the same init check
     * and retry policy as loadDDB. The result is never null. Ids with no stored item are simply
     * absent, so the list can be shorter than bids, and no not-found exception is raised for them.
     */
    public static List<BookDataDao> loadDDBBooks(List<String> bids) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                DynamoDBMapper mapper = createMapper();
                // Each id is wrapped in a key-only object from BookDataDao.create, and the key
                // list is rebuilt on every attempt.
                List<Object> daos = new ArrayList<>();
                for (String bid : bids) {
                    daos.add(BookDataDao.create(bid));
                }
                // batchLoad groups its results by table name, which is why the books are looked up
                // under "FullBook" below.
                Map<String, List<Object>> objs = mapper.batchLoad(daos);
                List<BookDataDao> dataDaos = new ArrayList<>();
                // If the map is null or holds nothing under that table name, the method returns an
                // empty list. The double cast through List<?> is needed because Java will not cast
                // a List<Object> straight to a list of BookDataDao.
                if (objs != null && objs.get("FullBook") != null) {
                    dataDaos.addAll((List<? extends BookDataDao>) (List<?>) objs.get("FullBook"));
                }
                return dataDaos;
            } catch (ResourceNotFoundException e) {
                handleResourceNotFoundException("loadDDBBooks", e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException e) {
                e.printStackTrace();
                if (e.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException("loadDDBBooks", e, true);
                } else {
                    handleAmazonServiceException("loadDDBBooks", e, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                handleAmazonClientException("loadDDBBooks", e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException("loadDDBBooks", e);
                throw new NetErrorTimeoutException();
            }
        }
        throw new NetErrorTimeoutException();
    }

    public static PushDataDao loadPushData(String hashKey) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        PushDataDao keyDao = new PushDataDao();
        keyDao.setHashKey(hashKey);
        // The hash key is set from the argument first, then read back through hashKey() to form
        // the error label.
        return loadDDB(keyDao.hashKey().toString(), keyDao);
    }

    public static MRConfigDao loadRConfig() throws NetErrorResourceNotFoundException,
            NetErrorTimeoutException, AWSInitException, AWSClientException {
        MRConfigDao keyDao = new MRConfigDao();
        return loadDDB(keyDao.hashKey().toString(), keyDao);
    }

    public static RankConfigDao loadRankConfig() throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        RankConfigDao dao = new RankConfigDao();
        dao.setHashKey(XDataIDHelper.rankConfigId());
        return loadDDB(dao.hashKey().toString(), dao);
    }

    public static UserCoreData loadUserCoreData(String userId) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        UserCoreData dao = new UserCoreData();
        dao.setHashKey(userId);
        // The label is built after setHashKey, so it carries the key read back from the DAO.
        return loadDDB("usercore_" + dao.hashKey(), dao);
    }

    public static XKeyDao loadXKeyForMode(int mode) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        XKeyDao dao = new XKeyDao();
        dao.setHashKey(XDataIDHelper.XKeyId(mode));
        return loadDDB(dao.hashKey().toString(), dao);
    }

    public static SearchConfigDao loadXSearchDataDao() throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        SearchConfigDao dao = new SearchConfigDao();
        return loadDDB(dao.hashKey().toString(), dao);
    }

    /**
     * Uses the mapper's default config. With that config, a null modeled field removes that
     * attribute from the stored item, unlike the USER_CONFIG used for user saves.
     */
    public static <T> void saveOrUpdateDDB(final T obj) throws
            NetErrorTimeoutException, AWSInitException, NetErrorResourceNotFoundException, AWSClientException {
        saveOrUpdateDDB(obj, DynamoDBMapperConfig.DEFAULT);
    }

    public static void saveOrUpdateDDBUser(final @NonNull AppUserDao appUserDao) throws
            NetErrorTimeoutException, AWSInitException, NetErrorResourceNotFoundException, AWSClientException {
        // The action time is stamped in whole seconds just before the save, e.g. 5,250 ms becomes
        // 5. It stays set on the object even if the save then throws.
        appUserDao.setActionTime(System.currentTimeMillis() / 1000);
        saveOrUpdateDDB(appUserDao, USER_CONFIG);
        // Runs only after the save returned without throwing.
        LogUtil.e("saveOrUpdateDDBUser serverUser userId:" + appUserDao.getUserID());
    }

    /**
     * Shared write path, with the same init check and retry policy as loadDDB and a pos label
     * built from the object's simple class name. Being void, it needs no statement after the loop:
     * the last attempt either returns or throws.
     */
    private static <T> void saveOrUpdateDDB(final T obj, DynamoDBMapperConfig config) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        String pos = "saveOrUpdateDDB-" + obj.getClass().getSimpleName();
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                DynamoDBMapper mapper = createMapper();
                // save writes by key, so the same call serves new and existing items; config
                // decides how null fields are handled.
                mapper.save(obj, config);
                return;
            } catch (ResourceNotFoundException e) {
                handleResourceNotFoundException(pos, e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException e) {
                e.printStackTrace();
                if (e.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException(pos, e, true);
                } else {
                    handleAmazonServiceException(pos, e, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                handleAmazonClientException(pos, e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException(pos, e);
                throw new NetErrorTimeoutException();
            }
        }
    }

    /**
     * Reports only the pos label under aws_ddb_404; the exception itself is not included.
     */
    private static void handleResourceNotFoundException(String pos, ResourceNotFoundException ex) {
        Map<String, Object> params = new HashMap<>();
        params.put("pos", pos);
        UMEvt.logEvent("aws_ddb_404", params);
    }

    /**
     * Reports the service's error code and error type name, with retry sent as the string "true"
     * or "false".
     */
    private static void handleAmazonServiceException(String pos, AmazonServiceException exception, boolean retry) {
        Map<String, Object> params = new HashMap<>();
        params.put("pos", pos);
        params.put("retry", retry + "");
        params.put("code", exception.getErrorCode());
        params.put("type", exception.getErrorType().name());
        UMEvt.logEvent("evt_aws_ddb_server_error", params);
    }

    /**
     * Messages are cut to their first 30 characters, so a 45-character message keeps characters 0
     * to 29. A null message is left out of the report entirely.
     */
    private static void handleAmazonClientException(String pos, AmazonClientException exception) {
        Map<String, Object> params = new HashMap<>();
        String msg = exception.getLocalizedMessage();
        params.put("pos", pos);
        if (msg != null) {
            if (msg.length() >= 30) {
                msg = msg.substring(0, 30);
            }
            params.put("msg", msg + "");
        }
        UMEvt.logEvent("evt_aws_ddb_client_error", params);
    }

    /**
     * Uses the same report shape as the client handler, under a separate event name for exceptions
     * that are not AWS SDK ones.
     */
    private static void handleException(String pos, Exception exception) {
        Map<String, Object> params = new HashMap<>();
        String msg = exception.getLocalizedMessage();
        params.put("pos", pos);
        if (msg != null) {
            if (msg.length() >= 30) {
                msg = msg.substring(0, 30);
            }
            params.put("msg", msg + "");
        }
        UMEvt.logEvent("evt_aws_ddb_unknown", params);
    }

    /**
     * Builds a new client and mapper from AWSMobileClient's credentials and configuration at the
     * moment of the call. Nothing is cached between calls or attempts.
     */
    private static DynamoDBMapper createMapper() {
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getCredentials());
        DynamoDBMapper.Builder builder = DynamoDBMapper.builder();
        return builder.dynamoDBClient(client).awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).build();
    }

    /**
     * Fetches one page of up to 20 ListBookDao items for hashKey. Pass null for the first page,
     * then the previous page's getLastEvaluatedKey() for each next page, until that key comes back
     * null.
     */
    public static QueryResultPage<ListBookDao> listBookData(String pos, String hashKey, final Map<String, AttributeValue> lastKeyEvaluated)
            throws NetErrorTimeoutException, NetErrorResourceNotFoundException,
            AWSClientException, AWSInitException {
        ListBookDao bookDao = new ListBookDao();
        bookDao.setHashKey(hashKey);
        return listData(pos, bookDao, lastKeyEvaluated, 20);
    }

    /**
     * Runs a single query page with no retry loop. Items come in ascending sort-key order from a
     * strongly consistent read. Any failure is reported under pos. Exceptions that are not AWS SDK
     * ones fall through to the timeout thrown after the try block.
     */
    private static <T> QueryResultPage<T> listData(String pos, final T dao,
            final Map<String, AttributeValue> lastKeyEvaluated, int limit)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        DynamoDBQueryExpression<T> queryExpression = new DynamoDBQueryExpression<>();
        // dao supplies the hash key value the query matches; limit caps how many items this one
        // page returns.
        queryExpression.withScanIndexForward(true)
                .withHashKeyValues(dao)
                .withLimit(limit).withConsistentRead(true);
        // An exclusive start key resumes right after the last item of the previous page; leaving
        // it unset starts from the first item.
        if (lastKeyEvaluated != null) {
            queryExpression.withExclusiveStartKey(lastKeyEvaluated);
        }
        try {
            DynamoDBMapper ddbMapper = createMapper();
            return ddbMapper.queryPage((Class<T>) dao.getClass(), queryExpression);
        } catch (ResourceNotFoundException e) {
            handleResourceNotFoundException(pos, e);
            throw new NetErrorResourceNotFoundException();
        } catch (AmazonServiceException e) {
            e.printStackTrace();
            e.isRetryable();
            handleAmazonServiceException(pos, e, false);
            throw new NetErrorTimeoutException();
        } catch (AmazonClientException e) {
            handleAmazonClientException(pos, e);
            throw new AWSClientException();
        } catch (Exception e) {
            handleException(pos, e);
        }
        throw new NetErrorTimeoutException();
    }

    /**
     * Deletes the shelf item identified by the keys on shelfBookDao, with the same init check and
     * retry policy as the save path. A successful delete returns at once.
     */
    public static void delete(final ShelfBookDaoV2 shelfBookDao)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        String pos = "saveOrUpdateDDB-" + shelfBookDao.getClass().getSimpleName();
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                DynamoDBMapper mapper = createMapper();
                mapper.delete(shelfBookDao);
                return;
            } catch (ResourceNotFoundException e) {
                handleResourceNotFoundException(pos, e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException e) {
                e.printStackTrace();
                if (e.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException(pos, e, true);
                } else {
                    handleAmazonServiceException(pos, e, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                handleAmazonClientException(pos, e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException(pos, e);
                throw new NetErrorTimeoutException();
            }
        }
    }

    /**
     * Pulls the full V2 shelf for a signed-in user and writes each item into the local database as
     * a FavBook via insertOrUpdateFavBookBatch. It returns true without syncing for a null or
     * visitor user. It also returns true without syncing when the client was not ready; that
     * branch starts initialisation tagged "synccloudshelf". Otherwise it returns true only if the
     * download succeeded. Remote errors are caught and printed, and yield false.
     */
    public static boolean downLoadShelfV2(AppUserDao user) {
        if (user != null && !user.isVisitor()) {
            if (!XApp.getInstance().checkAWSClientState()) {
                XApp.getInstance().initAWSClient("synccloudshelf");
                return true;
            } else {
                List<ShelfBookDaoV2> daos = new ArrayList<>();
                boolean result = false;
                try {
                    // downloadShelfV2 throws on any failed page, so a partial download never
                    // reaches daos; on failure the local database is left untouched.
                    List<ShelfBookDaoV2> serverShelfDao = downloadShelfV2(user);
                    daos.addAll(serverShelfDao);
                    // Sorting happens before conversion, so the FavBook list is built in
                    // descending last-read order.
                    sortShelfDataV2(daos);
                    result = true;
                } catch (NetErrorResourceNotFoundException e) {
                    e.printStackTrace();
                } catch (NetErrorTimeoutException e) {
                    e.printStackTrace();
                } catch (AWSInitException e) {
                    e.printStackTrace();
                } catch (AWSClientException e) {
                    e.printStackTrace();
                }
                if (!daos.isEmpty()) {
                    List<FavBook> favBooks = new ArrayList<>();
                    for (ShelfBookDaoV2 shelfBookDao : daos) {
                        FavBook favBook = FavBook.createFromServerShelfDao(shelfBookDao);
                        favBooks.add(favBook);
                    }
                    XApp.getInstance().getDBHelper().insertOrUpdateFavBookBatch(favBooks);
                }
                // Posted after both success and failure of the download, but not on the two
                // early-return branches above.
                EventBus.getDefault().post(XMessage.obtain(261));
                return result;
            }
        } else {
            return true;
        }
    }

    /**
     * Fetches one page of a user's V2 shelf in descending sort-key order, retrying retryable
     * service errors as loadDDB does; every report uses the label "appshelf".
     */
    private static QueryResultPage<ShelfBookDaoV2> downLoadShelfV2WithPage(String userId,
            final Map<String, AttributeValue> lastKeyEvaluated, int limit)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        DynamoDBQueryExpression<ShelfBookDaoV2> queryExpression = new DynamoDBQueryExpression<>();
        // The object from ShelfBookDaoV2.create(userId) supplies the hash key that the query
        // matches.
        ShelfBookDaoV2 bookDao = ShelfBookDaoV2.create(userId);
        queryExpression.withScanIndexForward(false)
                .withHashKeyValues(bookDao)
                .withLimit(limit).withConsistentRead(true);
        if (lastKeyEvaluated != null) {
            queryExpression.withExclusiveStartKey(lastKeyEvaluated);
        }
        // The query expression is built once, outside the loop, so every retry asks for exactly
        // the same page.
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                DynamoDBMapper ddbMapper = createMapper();
                return ddbMapper.queryPage(ShelfBookDaoV2.class, queryExpression);
            } catch (ResourceNotFoundException e) {
                handleResourceNotFoundException("appshelf", e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException ex) {
                ex.printStackTrace();
                if (ex.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException("appshelf", ex, true);
                } else {
                    handleAmazonServiceException("appshelf", ex, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                handleAmazonClientException("appshelf", e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException("appshelf", e);
                throw new NetErrorTimeoutException();
            }
        }
        throw new NetErrorTimeoutException();
    }

    /**
     * Works like the V2 page fetch but for ShelfBookDao, with the hash key supplied through
     * setUserId on a fresh object.
     */
    private static QueryResultPage<ShelfBookDao> downLoadShelfWithPage(String userId,
            final Map<String, AttributeValue> lastKeyEvaluated, int limit)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException,
            AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        DynamoDBQueryExpression<ShelfBookDao> queryExpression = new DynamoDBQueryExpression<>();
        ShelfBookDao bookDao = new ShelfBookDao();
        bookDao.setUserId(userId);
        queryExpression.withScanIndexForward(false)
                .withHashKeyValues(bookDao)
                .withLimit(limit).withConsistentRead(true);
        if (lastKeyEvaluated != null) {
            queryExpression.withExclusiveStartKey(lastKeyEvaluated);
        }
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                DynamoDBMapper ddbMapper = createMapper();
                return ddbMapper.queryPage(ShelfBookDao.class, queryExpression);
            } catch (ResourceNotFoundException e) {
                handleResourceNotFoundException("appshelf", e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException ex) {
                ex.printStackTrace();
                if (ex.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException("appshelf", ex, true);
                } else {
                    handleAmazonServiceException("appshelf", ex, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                handleAmazonClientException("appshelf", e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException("appshelf", e);
                throw new NetErrorTimeoutException();
            }
        }
        throw new NetErrorTimeoutException();
    }

    /**
     * Collects every page of the user's shelf by feeding each page's last evaluated key into the
     * next request. user must be non-null, since its id is read first. Pages hold up to 15 items
     * and at most 100 pages are read, so the result is capped at 1,500 items. A failure on any
     * page throws out of the method and discards the pages already collected.
     */
    public static List<ShelfBookDao> downloadShelf(AppUserDao user)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        String userId = user.getUserID();
        List<ShelfBookDao> daos = new ArrayList<>();
        Map<String, AttributeValue> lastKeyEvaluated = null;
        int pageCount = 100;
        for (int i = 0; i < pageCount; i++) {
            QueryResultPage<ShelfBookDao> result = downLoadShelfWithPage(userId, lastKeyEvaluated, 15);
            // A null page is treated like the last page and ends the loop.
            if (result != null) {
                daos.addAll(result.getResults());
                lastKeyEvaluated = result.getLastEvaluatedKey();
            } else {
                lastKeyEvaluated = null;
            }
            if (lastKeyEvaluated == null) {
                break;
            }
        }
        return daos;
    }

    /**
     * Uses the same paging as downloadShelf, for the V2 shelf: up to 15 items per page and at most
     * 100 pages, newest sort key first because the page query scans backward.
     */
    public static List<ShelfBookDaoV2> downloadShelfV2(AppUserDao user)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException,
            AWSInitException, AWSClientException {
        String userId = user.getUserID();
        List<ShelfBookDaoV2> daos = new ArrayList<>();
        Map<String, AttributeValue> lastKeyEvaluated = null;
        int pageCount = 100;
        for (int i = 0; i < pageCount; i++) {
            QueryResultPage<ShelfBookDaoV2> result = downLoadShelfV2WithPage(userId, lastKeyEvaluated, 15);
            if (result != null) {
                daos.addAll(result.getResults());
                lastKeyEvaluated = result.getLastEvaluatedKey();
            } else {
                lastKeyEvaluated = null;
            }
            if (lastKeyEvaluated == null) {
                break;
            }
        }
        return daos;
    }

    /**
     * Sorts in place by lastReadTime, largest first, so times 30, 10, 20 become 30, 20, 10. Equal
     * times compare as 0, and Collections.sort is stable, so ties keep the order the query
     * returned. Comparing with > and < keeps each result at -1, 0 or 1 whatever the size of the
     * times.
     */
    private static void sortShelfDataV2(List<ShelfBookDaoV2> shelfData) {
        if (shelfData != null && !shelfData.isEmpty()) {
            Collections.sort(shelfData, (o1, o2) -> {
                if (o1.getLastReadTime() > o2.getLastReadTime()) {
                    return -1;
                } else {
                    if (o1.getLastReadTime() < o2.getLastReadTime()) {
                        return 1;
                    }
                }
                return 0;
            });
        }
    }

    /**
     * Uploads the list in chunks of ten and returns false as soon as one chunk reports unsaved
     * items; chunks before it have already been written.
     */
    public static boolean batchUploadShelf(@NonNull List<ShelfBookDaoV2> serverShelf) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        return batchUploadDDBList(serverShelf);
    }

    /**
     * Deletes the list in chunks of ten, with the same early stop on the first chunk that reports
     * failures.
     */
    public static boolean batchDeleteShelf(@NonNull List<ShelfBookDaoV2> serverShelf) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        return batchDeleteDDBList(serverShelf);
    }

    private static <T> boolean batchUploadDDBList(List<T> daos) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (daos != null && !daos.isEmpty()) {
            int len = daos.size();
            // Chunking trace for 23 items: i takes the values 0, 10 and 20, giving sublists
            // [0,10), [10,20) and [20,23), with the last end clamped to the size. Sublists are
            // views of daos, so the list must not change during the upload. Null or empty input
            // returns true without any request.
            for (int i = 0; i < len; i = i + 10) {
                boolean result = batchUploadDDBListWithMax10(daos.subList(i,
                        i + 10 > len ? daos.size() : i + 10));
                if (!result) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private static <T> boolean batchDeleteDDBList(List<T> daos) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (daos != null && !daos.isEmpty()) {
            int len = daos.size();
            // Uses the same chunk bounds as the upload loop; null or empty input also returns true
            // without any request.
            for (int i = 0; i < len; i = i + 10) {
                boolean result = batchDeleteDDBListWithMax10(daos.subList(i,
                        i + 10 > len ? daos.size() : i + 10));
                if (!result) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Saves one chunk of at most ten items. The first item's class names the report label, so daos
     * must not be empty; the chunking callers only pass non-empty sublists. Returns true when the
     * mapper reports no failed batches, false otherwise, and does not retry unprocessed items.
     */
    private static <T> boolean batchUploadDDBListWithMax10(List<T> daos) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        String pg = "batchUpload" + daos.get(0).getClass().getSimpleName();
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                DynamoDBMapper mapper = createMapper();
                // batchSave returns items the service left unprocessed as FailedBatch entries
                // instead of throwing, so success is judged from this list.
                List<DynamoDBMapper.FailedBatch> res = mapper.batchSave(daos);
                return res == null || res.isEmpty();
            } catch (ResourceNotFoundException e) {
                handleResourceNotFoundException(pg, e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException e) {
                e.printStackTrace();
                if (e.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException(pg, e, true);
                } else {
                    handleAmazonServiceException(pg, e, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                handleAmazonClientException(pg, e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException(pg, e);
                throw new NetErrorTimeoutException();
            }
        }
        // The compiler needs this return. On the last attempt, every branch inside the loop
        // already returns or throws.
        return false;
    }

    /**
     * Deletes one chunk by key, under the same rules as batchUploadDDBListWithMax10, including the
     * need for a non-empty list.
     */
    private static <T> boolean batchDeleteDDBListWithMax10(List<T> daos) throws
            NetErrorResourceNotFoundException, NetErrorTimeoutException, AWSInitException, AWSClientException {
        if (!XApp.getInstance().checkAWSClientState()) {
            UMEvt.logEvent("aws_client_init_error");
            XApp.getInstance().initAWSClient();
            throw new AWSInitException();
        }
        String pg = "batchDelete" + daos.get(0).getClass().getSimpleName();
        int retryCount = max_retry_count;
        while (retryCount > 0) {
            --retryCount;
            try {
                DynamoDBMapper mapper = createMapper();
                // Each item is deleted by the keys it carries. As with batchSave, unprocessed
                // deletes come back as FailedBatch entries, not exceptions.
                List<DynamoDBMapper.FailedBatch> res = mapper.batchDelete(daos);
                return res == null || res.isEmpty();
            } catch (ResourceNotFoundException e) {
                handleResourceNotFoundException(pg, e);
                throw new NetErrorResourceNotFoundException();
            } catch (AmazonServiceException e) {
                e.printStackTrace();
                if (e.isRetryable() && retryCount > 0) {
                    handleAmazonServiceException(pg, e, true);
                } else {
                    handleAmazonServiceException(pg, e, false);
                    throw new NetErrorTimeoutException();
                }
            } catch (AmazonClientException e) {
                handleAmazonClientException(pg, e);
                throw new AWSClientException();
            } catch (Exception e) {
                handleException(pg, e);
                throw new NetErrorTimeoutException();
            }
        }
        return false;
    }
}
