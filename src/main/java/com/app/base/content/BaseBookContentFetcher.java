/*
 * Abstract base for fetchers that read book metadata, chapter directories and chapter text from
 * one content source described by a DataParserDoc. Subclasses do the network parsing: the book,
 * each directory page and each chapter's content. This class builds a ReadDirInfo one page at a
 * time through getSplitDirectoryFromNetSync, saves it as a line-per-record JSON file under
 * PathUtil.CACHE_PATH, and reads that file back before going to the network. init must be called
 * first, because most methods dereference parser and only getFirstBaseUrl and searchEnabled guard
 * against it being null. Chapter HTML is parsed with Jsoup, selected with the parser's rule,
 * rewritten by its replacements and reduced to plain text.
 */
package com.app.base.content;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorServerBusyException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.utils.ContentUtils;
import com.app.base.utils.FileHelper;
import com.app.base.vo.ListBookMsg;
import com.aws.dao.doc.DataParserDoc;
import com.aws.dao.doc.StringKVDoc;
import com.google.gson.Gson;
import com.milevia.PathUtil;
import com.milevia.db.BookData;
import com.milevia.db.XWorksDBHelper;
import com.milevia.ui.XApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public abstract class BaseBookContentFetcher {
    /**
     * Numeric source code; it names the cache subfolder "__<type>" and the "<type>__" id prefix
     * that getSourceBookId strips.
     */
    protected final int sourceType;
    /**
     * Set by init; null until then.
     */
    protected DataParserDoc parser;

    /**
     * Hook run on the parsed chapter page before content is selected; returning false makes
     * parseChapterContent throw ChapterContentErrorException.
     */
    protected abstract boolean preParseChapterContent(@NonNull String baseUrl, @NonNull Document document) throws BookOffLineException;

    /**
     * Fetches one directory page addressed by initStr, the directory's next split dir; callers
     * treat a null result as "no more pages" and stop.
     */
    protected abstract ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData info, @NonNull String initStr) throws  BookParamErrorException, FormatUnsupportedException,
                                                                                                                         NetErrorTimeoutException,
                                                                                                                         BookOffLineException,
                                                                                                                         DirectoryNotFoundException;

    /**
     * Default search returns an empty result; sources that support search override it.
     */
    public ListBookMsg doSearch(String keyWork, @NonNull String firstBaseUrl) throws NetErrorTimeoutException, FormatUnsupportedException, NetErrorServerBusyException {
        return new ListBookMsg();
    }

    public abstract BookData getBook(@NonNull String url) throws BookParamErrorException, FormatUnsupportedException,
                                                                 NetErrorTimeoutException, BookOffLineException;

    public abstract void getChapterContentFromNetAndSaveSync(@NonNull BookData bi,
                                                             @NonNull Chapter chapter) throws ChapterContentErrorException,
                                                                                              NetErrorTimeoutException, BookOffLineException,
                                                                                              DirectoryNotFoundException, FormatUnsupportedException, BookParamErrorException;

    public abstract boolean checkBookMetaDataValided(BookData bi);

    public abstract boolean isSupportExchangeSourceCache();

    public BaseBookContentFetcher(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getType() {
        return this.sourceType;
    }

    /**
     * Fails with FormatUnsupportedException instead of a NullPointerException when init has not
     * supplied a parser.
     */
    protected String getFirstBaseUrl() throws FormatUnsupportedException {
        if (this.parser == null)
            throw new FormatUnsupportedException(this.sourceType);
        return this.parser.getBaseUrl().get(0);
    }

    /**
     * A cached directory counts as current when it has the same source id and was saved at or
     * after the book's last update time; for example book time 100 with directory time 100 passes,
     * while directory time 99 is stale.
     */
    private final boolean checkDir(BookData bookInfo,
                                   ReadDirInfo dirInfo) {
        return bookInfo.getSrcId().equals(dirInfo.getSrcId()) &&
               dirInfo.getLastUpdateTime() >= bookInfo.getLastUpdateTime();
    }

    /**
     * Every occurrence of "<type>__" is removed, so with type 0x13 (19), "19__abc" gives "abc";
     * null gives "".
     */
    public String getSourceBookId(String originId) {
        return originId != null ? originId.replace(this.sourceType + "__", "") : "";
    }

    /**
     * Null or empty input yields a fixed default phrase; otherwise each listed substring is
     * deleted everywhere via replaceAll, which treats them as regexes, though none contains
     * metacharacters.
     */
    public static String formatBrief(@Nullable String oralBrief) {
        if (TextUtils.isEmpty(oralBrief))
            return "大神之作、精彩内容";
        return oralBrief
                .replaceAll("潇湘","")
                .replaceAll("晋江","")
                .replaceAll("连城","")
                .replaceAll("VIP","")
                .replaceAll("起点","")
                .replaceAll("阅文","")
                .replaceAll("17k","")
                .replaceAll("悠空网","")
                .replaceAll("女生网","");
    }

    /**
     * Fetches at most one more directory page, then caches the whole directory whether or not that
     * page arrived; a null dirInfo starts a new directory at the parser's default path.
     */
    public ReadDirInfo loadMore(BookData book,
                                ReadDirInfo dirInfo) throws NetErrorTimeoutException,
                                                            DirectoryNotFoundException,
                                                            BookOffLineException,
                                                            BookParamErrorException,
                                                            FormatUnsupportedException {
        if(dirInfo == null)//从零启动
            dirInfo = ReadDirInfo.create(book, this.parser.getDefaultDirPath());
        if (!dirInfo.isHasLoaded()) {
            ReadDirInfo splitDirInfo = getSplitDirectoryFromNetSync(book, dirInfo.getNextSplitDir());
            if (splitDirInfo!= null) {
                dirInfo.addSplitDir(splitDirInfo);
            } else {
                dirInfo.setNextSplitDir(null);//从网站获取出错 标记此目录读取完毕
            }
        }
        this.cacheDir(book.getDbIdSafty(), dirInfo);
        return dirInfo;
    }

    /**
     * Keeps requesting pages until the target chapter is present, the directory is complete, or a
     * page fails; it does not write the cache, which is left to the caller.
     */
    private ReadDirInfo getDirectoryFromNetAndSaveSync(@NonNull BookData book,
                                                       @NonNull ReadDirInfo dirInfo,
                                                       @Nullable Chapter target) throws NetErrorTimeoutException,
                                                                                        DirectoryNotFoundException,
                                                                                        BookOffLineException,
                                                                                        BookParamErrorException,
                                                                                        FormatUnsupportedException {
            if (dirInfo == null)//从零启动
                dirInfo = ReadDirInfo.create(book, this.parser.getDefaultDirPath());
            while (!dirInfo.checkHasChapter(target) && !dirInfo.isHasLoaded()) {
                ReadDirInfo splitDirInfo = getSplitDirectoryFromNetSync(book, dirInfo.getNextSplitDir());
                if (splitDirInfo!= null) {
                    dirInfo.addSplitDir(splitDirInfo);
                } else {
                    dirInfo.setNextSplitDir(null);//从网站获取出错 标记此目录读取完毕
                    break;
                }
            }
        return dirInfo;
    }

    /**
     * Returns the cached directory if it is complete, current per checkDir, or already holds the
     * chapter. Any error while loading, including a missing file, is only printed and falls
     * through to the network, which extends the partly cached directory instead of rebuilding it.
     */
    public final @NonNull ReadDirInfo getDirectoryFromPrimaryCacheSync(BookData book,
                                                                       Chapter chapter) throws DirectoryNotFoundException,
                                                                                               BookOffLineException,
                                                                                               NetErrorTimeoutException,
                                                                                               BookParamErrorException,
                                                                                               FormatUnsupportedException {
        ReadDirInfo dirInfo = null;
        try {
            dirInfo = this.loadDirFromLocalCache(book);
            if(dirInfo != null) {
                if (dirInfo.isHasLoaded() ||
                    this.checkDir(book, dirInfo))
                    return dirInfo;
                else
                if (dirInfo.checkHasChapter(chapter))
                    return dirInfo;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Still null when the cache file was missing, unreadable or for another source id.
        if(dirInfo == null)//从零启动
            dirInfo = ReadDirInfo.create(book, this.parser.getDefaultDirPath());

        dirInfo = this.getDirectoryFromNetAndSaveSync(book, dirInfo, chapter);

        // Cached only when complete or holding the chapter; the book's update time is stamped
        // first so checkDir accepts this copy next time.
        if (dirInfo.isHasLoaded() || dirInfo.checkHasChapter(chapter)) {
            dirInfo.setLastUpdateTime(book.getLastUpdateTime());
            this.cacheDir(book.getDbIdSafty(), dirInfo);
        }

        // The stored record is looked up by source id, its new-chapter count is cleared and its
        // sync time is set in seconds, even if the network step added nothing.
        BookData bookData = XWorksDBHelper.getInstance(XApp.getInstance()).getBookDataById(book.getSrcId());
        if (bookData != null) {
            bookData.setNewChapterCount(0);
            bookData.setLastSyncTime(System.currentTimeMillis() / 1000);
            XApp.getInstance().getDBHelper().createOrUpdateBookData(bookData);
        }

        return dirInfo;
    }

    /**
     * Ignores any cache and rebuilds the directory from the first page, stopping when complete or
     * at the first failed page. Whatever was gathered is cached without stamping the update time,
     * so checkDir alone may not accept it later.
     */
    public final @NonNull ReadDirInfo getFullDirectoryFromPrimaryCacheSync(BookData book) throws DirectoryNotFoundException,
                                                                                               BookOffLineException,
                                                                                               NetErrorTimeoutException,
                                                                                               BookParamErrorException,
                                                                                               FormatUnsupportedException {
        ReadDirInfo dirInfo = ReadDirInfo.create(book, this.parser.getDefaultDirPath());
        while (!dirInfo.isHasLoaded()) {
            ReadDirInfo splitDirInfo = getSplitDirectoryFromNetSync(book, dirInfo.getNextSplitDir());
            if (splitDirInfo!= null) {
                dirInfo.addSplitDir(splitDirInfo);
            } else {
                dirInfo.setNextSplitDir(null);//从网站获取出错 标记此目录读取完毕
                break;
            }
        }

        this.cacheDir(book.getDbIdSafty(), dirInfo);
        return dirInfo;
    }

    private void initBasePath() {
        // Creates this source's folder, CACHE_PATH/__<type>/.
        FileHelper.creatDirs(PathUtil.CACHE_PATH + "/__" + this.sourceType + "/");
    }

    /**
     * Must be called before the other methods, since it sets the parser they read.
     */
    public void init(@NonNull DataParserDoc parser) {
        this.parser = parser;
        this.initBasePath();
    }

    /**
     * Reads only the header on the first line and returns it with an empty chapter list; null when
     * the file is missing, the first line is empty, or parsing fails.
     */
    public ReadDirInfo readDirMetaData(@NonNull BookData book) {
        // CACHE_PATH/book_id/dir.info (json)
        String dirFile = this.getCacheDirPath(book.getDbIdSafty());
        File cacheFile = new File(dirFile);
        if (!cacheFile.exists())
            return null;
        FileInputStream fis= null;
        BufferedReader br = null;
        ReadDirInfo dirInfo = null;
        try {
            fis= new FileInputStream(cacheFile);
            br = new BufferedReader(new InputStreamReader(fis, "utf-8"));

            String jsonStr;
            Gson gson = new Gson();
            // The loop body runs at most once because of the break, so it works as an if on the
            // first line.
            for(jsonStr = br.readLine();
                !TextUtils.isEmpty(jsonStr);) {
                dirInfo = gson.fromJson(jsonStr, ReadDirInfo.class);
                dirInfo.setChapterList(new ArrayList<>());
                break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (fis!= null)
                try{ fis.close(); } catch(Exception e){ e.printStackTrace(); }
            if (br!= null)
                try{ br.close(); } catch(Exception e){ e.printStackTrace(); }
        }
        return dirInfo;
    }

    /**
     * File format: line one is the ReadDirInfo header, each later line one Chapter, and reading
     * stops at the first empty line or end of file. A missing file throws FileNotFoundException;
     * an unreadable header or one for another source id deletes the file and returns null.
     */
    private ReadDirInfo loadDirFromLocalCache(BookData book) throws FileNotFoundException {
        // CACHE_PATH/book_id/dir.info (json)
        String dirFile = this.getCacheDirPath(book.getDbIdSafty());
        File cacheFile = new File(dirFile);
        if (!cacheFile.exists())
            throw new FileNotFoundException();
        FileHelper.creatDirs(cacheFile.getParent());
        FileInputStream fis= null;
        BufferedReader br = null;
        ReadDirInfo dirInfo = null;
        try {
            fis= new FileInputStream(cacheFile);
            br = new BufferedReader(new InputStreamReader(fis, "utf-8"));

            String jsonStr;
            Gson gson = new Gson();
            for(jsonStr = br.readLine();
                !TextUtils.isEmpty(jsonStr);) {
               if (dirInfo == null) {
                   dirInfo = gson.fromJson(jsonStr, ReadDirInfo.class);
                   dirInfo.setChapterList(new ArrayList<>());
                   // A header for a different source id is rejected, so another source's directory
                   // is never reused.
                   if(!dirInfo.getSrcId().equals(book.getSrcId()))
                       dirInfo = null;
                   // the first line holds the directory header; without it the chapters are not read
                   if (dirInfo == null)
                       break;
               } else {
                   Chapter chapter = null;
                   try {
                       // A malformed chapter line is skipped on its own without dropping the rest
                       // of the directory.
                       chapter = gson.fromJson(jsonStr, Chapter.class);
                   }catch(Exception e) {
                       e.printStackTrace();
                   }

                   if(chapter != null)
                       dirInfo.addChapter(chapter);
               }
               // At end of file readLine returns null, which TextUtils.isEmpty treats as empty,
               // ending the loop.
               jsonStr = br.readLine();
            }
        }catch(FileNotFoundException fie) {
            fie.printStackTrace();
            throw fie;
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (fis!= null)
                try{ fis.close(); } catch(Exception e){ e.printStackTrace(); }
            if (br!= null)
                try{ br.close(); } catch(Exception e){ e.printStackTrace(); }
        }

        // Deleting the bad file makes the next load go straight to the network instead of failing
        // again.
        if (dirInfo == null)
            FileHelper.deleteFile(dirFile);
        return dirInfo;
    }

    /**
     * For book id "42" this gives CACHE_PATH/42/dir.info; the path does not include the source
     * type.
     */
    public String getCacheDirPath(@NonNull String bookId) {
        return PathUtil.CACHE_PATH + "/" + bookId + "/dir.info";
    }

    /**
     * Throws ChapterContentErrorException for empty HTML, a rejected page or empty extracted text;
     * BookOffLineException from preParseChapterContent propagates because that call is outside the
     * try.
     */
    protected String parseChapterContent(@NonNull String baseUrl,
                                         @NonNull Chapter chapter,
                                         @NonNull String chapterHtmlStr,
                                         @NonNull String bookName) throws ChapterContentErrorException,
            BookOffLineException {
        String chapterTxtStr = "";
        if (TextUtils.isEmpty(chapterHtmlStr))
            throw new ChapterContentErrorException(chapter);
        Document doc = Jsoup.parse(chapterHtmlStr);
        if(doc == null)
            throw new ChapterContentErrorException(chapter);
        if(!this.preParseChapterContent(baseUrl, doc))
            throw new ChapterContentErrorException(chapter);
        try {
            // The rule's $chapterId$ and $bookId$ placeholders are filled with the chapter id and
            // baseUrl, then used as a Jsoup CSS selector.
            Elements eles = doc.select(this.parser.getContentRegRule().replace("$chapterId$", chapter.getId())
                                                                      .replace("$bookId$", baseUrl));
            String eleTxtStr = eles.html();
            // Replacement keys can also hold $chapterName$ and $bookName$; each replacement is a
            // plain substring swap, not a regex.
            for(StringKVDoc replacement : this.parser.getContentReplacements()) {
                eleTxtStr = eleTxtStr.replace(replacement.getStrKK().replace("$chapterId$", chapter.getId()).replace("$bookId$", baseUrl)
                                                          .replace("$chapterName$", chapter.getName())
                                                          .replace("$bookName$", bookName), replacement.getStrVal());
            }
            // Order matters: script and style blocks go before the generic tag strip, <p> becomes
            // "\n\r" and <br> "\n", and newline runs collapse last so tab-made newlines merge too;
            // for example "a<br><br>b" becomes "a\n\nb" and then "a\nb".
            eleTxtStr = eleTxtStr.replaceAll("<script[^>]*?>[\\s\\S]*?<[\\s\\S]*?/script>","")
                    .replaceAll("<p[^>]*?>","\n\r")
                    .replaceAll("<br[^>]*?>","\n")
                    .replaceAll("<style[^>]*?>[\\s\\S]*?</style>","")
                    .replaceAll("<[^>]+>","")
                    .replaceAll("\r+","\r")
                    .replaceAll("\t+","\n")
                    .replace("&nbsp;", " ")
                    .replaceAll("\n+","\n");

            chapterTxtStr = eleTxtStr;
            if (TextUtils.isEmpty(chapterTxtStr))
                throw new ChapterContentErrorException(chapter);
            chapterTxtStr = ContentUtils.formatParagraph(chapterTxtStr);
        } catch(Exception e) {
            e.printStackTrace();
            throw new ChapterContentErrorException(chapter);
        }
        return chapterTxtStr;
    }

    /**
     * Deletes only the directory file, not cached chapter text.
     */
    public void clearCacheDir(@NonNull String bookId) {
        FileHelper.deleteFileSafely(new File(this.getCacheDirPath(bookId)));
    }

    /**
     * Writes the header and then one JSON line per chapter to dir.info plus "t", the same format
     * loadDirFromLocalCache reads, and swaps it in only after a full write.
     */
    public void cacheDir(String bookId, ReadDirInfo dirInfo) {
        // written to a temporary file first, then renamed to CACHE_PATH/book_id/dir.info
        String dirPath = this.getCacheDirPath(bookId);
        String dirFile = dirPath + "t";
        File cacheFile = new File(dirFile);
        FileHelper.creatDirs(cacheFile.getParent());
        BufferedWriter bw = null;
        boolean written = false;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), "utf-8"));
            Gson gson = new Gson();
            bw.write(dirInfo.toJson());
            bw.newLine();
            for(Chapter chapter:dirInfo.getChapterList()) {
                bw.write(gson.toJson(chapter));
                bw.newLine();
            }
            bw.flush();
            written = true;
        }catch(FileNotFoundException fie) {
            fie.printStackTrace();
        }catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (bw!= null)
                try{ bw.close(); } catch(IOException e){ e.printStackTrace(); }
        }
        // On a failed write the old dir.info is left untouched.
        if (written && cacheFile.exists()) {
            FileHelper.deleteFileSafely(new File(dirPath));
            FileHelper.renameFile(cacheFile.getPath(), dirPath);
        }
    }

    public boolean searchEnabled() {
        // False before init or when the source's parser disables search.
        return this.parser != null && this.parser.searchEnabled;
    }

    /**
     * Paragraphs are formatted before BookContentFetcherCollection writes them to the chapter's
     * local cache path.
     */
    public void saveCache(BookData book, Chapter chapter, String content) {
        String chapterTxtStr = ContentUtils.formatParagraph(content);
        String filePath = BookContentFetcherCollection.getChapterLocalCachePath(book, chapter);
        BookContentFetcherCollection.convertCacheFileFormat(chapterTxtStr, filePath);
    }
}
