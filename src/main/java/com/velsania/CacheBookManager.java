/*
 * Looks up book metadata in three tiers: an in-memory LRU cache of 16 books, then the app
 * database, then the server through BookLoader. A lazily built singleton owns the cache, and the
 * static load methods reach it through instance(). Books fetched from the server are written back
 * to both the cache and the database. A book the server lacks is reported as an analytics event
 * and a BookData404ErrorException.
 */
package com.velsania;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.velsania.bookloader.BookLoader;
import com.fenrivex.reader.XApp;
import com.umeng.analytics.MobclickAgent;

import lib.common.bean.BookData;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.flyer.reader.AppDBHelper;

public class CacheBookManager {

	private static final int POOL_SIZE = 16;

	private LruCache<String, BookData> cacheMap = null;

	private static volatile CacheBookManager singleton;

	/**
	 * Double-checked locking on a volatile field; init() runs before the manager is published, so
	 * no thread sees a manager whose cacheMap is still null.
	 */
	public static CacheBookManager instance() {
		if (singleton == null) {
			synchronized (CacheBookManager.class) {
				if (singleton == null) {
					CacheBookManager manager = new CacheBookManager();
					manager.init();
					singleton = manager;
				}
			}
		}

		return singleton;
	}

	private CacheBookManager() {

	}

	private void init() {
		// Each entry weighs 1, so the cache limit of 16 counts books, not bytes; the seventeenth
		// put evicts the least recently used book.
		cacheMap = new LruCache<String, BookData>(POOL_SIZE) {
			@Override
			protected int sizeOf(String key, BookData value) {
				return bookEntryWeight(key, value);
			}

			protected int bookEntryWeight(String key, BookData data) {
				return 1;
			}
		};
	}

	private void putBook(String bookID, BookData bookData) {
		if (bookID != null && !TextUtils.isEmpty(bookID)) {
			cacheMap.put(bookID, bookData);
		}
	}

	private BookData getBook(String bookID) {
		BookData bookData = null;
		if (bookID != null && !TextUtils.isEmpty(bookID)) {
			bookData = cacheMap.get(bookID);
		}

		return bookData;
	}

	/**
	 * Cache first, then database, and a database hit is copied into the cache. Returns null when
	 * neither has the book and never touches the network.
	 */
	public static BookData loadCacheBookData(String bookID) {
		BookData book = instance().getBook(bookID);
		if (book == null) {
			book = AppDBHelper.getHelper(XApp.getInstance()).getBookDataById(bookID);
			if (book != null) {
				instance().putBook(bookID, book);
			}
		}
		return book;
	}

	/**
	 * Goes to the server only for a non-local book found in neither cache nor database; a missing
	 * local book comes back as null. A null result and NetErrorResourceNotFoundException both
	 * become BookData404ErrorException, while NetErrorTimeoutException passes through unchanged.
	 */
	public static BookData loadBookData(String bookID) throws NetErrorTimeoutException, BookData404ErrorException {
		BookData bookData = loadCacheBookData(bookID);
		if (bookData == null && !BookData.isLocalBookByBookId(bookID)) {
			try {
				bookData = BookLoader.loadBook(bookID);
				if (bookData == null) {
					MobclickAgent.onEvent(XApp.getInstance(), "aws_book_404", bookID);
					throw new BookData404ErrorException();
				}
			} catch (NetErrorResourceNotFoundException e) {
				e.printStackTrace();
				MobclickAgent.onEvent(XApp.getInstance(), "aws_book_404", bookID);
				throw new BookData404ErrorException();
			} finally {
				// Runs on every exit, but when an exception is leaving, bookData is still null, so
				// only a successful download is stored in cache and database.
				if (bookData != null) {
					instance().putBook(bookID, bookData);
					AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateBookData(bookData);
				}
			}
		}

		return bookData;
	}

	/**
	 * Unlike loadBookData, asks the server first for every non-local book, so stored copies are
	 * refreshed; local books are read only from cache or database.
	 */
	public static BookData loadServerBookData(String bookID) throws NetErrorTimeoutException, BookData404ErrorException {
		BookData bookData = null;
		if (!BookData.isLocalBookByBookId(bookID)) {
			try {
				bookData = BookLoader.loadBook(bookID);
				if (bookData == null) {
					MobclickAgent.onEvent(XApp.getInstance(), "aws_book_404", bookID);
					throw new BookData404ErrorException();
				}
			} catch (NetErrorResourceNotFoundException e) {
				e.printStackTrace();
				MobclickAgent.onEvent(XApp.getInstance(), "aws_book_404", bookID);
				throw new BookData404ErrorException();
			} finally {
				if (bookData != null) {
					instance().putBook(bookID, bookData);
					AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateBookData(bookData);
				}
			}
			if (bookData == null) {
				bookData = loadCacheBookData(bookID);
			}
		} else {
			bookData = loadCacheBookData(bookID);
		}

		return bookData;
	}

}
