/*
 * Pages through the items that share one DynamoDB partition key, optionally filtered by equality,
 * contains and not-equal conditions on other attributes. A factory or the constructor fixes the
 * key object, page size, filter maps, connector (AND or OR) and sort direction. Each pageData call
 * lazily builds the mapper, turns the filter maps into a filter expression with #keyN/:valN
 * placeholders, runs one queryPage and stores the returned LastEvaluatedKey. That stored key is
 * both the start key of the next call and what hasNextPage checks, so an instance moves forward
 * only and keeps its position between calls, and getIndexPageData hands it out for resuming
 * elsewhere.
 */
package com.aws.ddb.query;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ConditionalOperator;
import com.aws.bb.hashkey_util;
import com.aws.dao.RankBookDao;
import com.aws.dao.SearchBookDao;
import com.aws.dao.TagBookDao;
import com.aws.dao.TimeBookDao;
import com.fenrivex.reader.XApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DDBPageQueryHelper<T> {
    /**
     * Per-instance copies of the caller's filter maps, keyed by attribute name; every query build
     * prunes keys that also appear in a higher-priority map, and that pruning stays in these maps.
     */
    final Map<String, Object> equalConditions = new HashMap<>();
    final Map<String, Object> containsConditions = new HashMap<>();
    final Map<String, Object> notEqualConditions = new HashMap<>();
    /**
     * Sent as the query Limit, which DynamoDB applies to items read before the filter, so a
     * filtered page can hold fewer items than this, even none, while a cursor is still returned.
     */
    final int pageSize;
    boolean useOr;
    /**
     * Created on the first pageData call by load and reused afterwards; stays null if building it
     * throws.
     */
    DynamoDBMapper mapper;
    private String daoName;
    private T hashKeyObj;
    /**
     * Cursor returned by the last successful page: null before the first query and again after the
     * final page.
     */
    private Map<String, AttributeValue> lastEvaluatedKey = null;
    private boolean queryStartedFlag = false;
    /**
     * When true the range key is read in descending order; among the shown factories only the
     * time-book one sets it.
     */
    private boolean isDesc;


    /**
     * Builds the mapper from the mobile client's credentials and configuration once per instance.
     * If that throws, the error is printed and reported as an analytics event, mapper stays null
     * and the next pageData call tries again; the query in between fails inside pageData's try and
     * yields an empty list.
     */
    private void load() {
        if (mapper == null) {
            lastEvaluatedKey = null;
            try {
                AmazonDynamoDBClient dynamoDBClient = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getCredentials());
                mapper = DynamoDBMapper.builder()
                        .dynamoDBClient(dynamoDBClient)
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .build();

            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.onEvent(XApp.getInstance(), "aws_error_get_adentify_error");
            }
        }
    }

    /**
     * True until a pageData call has succeeded, so the first page is always fetched. After that it is
     * true only while the last page returned a cursor; a null cursor marks the end of the
     * partition.
     */
    public  boolean hasNextPage(){
       return lastEvaluatedKey!=null || !queryStartedFlag;
    }

    /*
     * 按条件进行分页查询
     * @param lastIndexObj  上一页的检索的游标
     * */
    public List<T> pageData(Object lastIndexObj) {
        // Any query error is swallowed: the result is an empty list, the cursor stays as it was,
        // and a failed call does not count as started. A failure on the very first call therefore
        // leaves hasNextPage returning true.
        load();
        // The expression is rebuilt on every call from the instance's own maps and key object, so
        // the filters and partition stay the same for every page.
        final DynamoDBQueryExpression queryExpression = buildQueryExpressionFromQueryParams(
                hashKeyObj,
                pageSize,
                equalConditions,
                containsConditions,
                notEqualConditions,
                useOr
        );
        queryExpression.setConsistentRead(false);
        // A caller-supplied cursor is used only if it is a Map; any other type is ignored without
        // error.
        if (lastIndexObj != null) {
            if (lastIndexObj instanceof Map) {
                queryExpression.setExclusiveStartKey((Map) lastIndexObj);
            }
        }
        /*打开游标*/
        if (lastEvaluatedKey != null) {
            // The stored cursor is applied after the argument and replaces it, so lastIndexObj
            // takes effect only while this instance holds no cursor, e.g. a fresh helper resuming
            // from a key saved earlier through getIndexPageData.
            queryExpression.setExclusiveStartKey(lastEvaluatedKey);
        }
        QueryResultPage searchBookQueryResultPage=null;
        try {
            // isDesc false sends ScanIndexForward true, i.e. ascending range-key order.
            queryExpression.setScanIndexForward(!isDesc);
            // The table mapping comes from the runtime class of hashKeyObj, so a SearchBookDao key
            // queries the table mapped on SearchBookDao and the items come back as that class.
            searchBookQueryResultPage = mapper.queryPage(hashKeyObj.getClass(), queryExpression);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final List<T> searchBookResults = new LinkedList<>();
        if (searchBookQueryResultPage != null) {
            // Overwritten on every page that arrives, with null on the last one, which ends
            // hasNextPage; a page with no items but a non-null key still reports more pages.
            lastEvaluatedKey = searchBookQueryResultPage.getLastEvaluatedKey();
            if (searchBookQueryResultPage.getResults() != null) {
                searchBookResults.addAll(searchBookQueryResultPage.getResults());
            }
        }

        if(!queryStartedFlag && searchBookQueryResultPage != null){
            queryStartedFlag=true;
        }

        return searchBookResults;
    }

    /**
     * Copies the three maps into the instance's own maps, so the later pruning never touches the
     * caller's maps; a null map leaves that condition set empty.
     */
    protected DDBPageQueryHelper(
            String daoName,
            @NonNull  T hashKeyObj,
            int    pageSize,
            Map<String, Object> equalConditions,
            Map<String, Object> containsConditions,
            Map<String, Object> notEqualConditions,
            boolean useOr,
            boolean isDesc
    ) {
        this.daoName = daoName;
        this.hashKeyObj = hashKeyObj;
        if (equalConditions != null)
            this.equalConditions.putAll(equalConditions);
        if (containsConditions != null)
            this.containsConditions.putAll(containsConditions);
        if (notEqualConditions != null)
            this.notEqualConditions.putAll(notEqualConditions);
        this.pageSize = pageSize;
        this.useOr = useOr;
        this.isDesc=isDesc;
    }

    /**
     * Joins all conditions with AND and keeps ascending order.
     */
    public static <T> DDBPageQueryHelper buildAnd(
            String daoName,
            @NonNull  T hashKeyObj,
            int    pageSize,
            Map<String, Object> equalConditions,
            Map<String, Object> containsConditions,
            Map<String, Object> notEqualConditions) {
        return new DDBPageQueryHelper(
                daoName,
                hashKeyObj,
                pageSize,
                equalConditions,
                containsConditions,
                notEqualConditions,
                false,
                false
        );
    }

    /**
     *  根据条件构建查询
     *  @param hashKeyObj  hash Key 对象
     */
    public static <T> DDBPageQueryHelper buildOr(
            String daoName,
            @NonNull  T hashKeyObj,  /* hash Key */
            int    pageSize,
            Map<String, Object> equalConditions,
            Map<String, Object> containsConditions,
            Map<String, Object> notEqualConditions) {
        // Same as buildAnd except every condition is joined with OR, so one matching condition is
        // enough to keep an item.
        return new DDBPageQueryHelper(
                daoName,
                hashKeyObj,
                pageSize,
                equalConditions,
                containsConditions,
                notEqualConditions,
                true,
                false
        );
    }

    /**
     * Resolves overlapping keys by priority before building: equality wins over contains, and
     * contains wins over not-equal. E.g. equal {status: 1} with notEqual {status: 0} drops the
     * not-equal entry and yields only "#key0 = :val0".
     */
    private static <T> DynamoDBQueryExpression<T> buildQueryExpressionFromQueryParams(
            @NonNull  T hashKeyObj,
            int  pageSize,
            Map<String, Object> equalConditions,
            Map<String, Object> containsConditions,
            Map<String, Object> notEqualConditions,
            boolean                         useOr
    ) {
        // The maps passed in from pageData are the helper's own fields, so these removals persist
        // after the first call.
        if (equalConditions != null)
            for (String k : equalConditions.keySet()) {
                if (containsConditions != null)
                    containsConditions.remove(k);
                if (notEqualConditions != null)
                    notEqualConditions.remove(k);
            }
        if (containsConditions != null) {

            for (String k : containsConditions.keySet()) {
                if (notEqualConditions != null)
                    notEqualConditions.remove(k);
            }
        }
        final Map<String, String> expressionAttributeNames = new HashMap<>();
        final Map<String, AttributeValue> expressionAttributeValues = new HashMap<>();
        final String filterExpression = buildFilterExpression(
                equalConditions,
                containsConditions,
                notEqualConditions,
                expressionAttributeNames,
                expressionAttributeValues,
                (useOr ? ConditionalOperator.OR : ConditionalOperator.AND));

        // Only the partition, limit and read consistency are set here; pageData adds the start key
        // and direction afterwards.
        final DynamoDBQueryExpression<T> queryExpression = new DynamoDBQueryExpression<T>()
                .withHashKeyValues(hashKeyObj)
                .withLimit(pageSize).withConsistentRead(false);


        /* filterExpression is empty, then not a filtered query expression*/
        if (!TextUtils.isEmpty(filterExpression)
                && !expressionAttributeNames.isEmpty()
                && !expressionAttributeValues.isEmpty()) {
            // Filter, names and values are set together only when a clause was emitted; if every
            // value was null or of an unsupported type the query runs unfiltered over the whole
            // partition.
            queryExpression.setFilterExpression(filterExpression);
            queryExpression.setExpressionAttributeNames(expressionAttributeNames);
            queryExpression.setExpressionAttributeValues(expressionAttributeValues);
        }

        return queryExpression;
    }

    /**
     * Emits one clause per condition with a usable value, in the order equal, contains, not-equal,
     * joined by the operator's text (AND or OR) without parentheses, and fills the caller's name
     * and value maps as it goes. Within each map the order follows HashMap iteration, so clause
     * order is not fixed.
     */
    private static String buildFilterExpression(
            Map<String, Object> equalConditions,
            Map<String, Object> containsConditions,
            Map<String, Object> notEqualConditions,
            Map<String, String> expressionAttributeNames,
            Map<String, AttributeValue> expressionAttributeValues,
            com.amazonaws.services.dynamodbv2.model.ConditionalOperator operator) {

        StringBuilder filterExpressionBuilder = new StringBuilder();

        // Shared by all three loops and advanced for every key, skipped ones included, so
        // placeholders stay unique across the expression but can have gaps. E.g. equal {a: "x", b:
        // null} visited a first, then contains {c: "y"}, gives "#key0 = :val0 AND contains (#key2,
        // :val2)".
        int index = 0;
        AttributeValue attributeValue = null;
        String keystr = null;
        String valstr = null;

        if (equalConditions != null && !equalConditions.isEmpty()) {
            for (String key : equalConditions.keySet()) {
                Object value = equalConditions.get(key);
                if (value != null) {
                    // String maps to S, Integer to N, and Boolean to N as 1 or 0; Long, Double and
                    // any other type gives null, so that condition is skipped rather than failing.
                    if (value instanceof String) {
                        attributeValue = new AttributeValue().withS("" + value);
                    } else if (value instanceof Integer) {
                        attributeValue = new AttributeValue().withN("" + value);
                    } else if (value instanceof Boolean) {
                        attributeValue = new AttributeValue().withN("" + ((boolean) value ? 1 : 0));
                    } else {
                        attributeValue = null;
                    }
                    if (attributeValue != null) {
                        // A connector is added only once the builder already holds a clause, so a
                        // skipped first entry never leaves a leading AND or OR.
                        if (filterExpressionBuilder.length() > 0)
                            filterExpressionBuilder.append(" " + operator.toString() + " ");
                        keystr = "#key" + index;
                        valstr = ":val" + index;
                        filterExpressionBuilder.append(keystr + " = " + valstr);
                        expressionAttributeValues.put(valstr, attributeValue);
                        expressionAttributeNames.put(keystr, key);

                    }
                }
                index++;
            }
        }

        if (containsConditions != null) {
            for (String key : containsConditions.keySet()) {
                Object value = containsConditions.get(key);
                /* 只对非空进行条件查询 */
                if (value != null) {
                    /*构建属性的值*/
                    if (value instanceof String) {
                        attributeValue = new AttributeValue().withS("" + value);
                    } else if (value instanceof Integer) {
                        attributeValue = new AttributeValue().withN("" + value);
                    } else if (value instanceof Boolean) {
                        attributeValue = new AttributeValue().withN("" + ((boolean) value ? 1 : 0));
                    } else {
                        attributeValue = null;
                    }
                    if (attributeValue != null) {  /* 有正确值则添加表达式 */
                        if (filterExpressionBuilder.length() > 0)   /* 大于0补充and或者or连接着 */
                            filterExpressionBuilder.append(" " + operator.toString() + " ");
                        keystr = "#key" + index;
                        valstr = ":val" + index;
                        //contains (Subtitle, :substr)
                        filterExpressionBuilder.append("contains (" + keystr + ", " + valstr + ")");
                        expressionAttributeValues.put(valstr, attributeValue);
                        expressionAttributeNames.put(keystr, key);

                    }
                }
                index++;
            }
        }


        if (notEqualConditions != null) {
            for (String key : notEqualConditions.keySet()) {
                Object value = notEqualConditions.get(key);
                /* 只对非空进行条件查询 */
                if (value != null) {
                    /*构建属性的值*/
                    if (value instanceof String) {
                        attributeValue = new AttributeValue().withS("" + value);
                    } else if (value instanceof Integer) {
                        attributeValue = new AttributeValue().withN("" + value);
                    } else if (value instanceof Boolean) {
                        attributeValue = new AttributeValue().withN("" + ((boolean) value ? 1 : 0));
                    } else {
                        attributeValue = null;
                    }
                    if (attributeValue != null) {  /* 有正确值则添加表达式 */
                        if (filterExpressionBuilder.length() > 0)   /* 大于0补充and或者or连接着 */
                            filterExpressionBuilder.append(" " + operator.toString() + " ");
                        keystr = "#key" + index;
                        valstr = ":val" + index;
                        filterExpressionBuilder.append(keystr + " <> " + valstr);
                        expressionAttributeValues.put(valstr, attributeValue);
                        expressionAttributeNames.put(keystr, key);

                    }
                }
                index++;
            }
        }
        return filterExpressionBuilder.toString();
    }

    /**
     * Queries the search-book partition whose key is hashId exactly as given, ascending, with no
     * filters.
     */
    public static DDBPageQueryHelper<SearchBookDao> newSearchBookPageQueryHelperWithHashId(String hashId, int pageSize) {
        return (DDBPageQueryHelper<SearchBookDao>) new DDBPageQueryHelper(
                "searchbook",
                new SearchBookDao(hashId), /*hash key*/
                pageSize,               /*pageSize*/
                null,                /*equalConditions*/
                null,                   /*containsConditions*/
                null,                   /*notEqualConditions*/
                false,                  /*单个属性条件之间是否使用OR连接*/
                false
        );
    }

    public static DDBPageQueryHelper<TagBookDao> newTagBookPageQueryHelperWithHashId(String hashId, int pageSize) {
        return new DDBPageQueryHelper(
                "tagsbook",
                new TagBookDao(hashId), /*hash key*/
                pageSize,               /*pageSize*/
                null,                /*equalConditions*/
                null,                   /*containsConditions*/
                null,                   /*notEqualConditions*/
                false,                  /*单个属性条件之间是否使用OR连接*/
                false
        );
    }

    /**
     * The one factory here that sets isDesc, so time-book pages return the highest range key
     * first.
     */
    public static DDBPageQueryHelper<TimeBookDao> newTimeBookPageQueryHelperWithHashId(String hashId, int pageSize) {
        return new DDBPageQueryHelper(
                "timebook",
                new TimeBookDao(hashId), /*hash key*/
                pageSize,               /*pageSize*/
                null,                /*equalConditions*/
                null,                   /*containsConditions*/
                null,                   /*notEqualConditions*/
                false,                  /*单个属性条件之间是否使用OR连接*/
                true /* desc*/
        );
    }

    public static DDBPageQueryHelper<RankBookDao> newRankBookPageQueryHelperWithHashId(String hashId, int pageSize) {
        return new DDBPageQueryHelper(
                "rankbook",
                new RankBookDao(hashId), /*hash key*/
                pageSize,               /*pageSize*/
                null,                /*equalConditions*/
                null,                   /*containsConditions*/
                null,                   /*notEqualConditions*/
                false,                  /*单个属性条件之间是否使用OR连接*/
                false
        );
    }


    /**
     * Unlike the WithHashId variant, the partition key is derived from searchKey through
     * hashkey_util.seachkey_hashkey before the key object is built.
     */
    public static DDBPageQueryHelper<SearchBookDao> newSearchBookPageQueryHelper(String searchKey, int pageSize) {
        return (DDBPageQueryHelper<SearchBookDao>) new DDBPageQueryHelper(
                "searchbook",
                new SearchBookDao(hashkey_util.seachkey_hashkey(searchKey)), /*hash key*/
                pageSize,               /*pageSize*/
                null,                /*equalConditions*/
                null,                   /*containsConditions*/
                null,                   /*notEqualConditions*/
                false,                  /*单个属性条件之间是否使用OR连接*/
                false
        );
    }

    /**
     * The partition key is derived from searchKey through hashkey_util.tagbook_hashkey rather than
     * used as given.
     */
    public static DDBPageQueryHelper<TagBookDao> newTagBookPageQueryHelper(String searchKey, int pageSize) {
        return new DDBPageQueryHelper(
                "tagsbook",
                new TagBookDao(hashkey_util.tagbook_hashkey(searchKey)), /*hash key*/
                pageSize,               /*pageSize*/
                null,                /*equalConditions*/
                null,                   /*containsConditions*/
                null,                   /*notEqualConditions*/
                false,                  /*单个属性条件之间是否使用OR连接*/
                false
        );
    }

    /**
     * Returns the current cursor, null before the first page and after the last; passing it to
     * pageData on a new helper with the same key resumes from there.
     */
    public Object  getIndexPageData() {
        return lastEvaluatedKey;
    }
}
