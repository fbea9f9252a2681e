/*
 * Holds the state of one open book: its id, the chapter and offset waiting to be opened, the
 * chapter directory, the chapter being read with its offset, and the book data. loaded() requires
 * book data and a loaded directory, and isReadOpended also requires a reading chapter. Getters
 * that depend on these throw the nested not-ready exceptions. Neighbouring chapters are found by
 * position in a copy of the directory's list. createFavBook and createReadRecord copy the state
 * into new objects. Equality and hashing rest on bookId alone.
 */
package lib.common.flyer.reader.model;

import com.velsania.DirInfo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.bean.FavBook;
import lib.common.bean.ReadRecord;
import lib.common.exception.DirectoryNotFoundException;

/**
 * 保存阅读时需要的数据，比如书的其他信息、上次阅读记录、当前阅读目录、当前阅读章节等。
 */
public final class ReadBookInfo implements Serializable, Cloneable {

	private String firstLine;

	public ReadBookInfo setFirstLine(String firstLine) {
		this.firstLine = firstLine;
		return this;

	}

	public String getFirstLine() {
		return this.firstLine;
	}

	private String serverUpdateDate;

	public String getServerUpdateDate() {
		return this.serverUpdateDate;
	}

	public ReadBookInfo setServerUpdateDate(String serverUpdateDate) {
		this.serverUpdateDate = serverUpdateDate;
		return this;
	}

	/**
	 * 阅读信息未加载完毕时抛出异常
	 */
	private void checkDataState() throws ReadDataNotReadyException {
		if (!loaded()) {
			throw new ReadDataNotReadyException();
		}
	}

	/**
	 * Thrown by getReadingDir, getNextChapter and getPreviousChapter while loaded() is false.
	 */
	public static class ReadDataNotReadyException extends Exception {
	}

	private void checkBookDataState() throws BookDataNotReadyException {
		if (!bookDataLoaded()) {
			throw new BookDataNotReadyException();
		}
	}

	/**
	 * Thrown while bookData is null, by getBookName, getBookData and both record builders.
	 */
	public static class BookDataNotReadyException extends Exception {
	}

	public synchronized String getBookName() throws BookDataNotReadyException {
		checkBookDataState();
		return bookData.getBookName();
	}

	// ------------------------------------------------------

	private ReadBookInfo() {

	}

	/**
	 * The constructor is private, so instances come from here. Only the id and pending chapter and
	 * offset are set, so loaded() stays false until book data and a loaded directory are supplied.
	 */
	public static ReadBookInfo newReadBookInfo(String bookid, Chapter goingReadChapter, int goingReadOffset) {
		ReadBookInfo info = new ReadBookInfo();
		info.Init(bookid, goingReadChapter, goingReadOffset);
		return info;
	}

	private synchronized void Init(String bookid, Chapter goingReadChapter, int goingReadOffset) {
		this.goingReadOffset = goingReadOffset;
		this.goingChapter = goingReadChapter;
		this.bookId = bookid;
	}

	/**
	 * 阅读器是否已经打开，需要下列数据全部准备完准
	 * 
	 * 阅读书的Book数据下载完了，且阅读数据(chapters集合)下载完了，再加上准备阅读的chapter也准备完了
	 * 才算是真正的打开阅读器了
	 */

	public boolean isReadOpended() {
		return loaded() && this.readingChapter != null;

	}

	public boolean isOpening() {
		return !isReadOpended();
	}

	// -------------------------------------------
	private long lastReadTime = System.currentTimeMillis();
	// -------------------------------------------
	private int goingReadOffset;

	public int getGoingReadOffset() {
		return this.goingReadOffset;
	}

	public synchronized ReadBookInfo setGoingReadOffset(int offset) {
		this.goingReadOffset = offset;
		return this;
	}

	// -------------------------------------------
	private Chapter goingChapter;

	public Chapter getGoingChapter() {
		return this.goingChapter;
	}

	public synchronized ReadBookInfo setGoingChapter(Chapter chapter) {
		this.goingChapter = chapter;
		return this;
	}

	// -------------------------------------------
	private DirInfo readingDir;

	/**
	 * Throws unless loaded(), so a directory that is set but not loaded, or set without book data,
	 * is not returned.
	 */
	public DirInfo getReadingDir() throws ReadDataNotReadyException {
		if (!loaded()) {
			throw new ReadDataNotReadyException();
		}
		return this.readingDir;
	}

	public synchronized ReadBookInfo setReadingDir(DirInfo dir) {
		this.readingDir = dir;
		return this;
	}

	// -------------------------------------------
	private Chapter readingChapter;

	public Chapter getReadingChapter() {
		return this.readingChapter;
	}

	public synchronized ReadBookInfo setReadingChapter(Chapter chapter) {
		this.readingChapter = chapter;
		return this;
	}

	// -------------------------------------------

	private String bookId;

	public String getBookId() {
		return this.bookId;
	}

	public ReadBookInfo setBookId(String bookid) {
		this.bookId = bookid;
		return this;
	}

	// -------------------------------------------
	private int readOffset;

	/**
	 * 
	 * @return 此书上次阅读的偏移量。
	 */
	public int getReadOffset() {
		return this.readOffset;
	}

	public ReadBookInfo setReadOffset(int offset) {
		this.readOffset = offset;
		return this;
	}

	// -------------------------------------------
	public long getLastReadTime() {
		return this.lastReadTime;
	}

	public ReadBookInfo setLastReadTime(long time) {
		this.lastReadTime = time;
		return this;
	}

	// -------------------------------------------
	private BookData bookData = null;

	public BookData getBookData() throws BookDataNotReadyException {
		checkBookDataState();
		return this.bookData;
	}

