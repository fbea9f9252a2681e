/*
 * Renders one cached chapter onto a SurfaceView page by page and turns touches, volume keys and
 * auto-read ticks into page flips. Each flip snapshots the visible page into one off-screen bitmap
 * and the target page into another. The FlipPage chosen in initSetting then animates between them,
 * while paint lays the background underneath. When no page exists in the requested direction,
 * control passes to the activity to load the previous or next chapter. That activity later calls
 * openBookWithContentCachedReady, which rebuilds the parser and body view on a background thread.
 * Bookmarks for the chapter are kept in a synchronized list and drawn as a ribbon on any page
 * whose offset range contains one.
 */
package lib.common.flyer.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.velsania.CacheHelper;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lib.common.bean.Chapter;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.flyer.reader.FlipPageCollection.AutoReadFlipPage;
import lib.common.flyer.reader.FlipPageCollection.CurlFlipPage;
import lib.common.flyer.reader.FlipPageCollection.FlipPage;
import lib.common.flyer.reader.FlipPageCollection.HorizontalFlipPage;
import lib.common.flyer.reader.FlipPageCollection.NoneFlipPage;
import lib.common.flyer.reader.FlipPageCollection.OverlapFlipPage;
import lib.common.flyer.reader.FlipPageCollection.VerticalFlipPage;
import com.milevia.reader.core.Tools;
import lib.common.flyer.reader.model.BookMarkInfo;
import lib.common.flyer.reader.model.ReadBookInfo;
import lib.common.flyer.reader.model.setting.FlipType;
import lib.common.flyer.reader.model.setting.SettingInfoV1;
import lib.common.flyer.reader.parser.BookParser;
import lib.common.flyer.reader.reader.FlipPageCollection.FlipPageCallBack;
import lib.common.utils.AppSettings;
import lib.common.utils.ContentUtils;
import lib.common.utils.FileHelper;
import lib.common.utils.LogUtil;
import lib.common.utils.ToastUtil;

import org.obdanor.tts.TTSContentNotReadyException;
import org.obdanor.tts.TTSPageReadToEndException;

/**
 * Surface callbacks only trigger repaint; all drawing goes through repaint, which locks the
 * surface canvas on whatever thread calls it, including the background threads used for chapter
 * loading and bookmark animation.
 */
