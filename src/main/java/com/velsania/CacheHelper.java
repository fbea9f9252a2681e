/*
 * Manages a per-book disk cache under PathUtil.CACHE_PATH: dir.info with one JSON Chapter per
 * line, a parser.info JSON file, and one file per chapter's text. Directory lookups try a
 * two-entry in-memory LRU, then dir.info, then BookLoader, and results from BookLoader are written
 * back to disk. Chapter text can also be fetched from a third-party page, picked out with an XPath
 * rule, cleaned of markup and saved. Each file is written to a temporary name beside its target
 * and then renamed over it.
 */
package com.velsania;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.aws.dao.S3ParserInfo;
import com.aws.s3.S3DownloadStateEvent;
import com.velsania.bookloader.BookLoader;
import com.velsania.parser.s3._3rdparser._3rdParserUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.milevia.PathUtil;
import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.client.IDUtil;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.net.NetWorkUtil;
import lib.common.utils.ContentUtils;
import lib.common.utils.FileHelper;

import org.greenrobot.eventbus.EventBus;
import org.htmlcleaner.BaseToken;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class CacheHelper {

	/**
	 * Each entry weighs 1, so only two directories stay in memory; any other is read again from
	 * dir.info.
	 */
	private static LruCache<String, DirInfo> lruCache = new LruCache<String, DirInfo>(2) {
		@Override
		protected int sizeOf(String key, DirInfo value) {
			return dirEntryWeight(key, value);
		}

		protected int dirEntryWeight(String key, DirInfo dirInfo) {
			return 1;
		}
	};

	/**
	 * Removes the whole book folder, which holds dir.info, parser.info and every cached chapter
	 * file.
	 */
	public static void clearBookCache(String bookID) {
		File bookPath = new File(bookCachePath(bookID));
		FileHelper.deleteFileDirectory(bookPath);
	}

	public static void clearChapterCache(String bookID, Chapter chapter) {
		if (chapter != null && !chapter.isEmpty()) {
			File chapterPath = new File(chapterCachePath(bookID, chapter));
			FileHelper.deleteFileDirectory(chapterPath);
		}
	}

	/**
	 * Deletes only dir.info; parser.info and chapter files stay on disk.
	 */
	public static void clearDirCache(String bookID) {
		if (!TextUtils.isEmpty(bookID)) {
			String pathFilename = dirPath(bookID);
			File file = new File(pathFilename);
			FileHelper.deleteFileDirectory(file);
		}
	}

	/**
	 * Downloads source.Url, runs source.RegRule as an XPath over the cleaned HTML, joins the
	 * selected text, strips markup and saves it as the chapter's cache file. A failed download or
	 * an empty page returns without writing. An XPath error leaves the match array empty, so a
	 * chapter file built from empty text is still saved.
	 */
	public static void getChapterContentFromNetSyncBySource(BookContent3RdSource source, String bookID, Chapter chapter) {
		HtmlCleaner cleaner = new HtmlCleaner();
		TagNode node = null;
		String netString = null;
		try {
			netString = NetWorkUtil.getNetString(source.Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(netString)) {
			return;
		}
		node = cleaner.clean(netString);
		Object[] nodeContents = new Object[0];
		try {
			nodeContents = node.evaluateXPath(source.RegRule);
		} catch (XPatherException e) {
			e.printStackTrace();
		}
		StringBuilder builder = new StringBuilder();
		if (nodeContents != null && nodeContents.length > 0) {

			// A matched element contributes only its direct text children, each followed by CRLF,
			// and nested elements are skipped. A matched text node is appended as is, with no
			// separator.
			for (int i = 0; i < nodeContents.length; i++) {
				if (nodeContents[i] instanceof TagNode) {
					for (BaseToken token : ((TagNode) nodeContents[i]).getAllChildren()) {
						if (token instanceof ContentNode) {
							ContentNode content = (ContentNode) token;
							if (!TextUtils.isEmpty(source.Replacement)) {
								try {
									// An invalid pattern makes replaceAll throw; the catch logs
									// it, this text is dropped, and the CRLF below is still
									// appended.
									builder.append(content.getContent().replaceAll(source.Replacement, source.ReplaceValue));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								builder.append(content.getContent());
							}
							builder.append("\r\n");
						}
					}
				} else if (nodeContents[i] instanceof ContentNode) {
					if (!TextUtils.isEmpty(source.Replacement)) {
						try {
							builder.append(nodeContents[i].toString().replaceAll(source.Replacement, source.ReplaceValue));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						builder.append(nodeContents[i].toString());
					}
				}
			}
		}
		String content = builder.toString();
		try {
			// The pattern runs again over the joined text, so it can match across node boundaries.
			// Text already replaced can be replaced again: with pattern "a" and value "aa", "a"
			// becomes "aa" per node and then "aaaa" here.
			if (!TextUtils.isEmpty(source.Replacement)) {
				content = content.replaceAll(source.Replacement, source.ReplaceValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Order matters: "<br />" is removed before "<br>" becomes a newline. Each "</p>" ends a
		// paragraph, and "&nbsp;" is dropped with no space left in its place.
		content = content.replaceAll("&nbsp;", "");
		content = content.replaceAll("<p>", "");
		content = content.replaceAll("<br />", "");
		content = content.replaceAll("<br>", "\n");
		content = content.replaceAll("</p>", "\n");
		content = ContentUtils.formatParagraph(content);
		saveChapterCache(content, bookID, chapter);
		System.gc();
	}

	/**
	 * If a loaded directory is already in memory or in dir.info, posts state_download_ok with
	 * socketThread on the EventBus at once. Otherwise it hands the work to
	 * BookLoader.loadDirAsyncly; a missing directory is not an error here.
	 */
	public static void loadDirWithCacheHighProprityAsyncly(BookData bookData, Object socketThread) throws FormatUnsupportedException {
		DirInfo dirInfo = null;
		try {
			dirInfo = loadDirFromCacheSync(bookData.getBookId());
		} catch (DirectoryNotFoundException e) {
		}
		if (dirInfo != null && dirInfo.isLoaded()) {
			S3DownloadStateEvent downloadStateEvent = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_ok, socketThread);
			EventBus.getDefault().post(downloadStateEvent);
		} else {
			BookLoader loader = BookLoader.newLoader(bookData.getBookId(), bookData.getBookType());
			loader.loadDirAsyncly(bookData, socketThread);
		}
	}

	/**
	 * Synchronous lookup: memory and dir.info first, then BookLoader. Any non-null network result
	 * is saved to disk before the loaded check, but it is not put into lruCache. Throws
	 * DirectoryNotFoundException when no source yields a loaded directory.
	 */
	public static DirInfo loadDirWithCacheHighProprity(BookData bookData) throws DirectoryNotFoundException, FormatUnsupportedException,
			NetErrorTimeoutException {
		DirInfo dirInfo = null;
		try {
			dirInfo = loadDirFromCacheSync(bookData.getBookId());
		} catch (DirectoryNotFoundException e) {
		}

		if (dirInfo == null || !dirInfo.isLoaded()) {
			BookLoader loader = BookLoader.newLoader(bookData.getBookId(), bookData.getBookType());
			dirInfo = loader.loadDir(bookData);
			if (dirInfo != null) {
				saveDirToCacheSync(bookData.getBookId(), dirInfo);
			}
		}

		if (dirInfo == null || !dirInfo.isLoaded()) {
			throw new DirectoryNotFoundException();
		}

		return dirInfo;
	}

	/**
	 * Skips every cache and always loads from BookLoader. Only a loaded result is written to
	 * dir.info and parser.info.
	 */
	public static DirInfo refreshDir(BookData bookData) throws DirectoryNotFoundException, FormatUnsupportedException, NetErrorTimeoutException {
		BookLoader loader = BookLoader.newLoader(bookData.getBookId(), bookData.getBookType());
		DirInfo dirInfo = loader.loadDir(bookData);
		if (dirInfo == null || !dirInfo.isLoaded()) {
			throw new DirectoryNotFoundException();
		} else {
			saveDirToCacheSync(bookData.getBookId(), dirInfo);
			return dirInfo;
		}
	}

	/**
	 * Returns null when parser.info is absent, unreadable or not valid JSON; errors are only
	 * logged.
	 */
	public static S3ParserInfo loadParserInfoFromCache(String bookID) {
		String pathFilename = parserInfoPath(bookID);
		if (FileHelper.isFileExist(pathFilename)) {
			try {
				String data = FileHelper.readFiletoString(pathFilename, "utf-8");
				Gson gson = new Gson();
				return gson.fromJson(data, S3ParserInfo.class);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * A null parserInfo is ignored. The JSON goes as UTF-8 to parser.info with the current
	 * milliseconds appended as a suffix, and that file is then renamed over parser.info.
	 */
	public static void saveParserInfoToCache(String bookID, S3ParserInfo parserInfo) {
		if (parserInfo != null) {
			String pathFilename = parserInfoPath(bookID);
			String tmpFilename = pathFilename + System.currentTimeMillis();
			try {
				Gson gson = new Gson();
				String jsonData = gson.toJson(parserInfo);
				FileHelper.writeFromBuffer(tmpFilename, jsonData.getBytes("utf-8"));
				FileHelper.renameFile(tmpFilename, pathFilename);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A loaded in-memory entry wins. Otherwise the directory is rebuilt from dir.info, with
	 * parser.info attached when present and a blank base URL filled in from the source id. Only a
	 * loaded result is put into lruCache. A missing file, or a result that isLoaded rejects,
	 * throws DirectoryNotFoundException.
	 */
	public static DirInfo loadDirFromCacheSync(String bookID) throws DirectoryNotFoundException {
		DirInfo dirInfo = lruCache.get(bookID);
		if (dirInfo != null && dirInfo.isLoaded()) {
			return dirInfo;
		}
		String pathFilename = dirPath(bookID);

		FileReader fileReader = null;
		BufferedReader reader = null;

		if (FileHelper.isFileExist(pathFilename)) {
			dirInfo = new DirInfo();
			S3ParserInfo parserInfo = loadParserInfoFromCache(bookID);
			if (parserInfo != null) {
				if (TextUtils.isEmpty(parserInfo.getBaseurl())) {
					parserInfo.setBaseurl(_3rdParserUtil.getBaseUrl(parserInfo.getSrc_id()));
				}
				dirInfo.setParser_info(parserInfo);
			}
			List<Chapter> data = dirInfo.getData();
			if (data == null) {
				data = new ArrayList<Chapter>();
				dirInfo.setData(data);
			}

			// Ensures that only chapters read from this file end up in the list.
			data.clear();

			String jsonData = null;
			try {
				fileReader = new FileReader(pathFilename);
				reader = new BufferedReader(fileReader);
				// Each line is parsed on its own, so a line that is not valid JSON is skipped
				// instead of failing the whole file.
				while ((jsonData = reader.readLine()) != null) {
					Gson gson = new Gson();
					Chapter chapter = null;
					try {
						chapter = gson.fromJson(jsonData, Chapter.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (chapter != null) {
						data.add(chapter);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						// Closing the BufferedReader also closes the FileReader it wraps.
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// An I/O error partway through keeps the chapters read so far, and they still go
			// through this isLoaded check.
			if (!dirInfo.isLoaded()) {
				throw new DirectoryNotFoundException();
			} else {
				lruCache.put(bookID, dirInfo);
			}
		} else {
			throw new DirectoryNotFoundException();
		}

		return dirInfo;
	}

	/**
	 * Writes parser.info first, filling a blank base URL into the caller's own parserInfo object,
	 * and then the chapter list. Returns true only when the list is non-empty and was fully
	 * written and renamed to dir.info. An empty list writes no dir.info and returns false.
	 */
	public static boolean saveDirToCacheSync(String bookID, DirInfo dirInfo) {
		// 缓存Parser Info
		S3ParserInfo parserInfo = dirInfo.getParser_info();
		if (parserInfo != null) {
			if (TextUtils.isEmpty(parserInfo.getBaseurl())) {
				parserInfo.setBaseurl(_3rdParserUtil.getBaseUrl(parserInfo.getSrc_id()));
			}
			saveParserInfoToCache(bookID, parserInfo);
		}

		boolean ret = false;
		List<Chapter> data = dirInfo.getData();
		if (!data.isEmpty()) {
			String srcPath = bookCachePath(bookID);
			// Named as <millis>_<cache id>.dir inside the book folder, so the later rename stays
			// in the same directory.
			String tmpFilename = System.currentTimeMillis() + "_" + bookCacheId(bookID) + ".dir";
			FileWriter fileWriter = null;
			BufferedWriter writer = null;
			boolean written = false;
			try {
				// The book folder must exist before FileWriter can create the temp file in it.
				FileHelper.creatDirs(srcPath);

				fileWriter = new FileWriter(srcPath + "/" + tmpFilename);
				writer = new BufferedWriter(fileWriter);

				for (Chapter chapter : data) {
					Gson gson = new Gson();
					String jsonData = gson.toJson(chapter);
					// One JSON object per line, matching the line-by-line reader in
					// loadDirFromCacheSync.
					writer.write(jsonData);
					writer.newLine();
				}
				writer.flush();
				written = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.flush();
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The rename happens only when every line has been written; otherwise the temp file is
			// removed.
			if (written && FileHelper.isFileExist(srcPath + "/" + tmpFilename)) {
				FileHelper.renameFile(srcPath + "/" + tmpFilename, dirPath(bookID));
				ret = true;
			} else {
				new File(srcPath + "/" + tmpFilename).delete();
			}
		}

		return ret;
	}

	/**
	 * An empty bookID answers false without touching the disk. Otherwise only the file's existence
	 * is checked, not its contents.
	 */
	public static boolean isChapterCached(String bookID, Chapter chapter) {
		if (TextUtils.isEmpty(bookID)) {
			return false;
		}
		return FileHelper.isFileExist(chapterCachePath(bookID, chapter));
	}

	/**
	 * Every per-book file lives under this folder, which is why clearBookCache removes them
	 * together.
	 */
	public static String bookCachePath(String bookID) {
		String extPath = bookCacheId(bookID);

		return PathUtil.CACHE_PATH + "/" + extPath;
	}

	/**
	 * The file name inside the book folder comes from Chapter.chapterCacheFilePath.
	 */
	public static String chapterCachePath(String bookID, Chapter chapter) {
		String chapterPath = Chapter.chapterCacheFilePath(chapter);

		return bookCachePath(bookID) + "/" + chapterPath;
	}

	public static String AppCachePath() {
		return PathUtil.CACHE_PATH + "/" + ".app";
	}

	/**
	 * 图书Parser Info信息路径
	 */
	private static String parserInfoPath(String bookID) {
		String subPath = "parser.info";

		return bookCachePath(bookID) + "/" + subPath;
	}

	/**
	 * Local books get the folder name from localPathID; any other book uses its ID directly as the
	 * folder name.
	 */
	private static String bookCacheId(String bookID) {
		String cacheID = bookID;
		if (BookData.isLocalBookByBookId(bookID)) {
			cacheID = localPathID(bookID);
		}

		return cacheID;
	}

	public static String dirPath(String bookID) {
		String subPath = "dir.info";

		return bookCachePath(bookID) + "/" + subPath;
	}

	/**
	 * Prefixes the ID before shortening it; for example, ID abc is passed to IDUtil.shortID as
	 * local:abc.
	 */
	private static String localPathID(String bookID) {
		String key = "local:" + bookID;
		String cachePath = IDUtil.shortID(key);

		return cachePath;
	}

	/**
	 * Writes through a temp file next to the target, then renames it over the chapter file. Returns
	 * false without renaming when writing the temp file fails.
	 */
	public static boolean saveChapterCache(String content, String bookID, Chapter chapter) {
		String srcPathFilename = chapterCachePath(bookID, chapter);
		// The temp name is the chapter path with "116" and the current milliseconds appended, so
		// it sits in the same folder as the target.
		String dstPathFilename = srcPathFilename + "116" + System.currentTimeMillis();

		File f = new File(srcPathFilename);
		File dir = f.getParentFile();
		// Creates the book folder on the first chapter save; a folder that already exists is left
		// as is.
		dir.mkdirs();
		DataOutputStream fo = null;
		boolean written = false;
		try {
			fo = new DataOutputStream(new FileOutputStream(dstPathFilename));
			// each char is written as two bytes, low byte first
			for (int i = 0; i < content.length(); i++) {
				// For example, 'A' (0x0041) is written as 0x41 then 0x00, so the file is UTF-16LE
				// with no byte-order mark.
				int value = (int) content.charAt(i);
				fo.write(value & 0xff);
				fo.write((value >> 8) & 0xff);
			}
			written = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				// Errors while flushing or closing are ignored and do not change written.
				try {
					fo.flush();
					fo.close();
				} catch (Exception e) {
				}
			}
		}
		if (!written) {
			new File(dstPathFilename).delete();
			return false;
		}
		FileHelper.renameFile(dstPathFilename, srcPathFilename);

		return true;
	}
}
