/*
 * Builds an error report for a book chapter and maps it to the DynamoDB table "apperror". Each
 * report is keyed by the reporting user's ID as partition key and a random UUID as sort key, so
 * every new instance is a separate item even for the same user, book and chapter. The user ID,
 * UUID and date-string fields are filled by initializers at construction time, so the factories
 * and both constructors all get them. The factories turn an empty or null chapter or error text
 * into "". pushFlag records whether the report has been posted.
 */
package com.aws.dao;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.app.base.utils.DateFormatUtil;
import com.milevia.firebase.AccountSyncService;

import java.io.Serializable;
import java.util.UUID;

/**
 * error report
 */
@DynamoDBTable(tableName = BookErrorDao.tabName)
public class BookErrorDao implements Serializable {
    /**
     * Ignored as an attribute; it feeds the table name in the class annotation.
     */
    @DynamoDBIgnore
    public static final String tabName = "apperror";

	/**
	 * The phone field is forced to "", and the suggestion is stored exactly as given, including
	 * null.
	 */
	public static BookErrorDao createWithErrorContent(String bookId, String chapterId, String errorContent, String ssuggeste) {
		BookErrorDao b = new BookErrorDao();
		b.bookId = bookId;
		// TextUtils.isEmpty is true for both null and "", so either becomes "".
		b.chapter = TextUtils.isEmpty(chapterId) ? "" : chapterId;
		b.error_content = TextUtils.isEmpty(errorContent) ? "" : errorContent;
		b.sphone = "";
		b.ssuggest = ssuggeste;

		return b;
	}

	/**
	 * Same normalisation as the shorter factory, except that the phone value is taken from the
	 * caller.
	 */
	public static BookErrorDao createWithErrorContent(String bookId, String chapterId, String errorContent, String ssuggeste,
			String sphone, String extraInfo) {
		BookErrorDao b = new BookErrorDao();
		b.bookId = bookId;
		b.chapter = TextUtils.isEmpty(chapterId) ? "" : chapterId;
		b.error_content = TextUtils.isEmpty(errorContent) ? "" : errorContent;
		b.sphone = sphone;
		b.ssuggest = ssuggeste;

		return b;
	}

	public BookErrorDao() {
	}

	/**
	 * Only the book ID is set; user ID, UUID and date come from the field initializers.
	 */
	public BookErrorDao(String bookid) {
		bookId = bookid;

	}

    @DynamoDBAttribute
    @DynamoDBHashKey
    private String userId = AccountSyncService.getCurrentUserID();

    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String uuid = UUID.randomUUID().toString();

    @DynamoDBAttribute
    private String bookId = "";

    @DynamoDBAttribute
    private String chapter = "";

    @DynamoDBAttribute
    private String error_content;

    /**
     * report is posted
     */
    @DynamoDBAttribute
    private boolean pushFlag = false;

    @DynamoDBAttribute
    private String sphone = "";

    @DynamoDBAttribute
    private String ssuggest = "";

    /**
     * Records creation time as a string from DateFormatUtil, not the time of upload.
     */
    @DynamoDBAttribute
    private String sDate = DateFormatUtil.getNowDateString();

    public String getBookId() {
        return bookId;
    }

    public String getChapter() {
        return chapter;
    }

    public String getError_content() {
        return error_content;
    }

    public String getSphone() {
        return sphone;
    }

    public String getSsuggest() {
        return ssuggest;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getsDate() {
        return sDate;
    }

    public boolean isPushFlag() {
        return pushFlag;
    }

    public BookErrorDao setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public BookErrorDao setChapter(String chapter) {
        this.chapter = chapter;
        return this;
    }

    public BookErrorDao setError_content(String error_content) {
        this.error_content = error_content;
        return this;
    }

    /**
     * Marks the report as posted; nothing in this class reads the flag besides its getter.
     */
    public BookErrorDao setPushFlag(boolean pushFlag) {
        this.pushFlag = pushFlag;
        return this;
    }

    public BookErrorDao setSphone(String sphone) {
        this.sphone = sphone;
        return this;
    }

    public BookErrorDao setSsuggest(String ssuggest) {
        this.ssuggest = ssuggest;
        return this;
    }

    public BookErrorDao setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Reusing a UUID that already exists for the same user addresses the same item, so saving
     * would replace that report.
     */
    public BookErrorDao setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public BookErrorDao setsDate(String sDate) {
        this.sDate = sDate;
        return this;
    }

}