public class BookView extends SurfaceView implements SurfaceHolder.Callback, Serializable {
    /**
     * Owned by this view: closed and replaced on every chapter open, and closed and nulled by
     * close().
     */
    private BookParser bookParser;
    /**
     * Replaced by the live application setting in getSettingInfo, so the default only matters
     * before init runs.
     */
    private SettingInfoV1 settingInfo = SettingInfoV1.getDefault();
    private SurfaceHolder surfaceHolder;
    /**
     * Only height is explicitly initialised, but width also starts at 0 as a field default; both
     * are set in init from the display size and later from onSizeChanged.
     */
    private int width, height = 0;
    public static GradientDrawable edgeLRShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x55000000, 0x00000000});
    protected static int FLIP_DISTANCE = 40;

    private String bookName;
    private String currentThemeName;
    public BookBodyView bookBodyView;
    /**
     * Background image decoded from the setting's picture path; null means drawBodyBackground
     * fills a solid colour instead.
     */
    private Bitmap bgTileBmp;
    /**
     * Subtracted from the display height in init; set to 25 * scale there when the status bar
     * setting is on.
     */
    private int titlebarHeight = 0;
    /*** 屏幕缩放比例 ****/
    private float scale = 1.0f;
    private String bottomContent = "";
    private String topContent = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Points at the most recently initialised instance and is cleared by close().
     */
    public static BookView bookView;
    public BookReadActivity bookActivity;
    /**
     * 当前阅读的页面的位置
     */
    private int currentPagePos = -1;
    /**
     * Created in initSetting to match the configured flip type; it receives both page bitmaps in
     * paint while isFlipPageAnimation is true.
     */
    private FlipPage flipPage = null;

    /**
     * 创建位图
     */
    private Bitmap currentBitmap, nextBitmap;
    /**
     * Set on BACK key down and checked on BACK key up, so only a complete press reaching this view
     * closes the reader.
     */
    private boolean isBack = false;
    /**
     * Set once createFlipPageBitmap has prepared both bitmaps for the current gesture, so later
     * scroll events skip re-rendering; onDown clears it.
     */
    private boolean isCreatBitmap = false;
    /**
     * Switches paint between drawing the static current page and letting flipPage compose the
     * animation frame.
     */
    public boolean isFlipPageAnimation = false;
    private Handler mMainHandler;
    /**
     * Marks a press that began in the central menu region; it becomes a menu toggle on release
     * unless the finger moves more than 30 px.
     */
    private boolean isTounchMenu = false;
    /**
     * Same as the menu flag, but for a press on the drawn bookmark ribbon, which turns into a
     * bookmark deletion on release.
     */
    private boolean isTouchBookMark = false;
    /**
     * Recomputed by every drawBookMark call, so it reflects whether the page last rendered showed
     * a ribbon; hit testing and hasBookmark depend on it.
     */
    private boolean isDrawBookMark = false;
    /**
     * True while a bookmark add or remove animation runs on a background thread; onTouchEvent
     * swallows all touches meanwhile.
     */
    private boolean isBookMarkAnimation = false;
    /**
     * True once the drag passed the 10 px threshold for the flip type; it decides whether release
     * uses the finger position or the original down point.
     */
    private boolean isScroll = false;


    private final int scrollMin = 10;// 最小滑动距离
    /**
     * 手指第一次按下时的X坐标
     */
    private float startX = 0;
    /**
     * 手指第一次按下时的Y坐标
     */
    private float startY = 0;

    /**
     * Set by flipPage whenever createFlipPageBitmap fails, and read by onUp to pick which adjacent
     * chapter to load.
     */
    private boolean isFlipNextChapter = false;//翻章时是否翻至下一章
    private boolean isOnDown = false;//手指是否按下
    /**
     * Once set during a gesture, onScroll ignores further moves and onUp goes straight to
     * flipChapter.
     */
    private boolean isChapterEnd = false;//判断是否翻至章节末了
    public static GradientDrawable leftEdgeLRShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x45000000, 0x00000000});
    /**
     * Empty strings rather than null, so drawChapterStartTip can take lengths before any chapter
     * has been opened.
     */
    private String bookId = "", chapterId = "", chapterName = "";

    /**
     * Vertical offset of the bookmark ribbon; 0 at rest and down to minus the drawable height
     * while sliding in or out.
     */
    private int bookMarkY = 0;
    /**
     * Filled from the database per chapter; readers copy it into an ArrayList before iterating, so
     * the lock is held only for the copy.
     */
    private final List<BookMarkInfo> bookmarkUiList = Collections.synchronizedList(new LinkedList<BookMarkInfo>());
    private Drawable mBookmarkDrawable;
    private Bitmap readBgRightShadowBg;
    /**
     * Width of the right shadow strip plus 3 px; it keeps the bookmark ribbon and the clipped
     * background left of that strip.
     */
    private int mRightShadowWidth = 0;

    /**
     * The context must be a BookReadActivity, since init receives it through a cast and a
     * different context fails there with a ClassCastException.
     */
    public BookView(Context context) {
        super(context);
        mBookmarkDrawable = new BitmapDrawable(XApp.getInstance()
                .getResources(), BitmapFactory.decodeResource(XApp
                .getInstance().getResources(),
                R.drawable.ft_read_top_add_bookmark));
        readBgRightShadowBg = BitmapFactory.decodeResource(XApp.getInstance().getResources(),
                R.drawable.ft_read_bg_right);
        mRightShadowWidth = readBgRightShadowBg.getWidth() + 3;
        // Drawing is disabled only until init runs, which re-enables it after registering the
        // surface callback.
        this.setWillNotDraw(true);
        this.init((BookReadActivity) context);
    }

    /**
     * Fixes the view size from the display, registers for surface callbacks and loads settings and
     * background; this must happen before any chapter is opened, because later steps use width,
     * height and settingInfo.
     */
    public void init(BookReadActivity bookActivity) {
        this.bookActivity = bookActivity;
        mMainHandler = new Handler(Looper.getMainLooper());
        this.scale = 1f;
        // With the status bar shown, its height is taken off the drawable height below, e.g. a
        // 1920 px display gives 1895 px with scale 1.
        if (XApp.getInstance().getAppSetting().isStatebar()) {
            this.titlebarHeight = (int) (25 * this.scale);
        }
        this.width = this.bookActivity.getWindowManager().getDefaultDisplay().getWidth();
        this.height = this.bookActivity.getWindowManager().getDefaultDisplay().getHeight() - this.titlebarHeight;
        BookView.bookView = this;

        // surfaceCreated and surfaceChanged both repaint, so content appears once the surface
        // becomes valid even if this first repaint finds none.
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        this.setWillNotDraw(false);
        this.getSettingInfo();
        this.setBgBitmap();
        // If the surface is not created yet, lockCanvas returns null and this call draws nothing.
        this.repaint();
    }

    /**
     * Must be called on the UI thread, but all parsing and layout run through runOnBackThread. The
     * outcome reaches the activity through posts to the main looper: doAfterOpenBookContentOk on
     * success, doAterOpenBookContentFailed on an empty file or exception.
     */
    @UiThread
    public void openBookWithContentCachedReady(final ReadBookInfo readBookInfo, final boolean toChapterEnd) throws ReadBookInfo.ReadDataNotReadyException {
        // A missing or finishing activity means nothing is opened and no loading indicator is
        // shown.
        if (!checkActivity()) {
            return;
        }
        if(bookActivity != null)
            bookActivity.showLoading();
        this.bookActivity.runOnBackThread(new Runnable() {
            @Override
            public void run() {
                boolean bResult = false;
                try {
                    // Cleared first so any repaint during loading does not show the previous
                    // chapter's title card.
                    bDrawChapterStartTip = false;
                    Chapter chapter = readBookInfo.getReadingChapter();
                    String chapterId = chapter.getC_id();

                    bookName = readBookInfo.getBookName();
                    bookId = readBookInfo.getBookId();
                    BookView.this.chapterName = chapter.getTitle();
                    BookView.this.chapterId = chapter.getC_id();
                    bottomContent = chapter.getTitle();
                    topContent = readBookInfo.getBookData().getBookName();

                    // The chapter is read from its local cache file; the method name requires that
                    // file to be downloaded before this is called.
                    String chapterPath = CacheHelper.chapterCachePath(readBookInfo.getBookId(),readBookInfo.getReadingChapter());
                    // The previous chapter's parser is closed before a new one is made, so only
                    // one parser file is open at a time.
                    if(bookParser != null) {
                        bookParser.close();
                    }
                    bookParser = null;

                    bookParser = new BookParser(chapterPath);
                    // A total size of 0 or 1 is treated as unusable: the parser is closed and the
                    // cached file deleted, and the result stays false, which ends in the failure
                    // callback.
                    if (bookParser.totalSize <= 1) {
                        bookParser.close();
                        FileHelper.deleteFileSafely(new File(chapterPath));
                        bResult = false;
                    } else {
                        try{Thread.sleep(10L);}catch (Exception e){e.printStackTrace();}

                        BookView.this.bookName = readBookInfo.getBookName();
                        BookView.this.bookId = readBookInfo.getBookId();
                        BookView.this.chapterId = chapterId;
                        BookView.this.chapterName = chapter.getTitle();
                        bottomContent = chapter.getTitle();
                        topContent = readBookInfo.getBookData().getBookName();
                        // The title card shows only when opening at the start, e.g. offset 0 with
                        // toChapterEnd false gives true, while flipping back into a chapter
                        // (toChapterEnd true) or resuming at offset 500 gives false.
                        BookView.this.bDrawChapterStartTip = !toChapterEnd && readBookInfo.getReadOffset() <= 0;
                        //创建BookBodyView绘制
                        if (bookBodyView != null) {
                            bookBodyView = null;
                            System.gc();
                        }
                        // topContent and bottomContent become the book name and chapter title
                        // shown in the page header and footer.
                        bookBodyView = new BookBodyView(bookParser, topContent, bottomContent);
                        // Must run before positioning: it applies font and margin settings, lays
                        // out pages with flushPage and creates the flip page, so setPosition and
                        // toChapterEnd act on the final layout.
                        initSetting(false);
                        // Used when paging backwards from the next chapter, so the reader lands on
                        // this chapter's last page instead of its first.
                        if (toChapterEnd) {
                            bookBodyView.toChapterEnd();
                        } else {
                            bookBodyView.setPosition(readBookInfo.getReadOffset());
                        }
                        isFlipPageAnimation = false;
                        isOnDown = false;
                        // Bookmarks are read from the database outside the lock, then swapped into
                        // the UI list in one locked step, so drawing never sees a half-filled
                        // list.
                        final List<BookMarkInfo> tempBookmarks = new ArrayList<BookMarkInfo>();
                        tempBookmarks.addAll(AppDBHelper.getHelper(XApp.getInstance()).loadAllBookMarks(BookView.this.bookId, BookView.this.chapterId));
                        synchronized (bookmarkUiList) {
                            try {
                                bookmarkUiList.clear();
                                bookmarkUiList.addAll(tempBookmarks);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Auto-read prepares the next page and starts the animation straight away;
                        // otherwise an active TTS session restarts on the new content, or the
                        // first page is painted.
                        if (isAutoReadMode()) {
                            //如果是自动模式
                            doInitAutoRead();
                        } else {
                            if(bookActivity.isTTSOpening())
                                bookActivity.doStartTTS();
                            else
                                repaint();
                        }
                        bResult = true;
                    }
                    final boolean finalBResult = bResult;
                    // Clears the chapter-flip flag that onTouchEvent checks, so touches are
                    // accepted again once the chapter is ready.
                    BookView.this.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(bookActivity != null && !bookActivity.isFinishing()) {
                                BookReadActivity.setIsFlipChapter(false);
                                bookActivity.dismissLoading();
                                if (finalBResult) {
                                    bookActivity.doAfterOpenBookContentOk();
                                } else {
                                    bookActivity.doAterOpenBookContentFailed();
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    // On an exception the parser is closed and released, and the failure callback
                    // is posted before the finally post runs.
                    try {
                        if (bookParser != null) {
                            bookParser.close();
                            bookParser = null;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                    BookView.this.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(bookActivity != null && !bookActivity.isFinishing()) {
                                bookActivity.doAterOpenBookContentFailed();
                            }
                        }
                    });
                } finally {
                    // Runs after the success or failure post, so the loading indicator is
                    // dismissed and the chapter-flip flag cleared even when an exception
                    // interrupted loading.
                    BookView.this.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(bookActivity != null && !bookActivity.isFinishing()) {
                                bookActivity.dismissLoading();
                            }
                            BookReadActivity.setIsFlipChapter(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sizes passed in are the new and old view sizes; the first layout (old sizes 0) only records
     * the size, because nothing has been drawn at the old size yet.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        try {
            // An active text selection is ended first, since its coordinates belong to the old
            // layout.
            if(bookBodyView != null && bookBodyView.isSelectText()){
                bookBodyView.menuSelectText();
            }
            if (w != width || h != height) {
                width = w;
                height = h;
                if (ow != 0 && oh != 0) {
                    // 自动模式必须关闭
                    if(isAutoReadMode())
                        stopAutoRead();
                    // Both page bitmaps were allocated at the old size; recycling and nulling them
                    // makes saveCurrentBitmap and createNextBitmap allocate new ones at width by
                    // height.
                    recycleBitmap();
                    // recycleBitmap also recycled the right shadow and background bitmaps, so they
                    // must be reloaded here before anything is drawn.
                    setBgBitmap();
                    // A font height of 0 means the body view has not laid out text yet, so there
                    // are no pages to re-flow.
                    if (bookBodyView != null && bookBodyView.fontHeight != 0) {
                        isFlipPageAnimation = false;
                        bookBodyView.flushPage(width, height);
                        if (flipPage != null) {
                            // The flip page works in the content width, i.e. the view width minus
                            // the body view's horizontal padding.
                            flipPage.setScreenSize(width - bookBodyView.horizontalPadding, height);
                        }
                        // stopAutoRead does not touch the pause flag, so isAutoReadMode is still
                        // true here and auto-read restarts with the re-flowed pages.
                        if(isAutoReadMode()) {
                            doInitAutoRead();
                        }
                    }else{
                        if(isAutoReadMode()) {
                            doInitAutoRead();
                        }else{
                            repaint();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重画
     */
    public void repaint() {
        // Draws synchronously on the calling thread; bookmark animations call it in a loop from a
        // background thread, and the canvas is posted only when the lock succeeded.
        Canvas c = null;
        try {
            c = this.surfaceHolder.lockCanvas();
            if (c != null) {
                this.paint(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                this.surfaceHolder.unlockCanvasAndPost(c);
        }
    }

    /**
     * In static mode the current page is re-rendered into currentBitmap on every repaint, so
     * currentBitmap always holds the page last shown.
     */
    private void paint(Canvas canvas) {
        try {
            if (isFlipPageAnimation) {
                // Both bitmaps may have been recycled by a size change or close during an
                // animation; the frame then falls back to a static page and the animation flag is
                // cleared.
                if (currentBitmap == null || currentBitmap.isRecycled()
                        || nextBitmap == null || nextBitmap.isRecycled()) {
                    isFlipPageAnimation = false;//如果没有bitmap，就立即终止动画
                    saveCurrentBitmap(true);
                    if (canvas != null && (currentBitmap != null && !currentBitmap.isRecycled())) {
                        canvas.drawBitmap(currentBitmap, 0, 0, null);
                    }
                } else {
                    // The background goes underneath first, because non-curl page bitmaps are
                    // rendered without one and would otherwise show through.
                    drawBodyBackground(canvas);
                    flipPage.onDraw(canvas, currentBitmap, nextBitmap);
                }
            } else {
                saveCurrentBitmap(true);
                if (canvas != null && (currentBitmap != null && !currentBitmap.isRecycled())) {
                    canvas.drawBitmap(currentBitmap, 0, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isFlipPageAnimation)
                isFlipPageAnimation = false;
        }
    }

    /**
     * Draws the page background by fill mode, then the left edge shadow and the right shadow
     * strip; the Matrix is rebuilt each call from the current width and height.
     */
    private void drawBodyBackground(Canvas canvas) {
        try {
            if (bgTileBmp != null && !bgTileBmp.isRecycled()) {
                int bgWidth = bgTileBmp.getWidth();//背景原始宽度
                int bgHeight = bgTileBmp.getHeight();//背景原始高度
                float startX = 0;//上下左右对齐的x坐标
                float startY = 0;//上下左右对齐的y坐标
                switch (settingInfo.getBgFillMode()) {
                    // Both axes scale independently, so the image is distorted to the view's
                    // aspect ratio, e.g. a 360x640 image in a 720x1920 view scales by 2 and 3.
                    case fullscreen: {
                        // 全屏拉伸,忽略原始比例
                        Matrix matrix = new Matrix();
                        float rateX = 1f * width / bgWidth;      //宽度缩放倍率
                        float rateY = 1f * height / bgHeight;    //高度缩放倍率
                        matrix.preScale(rateX, rateY);
                        matrix.postTranslate(startX, startY);
                        canvas.drawBitmap(bgTileBmp, matrix, paint);
                        break;
                    }
                    // Scales uniformly by the larger ratio and centres the overflow. Example:
                    // 540x540 image in 1080x1920 gives rateX 2 and rateY about 3.556; startX =
                    // (1920 - 1080) / 2 = 420, so the 1920 px wide image is shifted 420 px left.
                    case stretch: {
                        // 非全屏拉伸，按比例填满
                        Matrix matrix = new Matrix();
                        float rateX = 1f * width / bgWidth;           //宽度拉伸倍率，大于1为放大，小于一为缩小
                        float rateY = 1f * height / bgHeight;         //高度拉伸倍率，大于1为放大，小于一为缩小
                        if (rateX < rateY) {
                            //按高度拉伸的全屏放大背景X轴起始点
                            startX = (rateY * bgWidth - width) / 2 + startX;
                        } else {
                            //按宽度拉伸的全屏放大背景Y轴起始点
                            startY = (rateX * bgHeight - height) / 2 + startY;
                            // Width ratio wins here, so it is also used for the height to keep the
                            // aspect ratio.
                            rateY = rateX;
                        }
                        matrix.preScale(rateY, rateY);
                        matrix.postTranslate(-startX, -startY);
                        canvas.drawBitmap(bgTileBmp, matrix, paint);
                        break;
                    }
                    case tile:
                    // Both fill modes share this path and draw identical tiles; startX and startY
                    // are 0 here, so the offsets are 0 and tiling starts at the top-left corner.
                    case tileMirror: {
                        // 平铺
                        int startXMod = (int) startX % bgWidth;//startX相对背景左上角item的偏移值
                        int startYMod = (int) startY % bgHeight;//startY相对背景左上角item的偏移值

                        int endXMod = startXMod + width;//endX相对背景左上角item的偏移值
                        int endYMod = startYMod + height;//endY相对背景左上角item的偏移值

                        // Repeats until the view is covered, e.g. width 1080 with a 500 px tile
                        // draws columns at 0, 500 and 1000, the last one clipped by the canvas.
                        for (int x = 0; x < endXMod; x += bgWidth) {
                            // 平铺X轴开始
                            for (int y = 0; y < endYMod; y += bgHeight) {
                                // 平铺Y轴开始
                                canvas.drawBitmap(bgTileBmp, x - startXMod, y - startYMod, paint);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }else{
                // Without a background image, the whole view is filled with the configured
                // background colour.
                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setTextAlign(Paint.Align.LEFT);
                bgPaint.setColor(settingInfo.getBgColor());
                canvas.drawRect(0, 0, width, height, bgPaint);
            }
            // A 15 px gradient strip down the left edge, spanning the canvas height.
            leftEdgeLRShadowDrawable.setBounds(0, 0, 15, canvas.getHeight());
            leftEdgeLRShadowDrawable.draw(canvas);
            //绘制右侧阴影区域背景，保留阴影
            if (readBgRightShadowBg != null) {
                int rsHeight = readBgRightShadowBg.getHeight();
                // One extra tile makes sure the strip reaches the bottom, e.g. height 1920 with a
                // 500 px tile draws 4 tiles covering 2000 px.
                int rsCount = height / rsHeight + 1;
                for (int i = 0; i < rsCount; i++) {
                    canvas.drawBitmap(readBgRightShadowBg, width - readBgRightShadowBg.getWidth(), i * rsHeight, null);
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 绘制主体背景，不含右侧阴影区域
    private void drawBodyBackgroundWithoutRightShadow(Canvas canvas) {
        // Clips off the right strip of mRightShadowWidth pixels so the shadow area stays
        // transparent in the page bitmap; save and restore keep the clip from affecting later
        // drawing.
        canvas.save();
        Rect rect = new Rect();
        rect.set(0, 0, canvas.getWidth() - mRightShadowWidth, canvas.getHeight());
        canvas.clipRect(rect);
        drawBodyBackground(canvas);
        canvas.restore();
    }
    /**
     * Hit-tests the central menu region: the middle half of the screen width and the middle third
     * of its height. View-local touch coordinates are shifted by the difference between screen and
     * view size, e.g. screen 1080x1920 with a 1850 px tall view adds 70 to y, against the
     * rectangle x 270..810, y 640..1280.
     */
    private boolean isMenuArea(MotionEvent event){
        int screenWidth = XApp.getInstance().getScreenWidth();
        int screenHeight = XApp.getInstance().getScreenHeight();

        int bookWidth = getWidth();
        int bookHeight = getHeight();

        RectF rectF = new RectF(screenWidth/4, screenHeight/3.0f, screenWidth*3.0f/4.0f, screenHeight*2/3.0f);
        if(rectF.contains(event.getX() + (screenWidth-bookWidth), event.getY() + (screenHeight-bookHeight))) {
            return true;
        }
        return false;
    }
    /**
     * Only counts when a ribbon was drawn on the current page; the drawable's last bounds are
     * widened by 30 px on each side and 50 px downward to make it easier to hit.
     */
    private boolean isBookMarkArea(MotionEvent event){
        if(mBookmarkDrawable == null){
            mBookmarkDrawable = new BitmapDrawable(XApp.getInstance()
                    .getResources(), BitmapFactory.decodeResource(XApp
                    .getInstance().getResources(),
                    R.drawable.ft_read_top_add_bookmark));
        }

        if(isDrawBookMark){
            float x = event.getX();
            float y = event.getY();
            Rect rect = mBookmarkDrawable.copyBounds();
            // copyBounds returns a new Rect, so enlarging it does not change where the ribbon is
            // drawn.
            rect.set(rect.left-30, rect.top, rect.right + 30, rect.bottom+50);
            if(rect.contains((int)x, (int)y)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Gives priority to, in order: a chapter load or bookmark animation (touch swallowed),
     * auto-read or TTS (release toggles the menu), an open menu (release closes it), and text
     * selection (events forwarded). Only then come page gestures; true is always returned so the
     * whole gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        try {
            if(BookReadActivity.isIsFlipChapter())
                return true;
            if(isBookMarkAnimation)
                return true;
            if(isAutoReadMode() || isTTSPlayingState()){
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bookActivity.triggleMenu();
                }
                return true;
            }else if(bookActivity.isOpenMenu()){
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bookActivity.closePopDialog();
                }
                return true;
            }
            else if(bookBodyView != null && bookBodyView.isSelectText()){
                // While text is selected, the body view gets every event, so no page flip can
                // start.
                bookBodyView.onTouchEvent(event);
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Releases without a matching down handled here, e.g. after a gesture that
                    // began during loading, are ignored.
                    if (isOnDown) {
                        isOnDown = false;
                        if(isTounchMenu) {
                            isTounchMenu = false;
                            bookActivity.triggleMenu();
                        }else if(isTouchBookMark){
                            isTouchBookMark = false;
                            deleteBookMark();
                        }else if (isScroll) {
                            // A drag finishes at the release point, so the flip page decides from
                            // the final finger position whether the flip completes.
                            this.onUp(event.getX(), event.getY());
                        } else {
                            // A tap replays the down point, so the flip direction comes from where
                            // the finger landed, not from any small drift.
                            this.onUp(startX, startY);
                        }
                        isScroll = false;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    isOnDown = true;
                    // Every press goes through onDown, including menu and bookmark presses, so a
                    // press that turns into a drag can still flip the page.
                    if(isMenuArea(event)) {
                        isTounchMenu = true;
                        this.onDown(event.getX(), event.getY());
                    }
                    else if(isBookMarkArea(event)){
                        isTouchBookMark = true;
                        this.onDown(event.getX(), event.getY());
                    }else {
                        this.onDown(event.getX(), event.getY());
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Straight-line distance from the down point; over 30 px turns a menu or
                    // bookmark press into an ordinary gesture, and later moves then reach the
                    // scroll branch.
                    float distanceMove = (float) Math.hypot(event.getX() - startX, event.getY() - startY);
                    if(isTounchMenu) {
                        LogUtil.i("isTounchMenu。。"+(int) distanceMove);
                        if(distanceMove > 30){
                            isTounchMenu = false;
                        }
                    }
                    else if(isTouchBookMark){
                        if(distanceMove > 30){
                            isTouchBookMark = false;
                        }
                    }else{
                        if (isOnDown) {
                            if (!isScroll) {
                                // A drag starts once the finger moves more than 10 px along the
                                // flip axis: y for vertical, x otherwise. The none and auto_read
                                // types never start one, so their release is handled as a tap.
                                switch (this.settingInfo.getReadFlipType()) {
                                    case curl:
                                        if (Math.abs(event.getX() - startX) > 10) {
                                            isScroll = true;
                                            this.onScroll(event.getX(), event.getY());
                                        }
                                        break;
                                    case slide:
                                        if (Math.abs(event.getX() - startX) > 10) {
                                            isScroll = true;
                                            this.onScroll(event.getX(), event.getY());
                                        }
                                        break;
                                    case vertical:
                                        if (Math.abs(event.getY() - startY) > 10) {
                                            isScroll = true;
                                            this.onScroll(event.getX(), event.getY());
                                        }
                                        break;
                                    case overLap:
                                        if (Math.abs(event.getX() - startX) > 10) {
                                            isScroll = true;
                                            this.onScroll(event.getX(), event.getY());
                                        }
                                        break;
                                }
                            } else {
                                this.onScroll(event.getX(), event.getY());
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Resets the per-gesture state; a running animation stops being drawn and the bitmaps will be
     * prepared again for this gesture.
     */
    public boolean onDown(float x, float y) {
        isFlipPageAnimation = false;
        this.startX = x;// 重新设置能够绘制动画的起始坐标
        this.startY = y;// 重新设置能够绘制动画的起始坐标
        isCreatBitmap = false;
        isChapterEnd = false;
        if (flipPage != null)
            flipPage.onDown(x, y);
        return true;
    }

    public boolean onScroll(float x, float y) {
        /**** 阅读 ****/
        if (!isChapterEnd && this.flipPage(x, y)) {
            // The first successful call prepares the bitmaps through flipPage, and every later
            // move just feeds the animation.
            isFlipPageAnimation = true;
            this.flipPage.onScroll(x, y);
        }
        return true;
    }

    public boolean onUp(float x, float y) {
        // With no page in the chosen direction (or isChapterEnd already set), releasing loads the
        // adjacent chapter instead of animating.
        if (!isChapterEnd&&flipPage(x, y)) {
            isFlipPageAnimation = true;
            this.flipPage.onUp(x, y);
        } else {
            this.flipChapter(isFlipNextChapter);
        }
        return true;
    }
    // 模拟在左上角或右下角的一次点击
    private void autoFlip(boolean flipPage){
        // Simulates a tap 10 px from the bottom-right corner for the next page or the top-left
        // corner for the previous one, e.g. width 1080 gives x 1070, which falls in the right
        // half.
        try {
            float onDownX = flipPage ? this.width - 10 : 10;
            float onDownY = flipPage ? this.height - 10 : 10;
            this.onDown(onDownX, onDownY);
            this.onUp(onDownX, onDownY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 根据触摸位置准备翻页位图 */
    private boolean flipPage(float nextX, float nextY) {
        // Prepares both bitmaps once per gesture and returns whether a page exists in the chosen
        // direction. Every failure records the direction in isFlipNextChapter; an exception or an
        // unlisted flip type such as auto_read returns true without preparing anything.
        try {
            if(isCreatBitmap)
                return true;
            switch (this.settingInfo.getReadFlipType()) {
                case curl:
                    // (int)(2 * x) / width is 0 for the left half and 1 for the right, e.g. width
                    // 1080 and x 300 give 600 / 1080 = 0.
                    int isLeft = (int) (2 * nextX) / width; // 判断是否点击了左边
                    // On the left half, a drag over 10 px decides the direction, while a tap means
                    // previous; the right half always means next.
                    switch (isLeft) {
                        case 0:// 上一页
                            if(nextX - startX > 10){
                                if (!this.createFlipPageBitmap(false)) {
                                    isFlipNextChapter = false;
                                    return false;
                                }
                            }else if(nextX - startX < -10){
                                if (!this.createFlipPageBitmap(true)) {
                                    isFlipNextChapter = true;
                                    return false;
                                }
                            }else {
                                if (!this.createFlipPageBitmap(false)) {
                                    isFlipNextChapter = false;
                                    return false;
                                }
                            }
                            break;
                        case 1:// 下一页
                            if (!this.createFlipPageBitmap(true)) {
                                isFlipNextChapter = true;
                                return false;
                            }
                            break;
                    }
                    break;
                case slide:
                    // A horizontal drag over 10 px decides the direction, rightward for previous
                    // and leftward for next; smaller moves fall back to which half was touched.
                    if(nextX - startX > 10){
                        if (!this.createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    }else if(nextX - startX < -10){
                        if (!this.createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    }else {
                        switch ((int) (2 * nextX) / width) {
                            case 0:// 上一页
                                if (!this.createFlipPageBitmap(false)) {
                                    isFlipNextChapter = false;
                                    return false;
                                }
                                break;
                            case 1:// 下一页
                                if (!this.createFlipPageBitmap(true)) {
                                    isFlipNextChapter = true;
                                    return false;
                                }
                                break;
                        }
                    }
                    break;
                case vertical:
                    // Same rule on the vertical axis: downward drags go back, upward drags go
                    // forward, and taps use the top or bottom half.
                    if(nextY - startY > 10){
                        if (!this.createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    }else if(nextY - startY < -10){
                        if (!this.createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    }else {
                        switch ((int) (2 * nextY) / height) {
                            case 0:// 上一页
                                if (!this.createFlipPageBitmap(false)) {
                                    isFlipNextChapter = false;
                                    return false;
                                }
                                break;
                            case 1:// 下一页
                                if (!this.createFlipPageBitmap(true)) {
                                    isFlipNextChapter = true;
                                    return false;
                                }
                                break;
                        }
                    }
                    break;
                case overLap:
                    if(nextX - startX > 10){
                        if (!this.createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    }else if(nextX - startX < -10){
                        if (!this.createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    }else {
                        switch ((int) (2 * nextX) / width) {
                            case 0:// 上一页
                                if (!this.createFlipPageBitmap(false)) {
                                    isFlipNextChapter = false;
                                    return false;
                                }
                                break;
                            case 1:// 下一页
                                if (!this.createFlipPageBitmap(true)) {
                                    isFlipNextChapter = true;
                                    return false;
                                }
                                break;
                        }
                    }
                    break;
                // Without animation, only the touched half matters, so drags are treated like
                // taps.
                case none:
                    switch ((int) (2 * nextX) / width) {
                        case 0:// 上一页
                            if (!this.createFlipPageBitmap(false)) {
                                isFlipNextChapter = false;
                                return false;
                            }
                            break;
                        case 1:// 下一页
                            if (!this.createFlipPageBitmap(true)) {
                                isFlipNextChapter = true;
                                return false;
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /*** 自动翻章节 */
    private void flipChapter(boolean isFlipNextChapter) {
        // Next chapter opens at its start; previousChapter receives true, matching the
        // toChapterEnd path used to land on the last page.
        if (isFlipNextChapter) {
            this.bookActivity.nextChapter();
        } else {
            this.bookActivity.previousChapter(true);
        }
    }

    /**
     * When true, the visible page is the chapter title card drawn by drawChapterStartTip, treated
     * as a virtual page in front of the first text page.
     */
    private boolean bDrawChapterStartTip;
    /**
     * 创建翻页动画的位图
     */
    private boolean createFlipPageBitmap(boolean isNextPage) {
        try {
            // Saved so the flip page's backPage callback can restore the body view to this offset
            // when a flip is cancelled.
            this.currentPagePos = this.getOffset();
            // Curl snapshots include the background; the other types render the page transparent
            // because paint draws the background under the animation. Flip type none is not
            // listed, so currentBitmap keeps the page last painted.
            switch (this.settingInfo.getReadFlipType()) {
                case curl:
                    this.saveCurrentBitmap(true);
                    break;
                case slide:
                    this.saveCurrentBitmap(false);
                    break;
                case vertical:
                    this.saveCurrentBitmap(false);
                    break;
                case overLap:
                    this.saveCurrentBitmap(false);
                    break;
                case auto_read:
                    this.saveCurrentBitmap(false);
                    break;
            }
            if (isNextPage) {
                // Leaving the title card forward does not advance the body view, which still sits
                // on the first text page, so that page becomes the target.
                if(bDrawChapterStartTip) {
                    bDrawChapterStartTip = false;
                }else {
                    // A false result means the last page is already showing; the chapter end is
                    // flagged and onUp then loads the next chapter.
                    if (this.bookBodyView != null && !this.bookBodyView.nextPage()) {//==已经是最后一页
                        bDrawChapterStartTip = false;
                        isChapterEnd = true;
                        isFlipPageAnimation = false;
                        return false;
                    }
                }
            } else {
                // Going back from the title card leaves the chapter, so onUp loads the previous
                // one.
                if(bDrawChapterStartTip) {
                    bDrawChapterStartTip = false;
                    isChapterEnd = true;
                    isFlipPageAnimation = false;
                    return false;
                }else {
                    // Failing to go back from the first text page makes the title card the target
                    // page instead.
                    if (this.bookBodyView != null && !this.bookBodyView.backPage()) {
                        if(!bDrawChapterStartTip) {
                            bDrawChapterStartTip = true;
                        }
                    }
                }
            }
            // Renders the page the body view now points at, or the title card, into nextBitmap.
            switch (this.settingInfo.getReadFlipType()) {
                case curl:
                    this.createNextBitmap(true);
                    break;
                case slide:
                    this.createNextBitmap(false);
                    break;
                case vertical:
                    this.createNextBitmap(false);
                    break;
                case overLap:
                    this.createNextBitmap(false);
                    break;
                case none:
                    this.createNextBitmap(false);
                    break;
                case auto_read:
                    this.createNextBitmap(false);
                    break;
            }
            isCreatBitmap = true;
            // Tells the animation which way to move; its backPage callback can later undo the body
            // view move if the flip is cancelled.
            flipPage.setFlipNextPage(isNextPage);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 保存当前页的位图 */
    private synchronized void saveCurrentBitmap(boolean drawBackground) {
        // Synchronized because repaints come from both the UI thread and background threads, and
        // all of them render into the same currentBitmap.
        try {
            // Allocated lazily at the current width by height in ARGB_4444 and reused until
            // recycleBitmap nulls it.
            if (currentBitmap == null) {
                currentBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_4444);
            }
            Canvas canvas = new Canvas(currentBitmap);
            // Cleared to transparent first, since the bitmap is reused and a page drawn without
            // background would otherwise show the previous page underneath.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (bookBodyView != null) {
                // The title card always gets a background; without the full one the right shadow
                // strip is clipped out.
                if(bDrawChapterStartTip) {
                    if (drawBackground)
                        drawBodyBackground(canvas);
                    else
                        drawBodyBackgroundWithoutRightShadow(canvas);
                    drawChapterStartTip(canvas);
                }
                else {
                    // A text page drawn without background stays transparent behind the text,
                    // relying on paint to lay the background under the animation.
                    if (drawBackground)
                        drawBodyBackground(canvas);
                    bookBodyView.draw(canvas);
                    drawBookMark(canvas);
                }
            }else{
                drawBodyBackground(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 保存翻页后要显示的页面的位图 */
    private void createNextBitmap(boolean drawBackground) {
        // Mirrors saveCurrentBitmap for the target page, except nothing is drawn while there is no
        // body view.
        try {

            if (nextBitmap == null) {
                nextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            }
            if (bookBodyView != null) {
                Canvas canvas = new Canvas(nextBitmap);
                if(bDrawChapterStartTip) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (drawBackground)
                        drawBodyBackground(canvas);
                    else
                        drawBodyBackgroundWithoutRightShadow(canvas);
                    drawChapterStartTip(canvas);
                } else {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (drawBackground)
                        drawBodyBackground(canvas);
                    bookBodyView.draw(canvas);
                    drawBookMark(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按键事件的处理
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returns whether the key was consumed. Keys are ignored while a finger is down, so a
        // volume flip cannot interfere with a touch gesture.
        try {
            if (isOnDown)
                return true;

            // MENU or BACK cuts a running flip short and shows the static page before the key
            // itself is handled.
            if (flipPage != null && isFlipPageAnimation) {
                if(keyCode == android.view.KeyEvent.KEYCODE_MENU
                || keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    flipPage.stopAnimation();
                    isFlipPageAnimation = false;
                    this.repaint();
                }
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:// 音量增加键
                        // Consuming volume key-downs only when volume flipping is enabled keeps
                        // the keys from also changing the volume; otherwise they pass through.
                        return settingInfo.isFilp_volume();
                    case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减小键
                        return settingInfo.isFilp_volume();
                    case KeyEvent.KEYCODE_BACK:
                        isBack = true;
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if(bookBodyView != null && bookBodyView.isSelectText()){
                            bookBodyView.menuSelectText();
                        }
                        bookActivity.triggleMenu();
                        return false;
                    case KeyEvent.KEYCODE_BACK:
                        // The activity closes only after a BACK down reached this view; an open
                        // menu or text selection is dismissed first instead.
                        if (isBack) {
                            if(bookActivity.isOpenMenu()){
                                bookActivity.closePopDialog();
                                return true;
                            }
                            if(bookBodyView != null && bookBodyView.isSelectText()){
                                bookBodyView.menuSelectText();
                            }else {
                                bookActivity.doClose();
                                return false;
                            }
                        }
                        isBack = false;
                        break;
                    // Volume up goes to the previous page and volume down to the next, both
                    // through autoFlip, after closing any text selection or open menu.
                    case KeyEvent.KEYCODE_VOLUME_UP:// 音量增加键

                        if(bookBodyView != null && bookBodyView.isSelectText()){
                            bookBodyView.menuSelectText();
                        }
                        if (settingInfo.isFilp_volume()) {
                            if(bookActivity.isOpenMenu()){
                                bookActivity.closePopDialog();
                                return true;
                            }
                            this.autoFlip(false);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减小键

                        if(bookBodyView != null && bookBodyView.isSelectText()){
                            bookBodyView.menuSelectText();
                        }
                        if (settingInfo.isFilp_volume()) {
                            if(bookActivity.isOpenMenu()){
                                bookActivity.closePopDialog();
                                return true;
                            }
                            this.autoFlip(true);
                            return true;
                        }
                        return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取当前page的开始的索引
     */
    public int getOffset() {
        // -1 means no chapter is loaded; createFlipPageBitmap stores this value for restoring the
        // position.
        if (this.bookBodyView != null) {
            return this.bookBodyView.getStartPosition();
        }
        return -1;
    }

    /**
     * 当前界面第一行内容（用于书签描述）
     */
    public String getFirstLine() {
        if (this.bookBodyView != null) {
            return this.bookBodyView.getFirstLine();
        }
        return "";
    }

    /**
     * we should close the bookparse gracefullly
     */
    public void close() {
        // Each release step has its own try so a failure in one still lets the others run, and the
        // finally blocks null the fields so a repeated close does nothing.
        try {
            if (this.bookParser != null) {
                this.bookParser.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            this.bookParser = null;//防止重复回收
        }
        try {
            if (this.bookBodyView != null) {
                this.bookBodyView.releaseMemory();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            this.bookBodyView = null;//防止重复回收
        }
        this.recycleBitmap();

        // Clears the static instance reference that init set.
        bookView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass has detached the view.
        System.gc();
    }

    /**
     * recycle 回收bitmap 的内存
     */
    private void recycleBitmap() {
        // Recycles both page bitmaps, the right shadow and the background image, and nulls each so
        // later draws reload or reallocate them at the current size.
        try {
            if (this.currentBitmap != null && !this.currentBitmap.isRecycled()) {
                this.currentBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.currentBitmap = null;//防止重复回收
        }
        try {
            if (this.nextBitmap != null && !this.nextBitmap.isRecycled()) {
                this.nextBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.nextBitmap = null;
        }
        try {
            if (readBgRightShadowBg != null && !readBgRightShadowBg.isRecycled()) {
                readBgRightShadowBg.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            readBgRightShadowBg = null;//防止重复回收
        }
        try {
            if (this.bgTileBmp != null && !this.bgTileBmp.isRecycled()) {
                this.bgTileBmp.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.bgTileBmp = null;//防止重复回收
        }
        mBookmarkDrawable = null;
        System.gc();
        System.gc();
        // With the theme name cleared, the next setBgBitmap reloads the background image for the
        // current path.
        this.currentThemeName = null;
    }

    /** 获取设置的信息 */
    private void getSettingInfo() {
        // Re-reads the app-wide setting object, so later checks see changes made elsewhere.
        this.settingInfo = XApp.getInstance().getAppSetting();
    }

    /**
     * Requires a body view, because font setup and layout call it directly; without one the
     * exception is caught and no flip page is created. Settings are applied in a fixed order:
     * activity, background, fonts, page layout, then a flip page sized to the laid-out content
     * width.
     */
    public void initSetting(boolean viewRecreate) {
        try {
            this.getSettingInfo();
            this.bookActivity.initSetting(viewRecreate);
            if (this.settingInfo.isStatebar()) {
                this.titlebarHeight = XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_page_header_title_size)+20;
            }

            // Reloads the background in case its path changed in the settings.
            this.setBgBitmap();
            this.bookBodyView.setSetting(this.settingInfo.getMargin(), this.settingInfo.getLineSpace(), this.settingInfo.getFontSize(), this.settingInfo.getFontColor(), this.settingInfo.getSelectFontColor(),this.settingInfo.getSelectBgColor(),
                    this.settingInfo.isFontBold(), this.settingInfo.isFontUnderLine(), this.settingInfo.getFontStylePath());
            // Layout must follow setSetting so pages are split with the new font size, margins and
            // line spacing.
            this.bookBodyView.flushPage(width, height);
            switch (this.settingInfo.getReadFlipType()) {
                case curl:
                    this.flipPage = new CurlFlipPage(this.bookActivity, width - this.bookBodyView.horizontalPadding, height, this.settingInfo.getBgColor());
                    break;
                case slide:
                    this.flipPage = new HorizontalFlipPage(this.bookActivity, this.settingInfo.getBgColor(), this.settingInfo.getFontColor(), width - this.bookBodyView.horizontalPadding, height);
                    break;
                case vertical:
                    this.flipPage = new VerticalFlipPage(this.bookActivity, this.settingInfo.getBgColor(), this.settingInfo.getFontColor(), width - this.bookBodyView.horizontalPadding, height);
                    break;
                case overLap:
                    this.flipPage = new OverlapFlipPage(this.bookActivity, this.settingInfo.getBgColor(), this.settingInfo.getFontColor(), width - this.bookBodyView.horizontalPadding, height);
                    break;
                case none:
                    this.flipPage = new NoneFlipPage();
                    break;
                case auto_read:
                    this.flipPage = new AutoReadFlipPage(this.bookActivity, this.settingInfo.getBgColor(), this.settingInfo.getFontColor(), width - this.bookBodyView.horizontalPadding, height);
                    break;
            }
            // The auto-read page's finish callback calls doInitAutoRead, which prepares the next
            // page and starts again, so reading continues page after page and into the next
            // chapter.
            if (this.flipPage instanceof AutoReadFlipPage) {
                flipPage.setCallBack(new FlipPageCallBack() {

                    @Override
                    public void callBackRepaint() {
                        BookView.this.repaint();
                    }

                    @Override
                    public void finish() {
                        BookView.this.doInitAutoRead();
                    }

                    @Override
                    public void backPage() {
                    }
                });
                ((AutoReadFlipPage) flipPage).setHeaderFooterHeight(bookBodyView.getHeaderHeight(), bookBodyView.getFooterHeight());
            } else {
                this.flipPage.setCallBack(new FlipPageCallBack() {
                    // Called when a flip is abandoned: the body view goes back to the offset saved
                    // in createFlipPageBitmap.
                    @Override
                    public void backPage() {
                        if (BookView.this.bookBodyView!=null) {
                            BookView.this.bookBodyView.setPosition(BookView.this.currentPagePos);
                        }
                    }

                    @Override
                    public void callBackRepaint() {
                        BookView.this.repaint();
                    }

                    // When an animation completes, the static page is drawn again from the body
                    // view's new position.
                    @Override
                    public void finish() {
                        BookView.this.isFlipPageAnimation = false;
                        BookView.this.repaint();
                    }
                });
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set the background bitmap
     */
    private void setBgBitmap() {
        // The right shadow bitmap is reloaded here because recycleBitmap nulls it.
        try {
            if (readBgRightShadowBg == null) {
                readBgRightShadowBg = BitmapFactory.decodeResource(XApp.getInstance().getResources(),
                        R.drawable.ft_read_bg_right);
            }
            String currentPath = this.settingInfo.getBgPicPath();
            // The first test compares references, so the image is dropped whenever the path object
            // differs, even if the text is equal; only the same reference or both null keeps it.
            if (this.currentThemeName != currentPath
                    || this.currentThemeName != null && !this.currentThemeName.equals(currentPath)) {// 不一样或为空
                if (this.bgTileBmp != null && !this.bgTileBmp.isRecycled()) {
                    this.bgTileBmp.recycle();
                }
                this.bgTileBmp = null;
            }
            this.currentThemeName = currentPath;
            if (!TextUtils.isEmpty(currentThemeName)) {
                if(this.bgTileBmp == null){
                    if(currentPath.startsWith("assets://")){
                        this.bgTileBmp = Tools.createBitmapFormAssets(XApp.getInstance().getApplicationContext(), currentThemeName.replace("assets://", ""));
                    }else {
                        this.bgTileBmp = Tools.createBitmapFormSdcardOrData(XApp.getInstance().getApplicationContext(), this.currentThemeName);
                    }
                }
            }else {
                if (this.bgTileBmp != null && !this.bgTileBmp.isRecycled()) {
                    this.bgTileBmp.recycle();
                }
                this.bgTileBmp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BookMarkInfo newBookMarkInfo(ReadBookInfo readBookInfo) {
        // Returns null when no chapter is being read, and addBookMark then skips saving and
        // animating.
        if (readBookInfo == null || readBookInfo.getReadingChapter() == null) {
            return null;
        }
        Chapter chapter = readBookInfo.getReadingChapter();
        BookMarkInfo pageBookInfo = new BookMarkInfo();
        pageBookInfo.setBookId(readBookInfo.getBookId());
        pageBookInfo.setChapterId(chapter.getC_id());
        // The bookmark stores the start offset of the visible page, which drawBookMark later
        // matches against page ranges.
        pageBookInfo.setOffset(this.getOffset());//确认位移，准确
        pageBookInfo.setChapterName(chapter.getTitle());
        pageBookInfo.setFirstLine(this.getFirstLine());
        pageBookInfo.setBmTime(System.currentTimeMillis());
        return pageBookInfo;
    }

    /**
     * Runs on a background thread: slides the ribbon up out of view, then deletes from the
     * database and the UI list every bookmark whose offset lies on the current page.
     */
    Runnable deleteBookMarkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                BookView.this.isBookMarkAnimation = true;
                Scroller mScroller = new Scroller(BookView.this.bookActivity);
                if(mBookmarkDrawable == null) {
                    mBookmarkDrawable = new BitmapDrawable(XApp.getInstance()
                            .getResources(), BitmapFactory.decodeResource(XApp
                            .getInstance().getResources(),
                            R.drawable.ft_read_top_add_bookmark));
                }
                // Moves the ribbon from 0 to minus its intrinsic height over 1000 ms, repainting
                // about every 5 ms from this thread.
                mScroller.startScroll(0, 0, 0, -mBookmarkDrawable.getIntrinsicHeight(), 1000);
                mScroller.setFinalY(-mBookmarkDrawable.getIntrinsicHeight());
                while (!mScroller.isFinished()) {
                    mScroller.computeScrollOffset();
                    bookMarkY = mScroller.getCurrY();
                    repaint();
                    Thread.sleep(5L);
                }
                int mStartOffset = BookView.this.bookBodyView.getStartPosition();
                int mEndOffset = BookView.this.bookBodyView.getEndPosition();

                final List<BookMarkInfo> tempBookmarks = new ArrayList<BookMarkInfo>();
                tempBookmarks.addAll(bookmarkUiList);
                final List<BookMarkInfo> deleteBookMarks = new ArrayList<BookMarkInfo>();
                // The page range is half-open, e.g. page 1200..1850 removes bookmarks at 1200 and
                // 1500 but keeps one at 1850, which belongs to the next page.
                for (int i = 0; i < tempBookmarks.size(); i++) {
                    if ((tempBookmarks.get(i).getOffset() >= mStartOffset
                            && tempBookmarks.get(i).getOffset() < mEndOffset)) {
                        deleteBookMarks.add(tempBookmarks.get(i));
                    }
                }

                AppDBHelper.getHelper(XApp.getInstance()).deleteBookMarks(
                        deleteBookMarks);
                // removeAll compares against the same objects copied from this list, so exactly
                // the matched entries go.
                synchronized (bookmarkUiList) {
                    try {
                        bookmarkUiList.removeAll(deleteBookMarks);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ToastUtil.showToast("书签移除成功");
                // Resetting the offset puts the ribbon back at rest for the next bookmark drawn.
                bookMarkY = 0;
                isTouchBookMark = false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookView.this.isBookMarkAnimation = false;
            }
        }
    };
    /**
     * Saves a bookmark for the visible page and slides its ribbon down into view on a background
     * thread; nothing runs if the activity is gone.
     */
    public void addBookMark(final ReadBookInfo readBookInfo) {
        Runnable addBookMarkRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    BookView.this.isBookMarkAnimation = true;
                    BookMarkInfo bm = newBookMarkInfo(readBookInfo);
                    if (bm != null) {
                        AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateBookMark(bm);
                        // The synchronized list locks single adds itself, so no explicit block is
                        // needed here.
                        bookmarkUiList.add(bm);

                        ToastUtil.showToast("书签添加成功");
                        Scroller mScroller = new Scroller(BookView.this.bookActivity);
                        if(mBookmarkDrawable == null) {
                            mBookmarkDrawable = new BitmapDrawable(XApp.getInstance()
                                    .getResources(), BitmapFactory.decodeResource(XApp
                                    .getInstance().getResources(),
                                    R.drawable.ft_read_top_add_bookmark));
                        }
                        // startScroll with zero distance followed by setFinalY(0) makes the
                        // scroller run from minus the drawable height down to 0 over 1000 ms.
                        mScroller.startScroll(0, -mBookmarkDrawable.getIntrinsicHeight(), 0, 0, 1000);
                        mScroller.setFinalY(0);
                        while (!mScroller.isFinished()) {
                            mScroller.computeScrollOffset();
                            bookMarkY = mScroller.getCurrY();
                            repaint();
                            Thread.sleep(1L);
                        }
                        bookMarkY = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    BookView.this.isBookMarkAnimation = false;
                }
            }
        };
        if(checkActivity()) {
            bookActivity.runOnBackThread( addBookMarkRunnable);
        }
    }

    /**
     * Draws at most one ribbon per page, at the right edge left of the shadow strip, e.g. width
     * 1080, a 60 px drawable and a 23 px strip put it at x 997, at height bookMarkY.
     */
    private void drawBookMark(Canvas mCanvas) {
        if(mBookmarkDrawable == null){
            mBookmarkDrawable = new BitmapDrawable(XApp.getInstance()
                    .getResources(), BitmapFactory.decodeResource(XApp
                    .getInstance().getResources(),
                    R.drawable.ft_read_top_add_bookmark));
        }
        try {
            // Cleared before drawing so a page without bookmarks also resets hit testing and
            // hasBookmark.
            isDrawBookMark = false;
            final int mStartOffset = this.bookBodyView.getStartPosition();
            final int mEndOffset = this.bookBodyView.getEndPosition();

            final int bookMarkRight = width
                    - mBookmarkDrawable.getIntrinsicWidth()
                    - mRightShadowWidth;
            final List<BookMarkInfo> tempBookmarks = new ArrayList<BookMarkInfo>();
            tempBookmarks.addAll(bookmarkUiList);
            for (int i = 0; i < tempBookmarks.size(); i++) {
                if ((tempBookmarks.get(i).getOffset() >= mStartOffset
                        && tempBookmarks.get(i).getOffset() < mEndOffset)) {
                    // The bounds set here are the ones isBookMarkArea later copies for hit
                    // testing.
                    mBookmarkDrawable.setBounds(bookMarkRight, bookMarkY,
                            bookMarkRight
                                    + mBookmarkDrawable.getIntrinsicWidth(),
                            bookMarkY
                                    + mBookmarkDrawable.getIntrinsicHeight());
                    mBookmarkDrawable.draw(mCanvas);
                    isDrawBookMark = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The surface may have changed size, so the page is drawn again at once.
        this.repaint();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // First chance to draw: any repaint before this found no surface and drew nothing.
        this.repaint();
    }

    /**
     * Nothing to release, since every repaint locks and unlocks the canvas itself.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    /**
     * 获取阅读进度
     * @return 百分比
     */
    public Pair<Float, Float> getReadProgress(){
        // With no chapter loaded, a default pair of 0 and 1 is returned.
        if(bookBodyView == null)
            return new Pair<Float, Float>(0.0f, 1.0f);
        return bookBodyView.getReadProgress();
    }

    /**
     * 进入位置
     */
    public void gotoPosition(int pos){
        if(bookBodyView == null)
            return;
        // The title card is cleared so the target position shows as a text page even at offset 0.
        bDrawChapterStartTip = false;
        bookBodyView.setPosition(pos);
        this.repaint();
    }

    public void doChangeLanMode(){
        if(bookBodyView != null) {
            bookBodyView.doChangeLanMode();
        }
        // Only the book and chapter names kept here are converted; the body view converts its own
        // text in the call above.
        if(AppSettings.getInstance().isTransLanMode()){
            this.bookName = ContentUtils.s2t(bookName);
            chapterName = ContentUtils.s2t(chapterName);
        }else{
            this.bookName = ContentUtils.t2s(bookName);
            chapterName = ContentUtils.t2s(chapterName);
        }
    }
    /**
     * Reused across calls and fully reconfigured each time, since size, typeface and colour change
     * within one drawing.
     */
    private Paint startTipPaint = new Paint();
    /**
     * Draws the title card: chapter name wrapped from one third of the height, the book name below
     * it, and the app name with a rule above the footer. Wrapping counts characters as if each
     * were as wide as the font size.
     */
    public void drawChapterStartTip(Canvas canvas){
        if(bookBodyView == null)
            return;
        float mChapternameFontSize = XApp.getInstance().getAppSetting().getChapterTipChapternameFontSize();

        float mBookNameFontSize = XApp.getInstance().getAppSetting().getChapterTipBookNameFontSize();

        startTipPaint.setAntiAlias(true);
        startTipPaint.setDither(true);
        startTipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        startTipPaint.setTypeface(Typeface.DEFAULT_BOLD);
        startTipPaint.setTextAlign(Paint.Align.CENTER);
        startTipPaint.setTextSize(mChapternameFontSize);
        startTipPaint.setColor(settingInfo.getFontColor());

        int chapterNameStartY = height / 3;


        int lineHeight = (int) Math.ceil(mChapternameFontSize);
        // E.g. width 1080 and font size 60 fit (1080 - 50) / 60 = 17 characters per line, so a
        // 40-character title takes ceil(40 / 17) = 3 lines spaced 80 px apart.
        int maxColLineChapterNameWordCount = (width - 50) / lineHeight;
        int drawingCount = 0;
        int lineCount = (int) Math
                .ceil(chapterName.length() * 1.0f
                        / maxColLineChapterNameWordCount);

        for (int i = 0; i < lineCount; i++) {
            int startIndex = i * maxColLineChapterNameWordCount;
            int endIndex = startIndex + maxColLineChapterNameWordCount;
            if (endIndex > chapterName.length()) {
                endIndex = chapterName.length();
            }
            canvas.drawText(
                    chapterName.substring(startIndex, endIndex),
                    width / 2,
                    chapterNameStartY + drawingCount
                            * (lineHeight + 20), startTipPaint);

            drawingCount++;
        }
        // The book name starts 50 px below the chapter block, e.g. 640 + 3 * 60 + 3 * 20 + 50 =
        // 930 for a three-line title on a 1920 px view.
        chapterNameStartY = chapterNameStartY + lineHeight * drawingCount + drawingCount * 20 + 50;

        startTipPaint.setTextSize(mBookNameFontSize);
        startTipPaint.setColor(settingInfo.getFontColor());
        int lineHeightf = (int) Math.ceil(mBookNameFontSize);
        int maxLineBookNameWordCount = (width - 50) / lineHeightf;
        drawingCount = 0;
        int lineBookNameCount = (int) Math
                .ceil(bookName.length() * 1.0f
                        / maxLineBookNameWordCount);

        for (int i = 0; i < lineBookNameCount; i++) {
            int startIndex = i * maxLineBookNameWordCount;
            int endIndex = startIndex + maxLineBookNameWordCount;
            if (endIndex > bookName.length()) {
                endIndex = bookName.length();
            }

            canvas.drawText(
                    bookName.substring(startIndex, endIndex),
                    width / 2,
                    chapterNameStartY + drawingCount
                            * (lineHeightf + 20), startTipPaint);

            drawingCount++;
        }
        int footerFontSize = XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_page_index_page_footer_title_size);
        // The footer text sits 20 px plus its font size above the body view's footer; the divider
        // goes one line height and 20 px above that baseline.
        int y =  height - 20 - footerFontSize - bookBodyView.getFooterHeight();

        startTipPaint.setTextSize(footerFontSize);
        startTipPaint.setColor(settingInfo.getFontColor());
        startTipPaint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(
                "★★★"+this.getResources().getString(R.string.app_name)+"★★★",
                width / 2,
                y, startTipPaint);
        startTipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawLine(30, y-(footerFontSize + 20), width - 30, y-(footerFontSize + 20), startTipPaint);
    }
    /**
     * Lets the activity know the title card is showing rather than a text page.
     */
    public boolean isShowChapterStartTip(){
        return bDrawChapterStartTip;
    }

    /**
     * Has an effect only when the current flip page is the auto-read one.
     */
    public void setAutoReadSpeed(int speed){
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            ((AutoReadFlipPage) this.flipPage).setAutoReadSpeed(speed);
        }
    }
    public void resumeAutoReading() {
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            ((AutoReadFlipPage) this.flipPage).onResume();
            // The pause flag makes isAutoReadMode report false, so onTouchEvent stops routing
            // every tap to the menu while paused.
            isAutoReadPausing = false;
        }
    }

    public void pauseAutoReading() {
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            ((AutoReadFlipPage) this.flipPage).onPause();
            isAutoReadPausing = true;
        }
    }

    /**
     * Starts the next auto-read page: prepares bitmaps for the following page and starts the
     * animation, or at the chapter end stops the auto page and loads the next chapter.
     */
    public void doInitAutoRead() {
        AutoReadFlipPage autoReadPage = null;
        if(flipPage != null && flipPage instanceof AutoReadFlipPage)
            autoReadPage = (AutoReadFlipPage) flipPage;
        //如果是自动模式
        if (isAutoReadMode()) {
            if (!this.isChapterEnd && this.createFlipPageBitmap(true)) {
                this.isFlipPageAnimation = true;
                if (autoReadPage != null) {
                    autoReadPage.start();
                }
            } else {
                // Cleared so the next chapter starts without the chapter-end state from this one.
                this.isChapterEnd = false;
                this.isFlipPageAnimation = false;
                if (autoReadPage != null) {
                    autoReadPage.stop();
                }
                this.flipChapter(true);
            }
        }
    }

    /**
     * The flip page is dropped after stopping so no further auto-read callbacks reach this view.
     */
    public void onDestroy(){
        stopAutoRead();
        this.flipPage = null;
    }
    public void stopAutoRead(){
        this.isFlipPageAnimation = false;
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            ((AutoReadFlipPage) this.flipPage).stop();
        }
    }
    private boolean isAutoReadPausing = false;
    /**
     * Reads the live setting on every call, so changing the flip type takes effect immediately; a
     * paused auto-read counts as not auto-read.
     */
    public boolean isAutoReadMode(){
        return XApp.getInstance().getAppSetting().getReadFlipType() == FlipType.auto_read
                && !isAutoReadPausing;
    }
    /**
     * Touches go to the menu while TTS is playing, as checked in onTouchEvent.
     */
    public boolean isTTSPlayingState(){
        return bookActivity.isTTSOpening();
    }

    /**
     * Deletion runs the removal runnable on the activity's background thread, and only while the
     * activity is alive.
     */
    public void deleteBookMark(){
        if(checkActivity()) {
            bookActivity.runOnBackThread(deleteBookMarkRunnable);
        }
    }
    private boolean checkActivity() {
        if(bookActivity == null || bookActivity.isFinishing())
            return false;
        return true;
    }

    /**
     * Trusts the last drawn page first; otherwise checks the current page's half-open offset range
     * against the bookmark list.
     */
    public boolean hasBookmark(){
        if(bookBodyView == null)
            return false;
        if(isDrawBookMark)
            return true;
        try {
            final int mStartOffset = this.bookBodyView.getStartPosition();
            final int mEndOffset = this.bookBodyView.getEndPosition();
            if(mBookmarkDrawable == null){
                mBookmarkDrawable = new BitmapDrawable(XApp.getInstance()
                        .getResources(), BitmapFactory.decodeResource(XApp
                        .getInstance().getResources(),
                        R.drawable.ft_read_top_add_bookmark));
            }
            final int bookMarkRight = width
                    - mBookmarkDrawable.getIntrinsicWidth() - mRightShadowWidth;
            final List<BookMarkInfo> tempBookmarks = new ArrayList<BookMarkInfo>();
            tempBookmarks.addAll(this.bookmarkUiList);
            for (int i = 0; i < tempBookmarks.size(); i++) {
                if ((tempBookmarks.get(i).getOffset() >= mStartOffset
                        && tempBookmarks.get(i).getOffset() < mEndOffset)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty string with no chapter loaded; the body view's TTS exceptions propagate to
     * the caller.
     */
    public String getTTSReadContentParagraph() throws TTSPageReadToEndException, TTSContentNotReadyException {
        if(bookBodyView != null){
            return bookBodyView.getTTSReadContentParagraph();
        }
        return "";
    }

    /**
     * Advances the body view without repainting and resets TTS reading state for the new page; the
     * result is false when there is no body view or no further page.
     */
    public boolean nextPage() {
        if(bookBodyView != null){
            boolean isEnd = bookBodyView.nextPage();
            bookBodyView.resetTTSReadingState();
            return isEnd;
        }
        return false;
    }

    /**
     * Both TTS calls are forwarded only when a chapter is loaded.
     */
    public void startTTS(){
        if(bookBodyView != null)
            bookBodyView.startTTS();
    }
    public void closeTTS(){
        if(bookBodyView != null)
            bookBodyView.closeTTS();
    }
    public void onStartSpeak(){

    }
}