	public ReadBookInfo setBookData(BookData data) {
		this.bookData = data;
		return this;
	}

	// -------------------------------------------

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || !(o instanceof ReadBookInfo)) {
			return false;
		}
		ReadBookInfo other = (ReadBookInfo) o;
		// A null bookId never equals another instance, only itself through the identity check;
		// hashCode agrees by hashing bookId or returning 0.
		return this.bookId == null ? false : this.bookId.equals(other.bookId);
	}

	public Chapter getNextChapter() throws ReadDataNotReadyException, DirectoryNotFoundException {
		checkDataState();
		List<Chapter> cs = new LinkedList<>();
		// Readiness is checked again under the lock because clearCache can null readingDir after
		// the first check. The copy lets the search below run without holding the lock.
		synchronized (this) {
			checkDataState();
			cs.addAll(readingDir.getData());
		}
		// An empty directory is reported as DirectoryNotFoundException, not as a missing chapter.
		if (cs.isEmpty()) {
			throw new DirectoryNotFoundException();
		}
		int index = 0;
		Chapter current = this.getReadingChapter();
		if (current == null) {
			return cs.get(index);
		} else {
			// With chapters [a, b, c], current b gives c, and current c gives index 3 and returns
			// null. A current not in the list keeps index 0 and returns a.
			index = cs.contains(current) ? cs.indexOf(current) + 1 : index;
			if (index >= 0 && index < cs.size()) {
				return cs.get(index);
			} else {
				return null;
			}
		}
	}

	public Chapter getPreviousChapter() throws ReadDataNotReadyException, DirectoryNotFoundException {
		checkDataState();
		List<Chapter> cs = new LinkedList<>();
		synchronized (this) {
			checkDataState();
			cs.addAll(readingDir.getData());
		}
		if (cs.isEmpty()) {
			throw new DirectoryNotFoundException();
		}
		int index = 0;
		Chapter current = this.getReadingChapter();
		if (current == null) {
			return cs.get(index);
		} else {
			// One step back: current b gives a, current a gives -1 and returns null, and an
			// unknown current also returns the first chapter.
			index = cs.contains(current) ? cs.indexOf(current) - 1 : index;
			if (index >= 0 && index < cs.size()) {
				return cs.get(index);
			} else {
				return null;
			}
		}
	}

	public synchronized boolean loaded() {
		return bookData != null && readingDir != null && readingDir.isLoaded();
	}

	public synchronized boolean bookDataLoaded() {
		return this.bookData != null;
	}

	public synchronized boolean clearCache() {
		// When open, the reading position moves into the going fields so reopening resumes there;
		// otherwise the reading position is reset. Either way book data and directory are dropped,
		// so loaded() becomes false, and the result is always true.
		if (this.isReadOpended()) {
			this.goingChapter = this.readingChapter;
			this.goingReadOffset = this.readOffset;
		} else {
			this.readingChapter = null;
			this.readOffset = 0;
		}
		this.bookData = null;
		this.readingDir = null;
		return true;
	}

	public synchronized FavBook createFavBook() throws BookDataNotReadyException {
		FavBook fb = new FavBook();
		fb.setBookId(getBookId());
		fb.setOffset(getReadOffset());
		fb.setServerUpdateDate(getServerUpdateDate());
		fb.setLastReadTime(getLastReadTime());
		fb.setFirstLine(getFirstLine());
		fb.setUpdateFlag(false);
		// chapter data
		Chapter chapter = getReadingChapter();
		if (chapter != null) {
			fb.setLastChapterName(chapter.getTitle());
			fb.setLastReadChapterId(chapter.getC_id());
			fb.setLastChapterUrl(chapter.getUrl());
			fb.setLastChapter_pId(chapter.getP_id());
		}
		// book data
		BookData book = this.bookData;
		// Missing book data is detected only after the other fields are filled, and the partly
		// filled object is discarded with the exception.
		if (book == null) {
			throw new BookDataNotReadyException();
		}
		fb.setBookCover(book.getCover());
		fb.setBookName(book.getBookName());
		fb.setBookAuthor(book.getAuthor());
		fb.setCategory(book.getCategory());
		fb.setBrief(book.getBrief());
		return fb;

	}

	public synchronized ReadRecord createReadRecord() throws BookDataNotReadyException {
		// Fills the same fields as createFavBook, in the same order, onto a ReadRecord.
		ReadRecord rr = new ReadRecord();
		rr.setBookId(getBookId());
		rr.setOffset(getReadOffset());
		rr.setServerUpdateDate(getServerUpdateDate());
		rr.setLastReadTime(this.getLastReadTime());
		rr.setFirstLine(getFirstLine());
		rr.setUpdateFlag(false);
		// chapter data
		Chapter chapter = getReadingChapter();
		if (chapter != null) {
			rr.setLastChapterName(chapter.getTitle());
			rr.setLastReadChapterId(chapter.getC_id());
			rr.setLastChapterUrl(chapter.getUrl());
			rr.setLastChapter_pId(chapter.getP_id());
		}
		// book data
		BookData book = this.bookData;
		if (book == null) {
			throw new BookDataNotReadyException();
		}
		rr.setBookCover(book.getCover());
		rr.setBookName(book.getBookName());
		rr.setBookAuthor(book.getAuthor());
		rr.setCategory(book.getCategory());
		rr.setBrief(book.getBrief());
		return rr;
	}

	public boolean isFinished() {
		BookData book = this.bookData;
		// Returns false rather than throwing when book data is absent.
		return book != null ? book.isFinished() : false;
	}

	@Override
	public int hashCode() {
		return getBookId() != null ? getBookId().hashCode() : 0;
	}
}
