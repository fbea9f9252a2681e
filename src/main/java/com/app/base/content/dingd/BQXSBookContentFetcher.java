/*
 * Scrapes one web book source with Jsoup to produce book records, chapter directories, search
 * results and chapter text. Book and directory loading share a single private routine that fetches
 * a book's index page, reads its metadata tags, builds the chapter list, caches the directory and
 * stores linked books as recommendations before saving the book. Search and chapter download build
 * URLs from the first configured base URL and strip any configured base URL from scraped links, so
 * stored chapter and book paths stay relative. Network 404s are mapped to the source-specific
 * exceptions each caller declares.
 */
package com.app.base.content.dingd;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookSource;
import com.app.base.content.Chapter;
import com.app.base.content.ReadDirInfo;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.net.NetWorkUtil;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.ui.XApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BQXSBookContentFetcher extends BaseBookContentFetcher
{
	/**
	 * Static and shared across instances; SimpleDateFormat is not thread-safe, which is why
	 * parsing with updateDateFormat is done inside a lock on it.
	 */
	private static final SimpleDateFormat webDateFormat      = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat updateDateFormat   = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Finds a run of digits between two slashes, such as "/123/"; links that match are treated as
	 * book pages whose id is the path with the slashes removed.
	 */
	Pattern                               digitPathPattern = Pattern.compile("/\\d+/");

	public BQXSBookContentFetcher()
	{
		super(BookSource.BOOK_SRC_bqxs);
	}

	/**
	 * Loads a book's index page, fills a BookData and writes both the book and its chapter
	 * directory to local storage. When nextInfo is null a fresh ReadDirInfo is created; otherwise
	 * the caller's object receives the chapters, so the caller can read them back afterwards.
	 * Metadata fields each sit in their own try block, so a missing tag leaves only that field at
	 * its default.
	 */
	private BookData doWorkInfo(String bookSrcId, @Nullable ReadDirInfo nextInfo) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException
	{

		// One leading and one trailing slash are removed so the URL gets exactly one slash on each
		// side; "/123/" becomes "123" and the URL ends in "/123/".
		String sourceBookId = getSourceBookId(bookSrcId);
		if (sourceBookId.startsWith("/")) sourceBookId = sourceBookId.replaceFirst("/", "");
		if (sourceBookId.endsWith("/")) sourceBookId =
				sourceBookId.substring(0, sourceBookId.length() - 1);
		String bookUrl = getFirstBaseUrl() + "/" + sourceBookId + "/";

		String response;
		try
		{
			response = NetWorkUtil.getNetString(bookUrl);
		} catch (NetErrorResourceNotFoundException e)
		{
			// A 404 on the index page means the book's directory is gone; other network failures
			// pass through as timeout exceptions.
			throw new DirectoryNotFoundException(bookSrcId);
		}

		Element body = null;
		try
		{
			body = Jsoup.parse(response);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (body == null) throw new DirectoryNotFoundException(bookSrcId);
		String bookCover = "";
		try
		{
			bookCover = body
					.select("div[class=cover]")
					.select("img").attr("src");
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// A relative cover is joined to the first base URL; an empty cover stays empty.
		if (!TextUtils.isEmpty(bookCover) && !bookCover.toLowerCase().startsWith("http"))
		{
			bookCover = getFirstBaseUrl() + (bookCover.startsWith("/") ? (bookCover) : ("/" + bookCover));
		}
		String authorName = null;
		String categoriName = "";
		boolean isFinished = false;
		long lastupdatetime = -1;
		// Default brief, kept only when the intro lookup throws; an intro that is merely absent
		// yields empty text instead.
		String bookBrief = "作者太懒了，连简介都懒得写咯!";
		String bookName = null;
		try
		{
			bookName = body.select("meta[property=og:title]").attr("content");
			authorName = body.select("meta[property=og:novel:author]").attr("content");
		} catch (Exception e)
		{
		}
		try
		{
			categoriName = body.select("meta[property=og:novel:category]").attr("content");
		} catch (Exception e)
		{
		}
		try
		{
			String status = body.select("meta[property=og:novel:status]").attr("content");
			// A status that lacks the serial marker counts as finished, so an empty status also
			// marks the book finished.
			isFinished = !status.contains("连载");
		} catch (Exception e)
		{
		}
		try
		{
			Date date = new Date();
			String updateDate = body.select("meta[property=og:novel:update_time]").attr("content");
			synchronized (updateDateFormat) { date = updateDateFormat.parse(updateDate); }
			// Stored in seconds; if the tag is missing or unparsable the exception leaves the
			// value at -1.
			lastupdatetime = date.getTime() / 1000;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			bookBrief = body.select("div[class=intro]").text().trim();
			bookBrief = bookBrief.replace("简介：", "");
		} catch (Exception e)
		{
		}
		BookData bookData = new BookData();
		bookData.setSrc_type(getType());
		bookData.setSrcId(bookSrcId);
		bookData.setAuthor(authorName);
		bookData.setBrief(formatBrief(bookBrief));
		bookData.setCateName(categoriName);
		bookData.setCover(bookCover);
		bookData.setTitle(bookName);
		bookData.setWords(0);
		bookData.setDirId(null);
		bookData.setLastUpdateTime(lastupdatetime);
		// Sync time is stored in seconds, like the update time.
		bookData.setLastSyncTime(System.currentTimeMillis() / 1000);
		bookData.setFinished(isFinished);
		System.gc();

		List<Chapter> chapters = new ArrayList<>();
		List<Chapter> list = new ArrayList<>();

		try
		{
			Elements listmain = body.select("div[class=listmain]");
			Elements dds = listmain.select("dd");
			for (Element dd : dds)
			{
				try
				{
					Elements chapterUrlEs = dd.select("a");
					String chapterHref = chapterUrlEs.attr("href");
					String chapterTitle = chapterUrlEs.text().trim();
					if (!TextUtils.isEmpty(chapterHref) && !TextUtils.isEmpty(chapterTitle))
					{
						Chapter chapter = new Chapter();
						chapter.name = chapterTitle;
						// Every configured base URL is stripped, so absolute and relative hrefs
						// both end up relative.
						for (String baseUrl : parser.getBaseUrl())
						{
							chapterHref = chapterHref.replace(baseUrl, "");
						}
						chapter.setUrl(chapterHref);
						// The id is the text between the last "/" and the last ".", so
						// "/123/4567.html" gives "4567". An href with no "." makes substring
						// throw, and the catch below just skips that entry.
						chapter.id = chapterHref.substring(chapterHref.lastIndexOf("/") + 1, chapterHref.lastIndexOf("."));
						chapters.add(chapter);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			int sameTimes = 0;

			// Counts the leading entries that equal their mirror entry from the end, then drops
			// that many from the front. With 6 entries where 0 equals 5 and 1 equals 4 but 2
			// differs from 3, the first two are removed. If every pair matches, the front half is
			// removed and a middle entry is never compared with itself.
			while (sameTimes < chapters.size() - 1 - sameTimes && chapters.get(sameTimes).equals(chapters.get(chapters.size() - 1 - sameTimes)))
				sameTimes++;
			for (int i = 0; i < sameTimes; i++)
			{
				chapters.remove(0);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		ReadDirInfo readDirInfo = nextInfo;
		if (nextInfo == null)
			readDirInfo = ReadDirInfo.create(bookData, parser.getDefaultDirPath());
		//缓存目录
		readDirInfo.addData(chapters);
		// The whole chapter list comes from one page, so no further directory part is linked.
		readDirInfo.setNextSplitDir(null);
		// The directory is cached under the book's database id before the book row itself is
		// written at the end.
		cacheDir(bookData.getDbIdSafty(), readDirInfo);

		Elements bookAs = body.select("div[class=link]").select("a");
		for (Element bookA : bookAs)
		{
			String bookUrl2 = bookA.attr("href");
			for (String baseUrl : parser.getBaseUrl())
				bookUrl2 = bookUrl2.replace(baseUrl, "");
			// Links without a digit path segment, such as category or site links, are skipped.
			if (digitPathPattern.matcher(bookUrl2).find())
			{
				String bookId = bookUrl2.replace("/", "");
				if (!TextUtils.isEmpty(bookId))
				{
					RecommendBook recommendData = new RecommendBook();
					// Recommendation ids use the same "type__id" form as search results, so they
					// can be opened as books of this source.
					String bookIdString = getType() + "__" + bookId; //最前面是来源
					recommendData.setAuthor("");
					recommendData.setBrief("");
					recommendData.setCateName("");
					recommendData.setCover("");
					recommendData.setSrcId(bookIdString);
					// Links the recommendation to the book whose page it was found on.
					recommendData.setrId(bookData.getDbIdSafty());
					recommendData.setName(bookA.text());
					recommendData.setStyle(1);
					XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(recommendData);
				}
			}
		}

		// The book row is written last, after the directory cache and the recommendations.
		XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bookData);
		return bookData;
	}

	/**
	 * Runs one search request and returns a single page of results; a base URL that cannot be
	 * resolved or a 404 gives an empty message rather than an exception.
	 */
	@Override
	public ListBookMsg doSearch(String search, String searchNext) throws NetErrorTimeoutException
	{
		String baseurl;
		try
		{
			baseurl = getFirstBaseUrl();
		} catch (FormatUnsupportedException e)
		{
			return new ListBookMsg();
		}
		// The parser's search URL is expected to already hold a query string, since the key is
		// appended with "&".
		String searchUrl = parser.getSearchUrl() + "&searchkey=" + Uri.encode(search);

		String search_url = baseurl + (searchUrl.startsWith("/") ? searchUrl : ("/" + searchUrl));
		String response;
		try
		{
			response = NetWorkUtil.getNetString(search_url);
		} catch (NetErrorResourceNotFoundException e)
		{
			return new ListBookMsg();
		}
		ListBookMsg msg = new ListBookMsg();
		try
		{
			Element body = Jsoup.parse(response);
			ArrayList<Element> bookelements = body.select("div[class=so_list bookcase]").select("div[class=bookbox]");
			List<ListBook> books = new ArrayList<>();
			SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
			for (Element bookelement : bookelements)
			{
				String imageurl = bookelement.select("div[class=bookimg]").select("img").attr("src");


				if (!TextUtils.isEmpty(imageurl) && (!imageurl.toLowerCase().startsWith("http")))
				{
					// A relative cover is joined to the base URL with exactly one slash between
					// them.
					imageurl = imageurl.startsWith("/") ? (baseurl + imageurl) : (baseurl + "/" + imageurl);
				}
				if (imageurl.contains("nocover.")) imageurl = "";
				String bookname = bookelement.select("h4[class=bookname]").text();
				String book_url = bookelement.select("h4[class=bookname]").select("a").attr("href");
				// Base URLs are stripped only from absolute links; a relative link is kept as it
				// is.
				if (book_url.startsWith("http"))
				{
					for (String baseUrl : parser.getBaseUrl())
					{
						book_url = book_url.replace(baseUrl, "");
					}
				}
				if (digitPathPattern.matcher(book_url).find())
				{
					// All slashes are removed, so "/123/" becomes the id "123".
					book_url = book_url.replace("/", "");
					String bookAuthor = bookelement.select("div[class=author]").text();

					String bookCateName = bookelement.select("div[class=cat]").text();
					// The field labels are removed so only the author and category values remain.
					bookAuthor = bookAuthor.replace("作者：", "");
					bookCateName = bookCateName.replace("分类：", "");
					ListBook book = new ListBook();
					String lastchapterurl = "";
					String lastchaptertitle = "";
					try
					{
						Elements divs2 = bookelement.select("div[class=update]");
						lastchaptertitle = divs2.select("a").text();
						lastchapterurl = divs2.select("a").attr("href");
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					if (lastchapterurl.startsWith("http"))
					{
						for (String baseUrl : parser.getBaseUrl())
						{
							lastchapterurl = lastchapterurl.replace(baseUrl, "");
						}
					}
					book.setAuthor(bookAuthor);
					book.setCover(imageurl);
					book.setBookid(getType() + "__" + book_url); //最前面是来源
					book.setTitle(bookname);
					book.setSrc_type(getType());
					book.setCateName(bookCateName);
					Chapter chapter = new Chapter();
					book.setLastestChapter(chapter);
					// The last chapter's href serves as both its id and its URL, since no separate
					// id is extracted here.
					chapter.setId(lastchapterurl);
					chapter.setUrl(lastchapterurl);
					chapter.setName(lastchaptertitle);
					book.setLastUpdateTime(0);
					book.setBrief(bookelement.select("p").text());
					books.add(book);
				}
			}

			// A null next marker tells callers there are no further result pages.
			msg.setNext(null);
			msg.setData(books);

		} catch (Exception e)
		{
			// A parse failure returns the message without its data list set.
			e.printStackTrace();
		}
		return msg;
	}

	@Override
	public BookData getBook(String bookSrcId) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException
	{
		try
		{
			// No directory is passed in, so doWorkInfo creates and caches its own.
			return doWorkInfo(bookSrcId, null);
		} catch (DirectoryNotFoundException e)
		{
			e.printStackTrace();
			// For a single book lookup, a missing index page is reported as the book being
			// offline.
			throw new BookOffLineException(bookSrcId);
		}
	}

	@Override
	public void getChapterContentFromNetAndSaveSync(BookData book, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException
	{
		String sourceBookId = getSourceBookId(book.getSrcId());
		if (sourceBookId.startsWith("/")) sourceBookId = sourceBookId.replaceFirst("/", "");
		if (sourceBookId.endsWith("/")) sourceBookId =
				sourceBookId.substring(0, sourceBookId.length() - 1);

		String baseurl = getFirstBaseUrl();
		String content_url = chapter.getUrl();

		// An empty chapter URL cannot be fetched, so it fails before any network call.
		if (content_url.isEmpty()) throw new ChapterContentErrorException(chapter);

		// A leading slash is dropped before joining so the URL has exactly one slash after the
		// base; "/123/45.html" becomes base + "/123/45.html".
		content_url = content_url.startsWith("/") ? content_url.substring(1) : content_url;
		content_url = baseurl + "/" + content_url;

		String response;
		try
		{
			response = NetWorkUtil.getNetString(content_url);
		} catch (NetErrorResourceNotFoundException e)
		{
			throw new ChapterContentErrorException(chapter);
		}

		// The base class turns the raw page into chapter text, which is then saved to the local
		// cache.
		String chapterContent = parseChapterContent(getSourceBookId(book.getSrcId()), chapter, response, book.getTitle());
		saveCache(book, chapter, chapterContent);
	}

	@Override
	public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookMsg, @NonNull String currentDirDbId) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException
	{
		// The same ReadDirInfo is handed to doWorkInfo, which fills it with the chapter list
		// before it is returned.
		ReadDirInfo ret = ReadDirInfo.create(bookMsg, parser.getDefaultDirPath());
		doWorkInfo(bookMsg.getSrcId(), ret);
		return ret;
	}

	@Override
	public boolean checkBookMetaDataValided(BookData data)
	{
		// Every stored book is accepted as valid without checking its fields.
		return true;
	}

	@Override
	protected boolean preParseChapterContent(String urlHeadless, Document body) throws BookOffLineException
	{
		// Every chapter page passes this pre-check, so parsing always continues.
		return true;
	}

	@Override
	public boolean isSupportExchangeSourceCache()
	{
		// Reports that chapter caches from this source may be shared when the book switches
		// source.
		return true;
	}
}
