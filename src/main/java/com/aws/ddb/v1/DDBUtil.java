/*
 * Wraps DynamoDBMapper loads, queries and saves behind one shared instance. The public methods
 * choose a DAO class and key and go through the private load, query or save helpers, which map AWS
 * failures onto the app's two network exceptions. Nothing is cached between calls.
 */
package com.aws.ddb.v1;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException;
import com.aws.dao.BookDataDao;
import com.aws.dao.BookErrorDao;
import com.aws.dao.FeedBackDao;
import com.aws.dao.VVPageConfigDao;

import java.util.ArrayList;
import java.util.List;

import braletro.app.VVConfig;
import lib.common.bean.BookData;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;

/**
 * The DynamoDB calls of the other version (the first API of com.aws.ddb.DDBUtil): books, feedback,
 * error reports and the VirtualView page list. Each call uses the credentials AWSMobileClient
 * holds; a missing table or row is NetErrorResourceNotFoundException, any other failure
 * NetErrorTimeoutException.
 */
public class DDBUtil {
    private static final DDBUtil INSTANCE = new DDBUtil();
    /** The app id under which the "vvconfig" table keeps this app's pages. */
    private static final String VV_APP_ID = "1000";

    public static DDBUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A new client and mapper are built on every request, so credentials refreshed in
     * AWSMobileClient since the previous call are picked up.
     */
    private DynamoDBMapper mapper() {
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getCredentials());
        return DynamoDBMapper.builder().dynamoDBClient(client)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).build();
    }

    private <T> T load(Class<T> clazz, Object hashKey, Object rangeKey)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        T row;
        try {
            // A null rangeKey selects the hash-only load, as getBook uses; getVVConfigFromS3
            // passes both keys.
            row = rangeKey == null ? mapper().load(clazz, hashKey) : mapper().load(clazz, hashKey, rangeKey);
        } catch (ResourceNotFoundException e) {
            throw new NetErrorResourceNotFoundException(e.getMessage());
        } catch (AmazonClientException e) {
            throw new NetErrorTimeoutException(e.getMessage());
        }
        // The mapper returns null rather than throwing when no row has the key, so an absent row
        // gets the same exception as a missing table, with the hash key as its message.
        if (row == null) {
            throw new NetErrorResourceNotFoundException(String.valueOf(hashKey));
        }
        return row;
    }

    private <T> List<T> query(Class<T> clazz, T hashKeyObj)
            throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        try {
            // Copying the lazily paged result reads every page inside the try, so a failure on a
            // later page is mapped too; no matching rows give an empty list, not an exception.
            return new ArrayList<>(mapper().query(clazz, new DynamoDBQueryExpression<T>()
                    .withHashKeyValues(hashKeyObj).withConsistentRead(false)));
        } catch (ResourceNotFoundException e) {
            throw new NetErrorResourceNotFoundException(e.getMessage());
        } catch (AmazonClientException e) {
            throw new NetErrorTimeoutException(e.getMessage());
        }
    }

    private void save(Object row) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        try {
            mapper().save(row);
        } catch (ResourceNotFoundException e) {
            throw new NetErrorResourceNotFoundException(e.getMessage());
        } catch (AmazonClientException e) {
            throw new NetErrorTimeoutException(e.getMessage());
        }
    }

    /**
     * The book's row of the "FullBook" table as this version's BookData.
     */
    public BookData getBook(String bookId) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        BookDataDao dao = load(BookDataDao.class, bookId, null);
        // DAO fields are copied onto BookData through chained setters, renamed on the way, for
        // example title to bookName and cateName to category.
        return new BookData().setBookId(dao.getBookid()).setBookName(dao.getTitle()).setAuthor(dao.getAuthor())
                .setBrief(dao.getBrief()).setCover(dao.getCover()).setCategory(dao.getCateName())
                .setTags(dao.getTags()).setWords(dao.getWords()).setChapterCount(dao.getChaptercount())
                .setFinished(dao.isFinished()).setLastChapterId(dao.getLatestChapterId())
                .setLastChapterName(dao.getLatestChapterName()).setHas_dir(dao.isHasDir())
                .setBook_src_type(dao.getSrc_type());
    }

    /** Every feedback entry under the feedback id fId. */
    public List<FeedBackDao> getFeedBackList(String fId) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        // Only the hash key set on this probe object is used, so every row under fId comes back.
        return query(FeedBackDao.class, new FeedBackDao().setfRId(fId));
    }

    public void saveFeedBack(FeedBackDao feedBack) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        save(feedBack);
    }

    public void saveBookErroData(BookErrorDao bookError) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        save(bookError);
    }

    /** The "vvconfig" row of the page configuration file itself (its version). */
    public VVPageConfigDao getVVConfigFromS3() throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        return load(VVPageConfigDao.class, VV_APP_ID, VVConfig.s3_name);
    }

    /** Every "vvconfig" row of this app: the pages and views with their versions. */
    public List<VVPageConfigDao> getAllVVPages() throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        // The probe DAO built with the app id supplies the hash key, so this returns the whole
        // partition that getVVConfigFromS3 reads one row of.
        return query(VVPageConfigDao.class, new VVPageConfigDao(VV_APP_ID));
    }
}
