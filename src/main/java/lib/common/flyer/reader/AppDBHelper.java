/*
 * Keeps one ORMLite-backed SQLite database with a table for each of FavBook, ReadRecord,
 * BookMarkInfo, DownloadBook, BookData, SearchRecord, VVPageConfigItem and RecommendBook. Callers
 * take the single instance from getHelper. Each public method fetches its DAO through a lazily
 * built getter, checks its arguments, then runs its queries or writes. Writes from the public
 * methods, and the bookmark query, run inside mLock so they do not interleave across threads; the
 * other reads run without it. Errors are printed and swallowed, so a failure shows up as a skipped
 * write, null, false or an empty list instead of an exception.
 */
package lib.common.flyer.reader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.aws.bb.hashkey_util;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.common.bean.BookData;
import lib.common.bean.DownloadBook;
import lib.common.bean.FavBook;
import lib.common.bean.ReadRecord;
import lib.common.bean.RecommendBook;
import lib.common.bean.SearchRecord;
import lib.common.bean.VVPageConfigItem;
import lib.common.flyer.reader.model.BookMarkInfo;

public class AppDBHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Name of the database file. Together with DB_VERSION it is passed to the superclass. Raising
	 * DB_VERSION makes the open helper call onUpgrade on an existing file, with the old version as
	 * the third argument.
	 */
	private final static String DB_NAME = "appworks.db";
	
	private final static int DB_VERSION = 2;
	
	/**
	 * Lazily built DAOs, one per table. They are volatile so that the unlocked null check in each
	 * getter sees a DAO that another thread has already published.
	 */
	private volatile Dao<FavBook,String> mFavReadingDao;
	
	private volatile Dao<ReadRecord,String> mReadedDao;
	
	private volatile Dao<BookMarkInfo,Long> mBookMarkDao;
	
	private volatile Dao<DownloadBook,String> mDownloadingBookDao;

	private volatile Dao<BookData,String> mCacheBooksDao;

	private volatile Dao<SearchRecord,String> mSearchRecordsDao;

	private volatile Dao<VVPageConfigItem,String> mVVPageConfigItemDao;

	private volatile Dao<RecommendBook,String> mRecommendBookDao;

	/**
	 * Process-wide instance. It is volatile for the double-checked creation in getHelper.
	 */
	private static volatile AppDBHelper mHelper;
	
	/**
	 * One lock for DAO creation, for every public write and for the bookmark query. All callers of
	 * the singleton share it.
	 */
	private final Object mLock = new Object();
	
	
	/**
	 * Uses double-checked locking, so only the first call builds the helper. The context passed on
	 * that call is the one kept; contexts passed later are ignored.
	 */
	public static AppDBHelper getHelper(Context context){
		if(mHelper==null){
			synchronized (AppDBHelper.class) {
				if(mHelper==null){
					mHelper = new AppDBHelper(context);
				}
			}
		}
		return mHelper;
	}
	
	
	private AppDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}


	/**
	 * Runs when the database file is new and creates all eight tables. createTableIfNotExists
	 * makes a repeat call harmless. If one creation throws, the error is printed and the tables
	 * after it in the list are not created.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, FavBook.class);
			TableUtils.createTableIfNotExists(connectionSource, ReadRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,BookMarkInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,DownloadBook.class);
			TableUtils.createTableIfNotExists(connectionSource,BookData.class);
			TableUtils.createTableIfNotExists(connectionSource,SearchRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,VVPageConfigItem.class);
			TableUtils.createTableIfNotExists(connectionSource,RecommendBook.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int newVersion) {
		if(i==1){
			try {
				TableUtils.createTableIfNotExists(connectionSource,RecommendBook.class);
				// ignoreErrors is true, so a missing SearchRecord table does not stop the
				// createTableIfNotExists that follows.
				TableUtils.dropTable(getmSearchRecordsDao(),true);
				TableUtils.createTableIfNotExists(connectionSource,SearchRecord.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty or null id, or a DAO that could not be built, returns without touching the table.
	 * The id is the same key used by createOrUpdateReadRecord and geBookRecordById.
	 */
	public void deleteBookRecord(String book_id){
		Dao<ReadRecord,String> dao = getReadRecordDao();
		if(dao==null || TextUtils.isEmpty(book_id))return ;
		try {
			synchronized (mLock) {
				dao.deleteById(book_id);
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Double-checked lazy creation under mLock. If getDao throws, the error is printed and null is
	 * returned, so callers must check the result. Each of the DAO getters below follows this same
	 * pattern for its own field.
	 */
	private Dao<ReadRecord,String> getReadRecordDao(){
		if(mReadedDao==null){
			try {
				synchronized (mLock) {
					if(mReadedDao==null){
						mReadedDao = getDao(ReadRecord.class);
					}
				}				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mReadedDao;
	}

	private Dao<BookData,String> getCacheBookDao(){
		if(mCacheBooksDao==null){
			try {
				synchronized (mLock) {
					if(mCacheBooksDao==null){
						mCacheBooksDao = getDao(BookData.class);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mCacheBooksDao;
	}
	
	private Dao<BookMarkInfo,Long> getBookmarksDao(){
		if(mBookMarkDao==null){
			try {
				synchronized (mLock) {
					if(mBookMarkDao==null){
						mBookMarkDao = getDao(BookMarkInfo.class);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mBookMarkDao;
	}

	private Dao<VVPageConfigItem,String> getVVPageCOnfigItemDao(){
		if(mVVPageConfigItemDao==null){
			try {
				synchronized (mLock) {
					if(mVVPageConfigItemDao==null){
						mVVPageConfigItemDao = getDao(VVPageConfigItem.class);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mVVPageConfigItemDao;
	}

	/**
	 * 包含借口：
	 * 		1. 根据分类ID拉取推荐小说
	 * 		2. 根据查询关键字参数拉取推荐小说
	 */
	private Dao<RecommendBook,String> getRecommendBookDao(){
		if(mRecommendBookDao==null){
			try {
				synchronized (mLock) {
					if(mRecommendBookDao==null){
						mRecommendBookDao = getDao(RecommendBook.class);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mRecommendBookDao;
	}

	private Dao<SearchRecord,String> getmSearchRecordsDao(){
		if(mSearchRecordsDao==null){
			try {
				synchronized (mLock) {
					if(mSearchRecordsDao==null){
						mSearchRecordsDao = getDao(SearchRecord.class);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mSearchRecordsDao;
	}

	private Dao<FavBook, String> getFavBookDao(){
		if(mFavReadingDao==null){
			try {
				synchronized (mLock) {
					if(mFavReadingDao==null){
						this.mFavReadingDao = getDao(FavBook.class);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		return mFavReadingDao;
	}

	private Dao<DownloadBook,String> getDownloadBookDao(){
		if(mDownloadingBookDao==null){
			try {
				synchronized (mLock) {
					if(mDownloadingBookDao==null){
						mDownloadingBookDao = getDao(DownloadBook.class);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mDownloadingBookDao;
	}

	/**
	 * Inserts the bookmark, or updates the row with the same Long id if one exists. A null
	 * bookmark or a missing DAO is a no-op.
	 */
	public void createOrUpdateBookMark(BookMarkInfo info){
		Dao<BookMarkInfo,Long> dao = getBookmarksDao();
		if(dao==null || info==null)return;
		try {
			synchronized (mLock) {
				dao.createOrUpdate(info);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新翻页设置
	 */
	public void createOrUpdateVVPageConfigItem(List<VVPageConfigItem> list){
		Dao<VVPageConfigItem,String> dao = getVVPageCOnfigItemDao();
		if(dao==null || list==null || list.isEmpty())return;
		try {
			synchronized (mLock) {
				// Deleting by id first lets create insert every item, even those already stored,
				// so the list replaces their stored copies. Rows with ids not in the list stay. A
				// null or empty list returns before this point.
				dao.delete(list);
				dao.create(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新翻页设置
	 */
	public void createOrUpdateVVPageConfigItem(VVPageConfigItem item){
		Dao<VVPageConfigItem,String> dao = getVVPageCOnfigItemDao();
		if(dao==null || item==null)return;
		try {
			synchronized (mLock) {
				// The single-item form needs no delete, because createOrUpdate already overwrites
				// the row with the same String id.
				dao.createOrUpdate(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts or updates cached book data by id; getBookDataById reads it back with the same id.
	 */
	public void createOrUpdateBookData(BookData book){
		Dao<BookData,String> dao = getCacheBookDao();
		if(dao==null || book==null)return;
		try {
			synchronized (mLock) {
				dao.createOrUpdate(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createOrUpdateSearchRecord(SearchRecord record){
		Dao<SearchRecord,String> dao = getmSearchRecordsDao();
		if(dao==null || record==null)return;
		try {
			synchronized (mLock) {
				dao.createOrUpdate(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks only that a row with this id exists. An empty id, a missing DAO and a query error all
	 * give false, so false alone does not prove the book is absent.
	 */
	public boolean isFavBook(String id){
		Dao<FavBook, String> dao = getFavBookDao();
		if(dao==null || TextUtils.isEmpty(id))return false;
		boolean ret = false;
		try {
			ret = dao.idExists(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null for an empty id, a missing DAO, a missing row or a query error. The by-id
	 * lookups for page settings, favourites and read records below behave the same way.
	 */
	public BookData getBookDataById(String id){
		Dao<BookData, String> dao = getCacheBookDao();
		if(dao==null || TextUtils.isEmpty(id))return null;
		BookData result=null;
		try {
			result = dao.queryForId(id);
			if(result ==null)return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public VVPageConfigItem getVVPageConfigItemById(String id){
		Dao<VVPageConfigItem, String> dao = getVVPageCOnfigItemDao();
		if(dao==null || TextUtils.isEmpty(id))return null;
		VVPageConfigItem result=null;
		try {
			result = dao.queryForId(id);
			if(result ==null)return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public FavBook loadFavBookById(String id){
		Dao<FavBook, String> dao = getFavBookDao();
		if(dao==null || TextUtils.isEmpty(id))return null;
		FavBook result=null;
		try {
			result = dao.queryForId(id);
			if(result ==null)return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public ReadRecord geBookRecordById(String id){
		Dao<ReadRecord, String> dao = getReadRecordDao();
		if(dao==null || TextUtils.isEmpty(id))return null;
		ReadRecord result=null;
		try {            
			result = dao.queryForId(id);
			if(result ==null)return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
		
	/**
	 * Single-book form: insert or update by id, so saving the same book twice keeps one row.
	 */
	public void createOrUpdateFavBook(FavBook book){
		Dao<FavBook, String> dao = getFavBookDao();
		if(dao==null || book==null)return;
		try {
			synchronized (mLock) {
				dao.createOrUpdate(book);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like the page-setting list overload. It deletes the listed books by id and then
	 * inserts them, so they replace stored copies while other favourites remain.
	 */
	public void createOrUpdateFavBook(List<FavBook> favBooks){
		Dao<FavBook,String> dao = getFavBookDao();
		if(dao==null || favBooks==null || favBooks.isEmpty())return;
		try {
			synchronized (mLock) {
				dao.delete(favBooks);
				dao.create(favBooks);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Inserts or updates by the record's String id, the same key that deleteBookRecord and
	 * geBookRecordById use.
	 */
	public void createOrUpdateReadRecord(ReadRecord record){
		Dao<ReadRecord, String> dao = getReadRecordDao();
		if(dao==null || record==null)return;
		try {
			synchronized (mLock) {
				dao.createOrUpdate(record);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the query result into a fresh list, so a failed query still returns an empty,
	 * modifiable list rather than null. The other loadAll methods follow the same approach.
	 */
	public List<FavBook> loadAllFavBooks(){
		List<FavBook> temps = new ArrayList<FavBook>();
		Dao<FavBook, String> dao = getFavBookDao();
		if(dao==null)return temps;
		try {
			temps.addAll(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temps;
	}

	public List<SearchRecord> loadAllSearchRecords(){
		List<SearchRecord> temps = new ArrayList<SearchRecord>();
		Dao<SearchRecord, String> dao = getmSearchRecordsDao();
		if(dao==null)return temps;
		try {
			temps.addAll(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temps;
	}

	public List<ReadRecord> loadAllBookRecords(){
		List<ReadRecord> temps = new ArrayList<ReadRecord>();
		Dao<ReadRecord, String> dao = getReadRecordDao();
		if(dao==null)return temps;
		try {
			temps.addAll(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temps;
	}
	
	/**
	 * Empties the favourites by dropping and recreating the table under mLock, then clears the
	 * cached DAO and fetches it again.
	 */
	public void clearAllFavBooks(){
		Dao<FavBook, String> dao = getFavBookDao();
		if(dao==null)return;
		synchronized (mLock) {
			try {
				TableUtils.dropTable(dao, true);
				TableUtils.createTableIfNotExists(connectionSource, FavBook.class);
				mFavReadingDao = null;
				// getFavBookDao takes mLock again while it is already held here. This works
				// because Java monitors are reentrant for the same thread.
				getFavBookDao();
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Removes one favourite by id; afterwards isFavBook for that id reports false.
	 */
	public void deleteFavBookById(String id){
		Dao<FavBook, String> dao = getFavBookDao();
		if(dao==null || TextUtils.isEmpty(id))return;
		synchronized (mLock) {
			try {
				dao.deleteById(id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
	@Override
	public void close() {
		super.close();
		mFavReadingDao = null;
		mReadedDao = null;
		mBookMarkDao = null;
		this.mDownloadingBookDao = null;
		this.mCacheBooksDao = null;
	}

	/**
	 * Returns an empty list on failure, like loadAllFavBooks. Here the null check on the DAO sits
	 * inside the try block.
	 */
	public List<VVPageConfigItem> loadAllPageConfigItems(){
		Dao<VVPageConfigItem,String> dao = getVVPageCOnfigItemDao();
		List<VVPageConfigItem> items = new ArrayList<VVPageConfigItem>();
		try {
			if(dao==null)return items;
			List<VVPageConfigItem> temps = dao.queryForAll();
			items.addAll(temps);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public List<DownloadBook> loadAllDowloadBooks(){
		Dao<DownloadBook,String> dao = getDownloadBookDao();
		List<DownloadBook> items = new ArrayList<DownloadBook>();
		try {
			if(dao==null)return items;
			List<DownloadBook> temps = dao.queryForAll();
			items.addAll(temps);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * The null checks run before the lock is taken; only the write itself runs inside mLock.
	 */
	public void createOrUpdateDownloadBook(DownloadBook book){
		Dao<DownloadBook,String> dao = getDownloadBookDao();
		if(book==null || dao==null)return;
		synchronized (mLock) {
			try {
				dao.createOrUpdate(book);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void createOrUpdateDownloadBook(List<DownloadBook> books){
		Dao<DownloadBook,String> dao = getDownloadBookDao();
		// Unlike the list overloads for favourites and page settings, an empty list is accepted
		// here and writes nothing. An exception stops the loop, and the books before it stay
		// written.
		if(books==null || dao==null)return;
		synchronized (mLock) {
			try {
				// Inserts each book, or overwrites the row with the same id, as the single-item
				// overload does. A null list returns early.
				for(DownloadBook book : books){
					dao.createOrUpdate(book);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes one download row by id while holding mLock. A SQLException is printed and then
	 * ignored.
	 */
	public void deleteDownloadBookById(String id){
		Dao<DownloadBook,String> dao = getDownloadBookDao();
		synchronized (mLock) {
			try {
				dao.deleteById(id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets the read-record table the same way clearAllFavBooks resets the favourites: drop,
	 * recreate, clear the DAO field, fetch it again.
	 */
	public void clearAllReadRecords(){
		Dao<ReadRecord, String> dao = getReadRecordDao();
		if(dao==null)return;
		synchronized (mLock) {
			try {
				TableUtils.dropTable(dao, true);
				TableUtils.createTableIfNotExists(connectionSource, ReadRecord.class);
				mReadedDao = null;
				getReadRecordDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes one bookmark by its Long id; an id with no matching row changes nothing.
	 */
	public void deleteBookMark(long id){
		Dao<BookMarkInfo,Long> dao = getBookmarksDao();
		if(dao==null)return;
		try {
			synchronized (mLock) {
				dao.deleteById(id);
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Deletes the given bookmarks by their ids in a single DAO call. A null or empty list returns
	 * early.
	 */
	public void deleteBookMarks(List<BookMarkInfo> books){
		Dao<BookMarkInfo,Long> dao = getBookmarksDao();
		if(dao==null || books==null || books.isEmpty())return;
		try {
			synchronized (mLock) {
				dao.delete(books);
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches rows on the bookId column and, when chapterUuid is non-empty, also on chapterId. For
	 * example, ("b1", null) returns every bookmark of b1, while ("b1", "c3") returns only those in
	 * chapter c3. The map keys must equal BookMarkInfo's column names. Unlike the other reads,
	 * this query holds mLock.
	 */
	public List<BookMarkInfo> loadAllBookMarks(String book_uuid,String chapterUuid){
		Dao<BookMarkInfo,Long> dao = getBookmarksDao();
		if(dao==null || TextUtils.isEmpty(book_uuid))return new ArrayList<BookMarkInfo>();
		List<BookMarkInfo> temps = new ArrayList<BookMarkInfo>();
		try {
			synchronized (mLock) {
				Map<String,Object> conds = new HashMap<String,Object>();
				conds.put("bookId",book_uuid);
				if(!TextUtils.isEmpty(chapterUuid)){
					conds.put("chapterId",chapterUuid);
				}
				temps.addAll(dao.queryForFieldValues(conds));
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temps;	
	}




	/**
	 * Deletes the listed search records by id; null or empty lists return early.
	 */
	public void deleteSearchRecords(List<SearchRecord> records){
		Dao<SearchRecord,String> dao = getmSearchRecordsDao();
		if(dao==null || records==null || records.isEmpty())return;
		try {
			synchronized (mLock) {
				dao.delete(records);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void createOrUpdateRecommendBooks(List<RecommendBook> books){
		Dao<RecommendBook,String> dao = getRecommendBookDao();
		// An empty list passes this check and simply writes nothing.
		if(books==null || dao==null)return;
		synchronized (mLock) {
			try {
				// Inserts each book, or overwrites the row with the same id. A null list returns
				// early.
				for(RecommendBook book : books){
					dao.createOrUpdate(book);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *  根据分类ID 获取推荐列表
	 * @param categoryId        分类Id
	 */
	public List<RecommendBook> getRecommendBookForBookByCategory(String categoryId,int status){
		// Returns the rows whose hId column equals hashkey_util.recommendbook_hashkey of the
		// category. Errors give an empty list.
		List<RecommendBook> books = new ArrayList<>();
		Dao<RecommendBook,String> dao = getRecommendBookDao();
		if(dao==null)return books;
		String hId = hashkey_util.recommendbook_hashkey(categoryId);
		// Replaces the hash computed above when categoryId is null or empty, so the lookup then
		// uses the hash of a fixed default category name.
		if(TextUtils.isEmpty(categoryId)){
			hId = hashkey_util.recommendbook_hashkey("都市言情");
		}
		try {
			books.addAll(dao.queryForEq("hId", hId));
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return books;
	}

	/**
	 *  根据查询参数 获取推荐列表
	 * @param keywords      查询参数
	 */
	public List<RecommendBook> getRecommendBookForSearch(String keywords,int status){
		// Returns the rows whose hId column equals keywords exactly as given. A missing DAO or a
		// query error gives an empty list.
		List<RecommendBook> books = new ArrayList<>();
		Dao<RecommendBook,String> dao = getRecommendBookDao();
		if(dao==null)return books;
		try {
			books.addAll(dao.queryForEq("hId", keywords));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return books;
	}
}
