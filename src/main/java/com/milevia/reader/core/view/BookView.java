/*
 * Renders a book chapter one page at a time on a SurfaceView and animates page turns through a
 * FlipPage strategy picked from the reading settings. Touch and key input pass through onDown,
 * onScroll and onUp. These call flipPage(x, y) to choose a direction, and createFlipPageBitmap
 * then snapshots the page being left into currentBitmap, moves BookBodyView, and renders the
 * destination page into nextBitmap. The FlipPage then animates between the two bitmaps, asking for
 * repaint through its callbacks. When the body view has no page in the chosen direction, control
 * passes to the activity to change chapter. Width and height stay 0 until onSizeChanged or the
 * first repaint fills them, and onDestroy must come last because it nulls the holder, flip page
 * and body view.
 */
package com.milevia.reader.core.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import androidx.annotation.UiThread;

import com.app.base.PApp;
import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.Chapter;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ContentUtils;
import com.app.base.utils.FileHelper;
import com.milevia.bdtts.TTSContentNotReadyException;
import com.milevia.bdtts.TTSPageReadToEndException;
import com.milevia.db.BookData;
import com.milevia.db.BookMarkInfo;
import com.milevia.reader.R;
import com.milevia.reader.core.FlipPageCollection.AutoReadFlipPage;
import com.milevia.reader.core.FlipPageCollection.CurlFlipPage;
import com.milevia.reader.core.FlipPageCollection.FlipPage;
import com.milevia.reader.core.FlipPageCollection.FlipPageCallBack;
import com.milevia.reader.core.FlipPageCollection.HorizontalFlipPage;
import com.milevia.reader.core.FlipPageCollection.NoneFlipPage;
import com.milevia.reader.core.FlipPageCollection.OverlapFlipPage;
import com.milevia.reader.core.FlipPageCollection.VerticalFlipPage;
import com.milevia.reader.core.Tools;
import com.milevia.reader.core.model.ReadStartData;
import com.milevia.reader.core.model.setting.FlipType;
import com.milevia.reader.core.model.setting.SettingInfoV1;
import com.milevia.reader.core.parser.BookParser;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Surface view that owns the page bitmaps, the chapter title page, the bookmark ribbon and the
 * page-turn state. Drawing happens either from the FlipPage callbacks or from explicit repaint
 * calls.
 */
public class BookView extends SurfaceView implements SurfaceHolder.Callback, Serializable {
    /**
     * Public static gradient running left to right from partly transparent black to fully
     * transparent, shared by every instance.
     */
    public static GradientDrawable edgeLRShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x55000000, 0x00000000});
    /**
     * Drawn by drawBodyBackground as a 15 px strip down the left edge of every page background.
     */
    public static GradientDrawable leftEdgeLRShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x45000000, 0x00000000});

    /**
     * Set to null in onDestroy. A later repaint then fails inside its own try block and draws
     * nothing.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Reloaded from the app setting by initSetting. Every draw and flip decision reads flip type,
     * colours and fill mode from here.
     */
    private SettingInfoV1 settingInfo;
    /**
     * Holds the subscriptions of addBookMark and deleteBookMark; onDestroy clears it before the
     * view is torn down.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Right-edge shadow image, tiled vertically over the right edge by drawBodyBackground. Its
     * width plus 3 gives mRightShadowWidth.
     */
    private Bitmap readBgRightShadowBg;
    /**
     * Snapshot of the page being left during a flip, and the frame blitted when no flip is
     * running. It is width×height ARGB_4444 and is recreated whenever its size no longer matches
     * the view.
     */
    private Bitmap currentBitmap;
    /**
     * Rendering of the destination page during a flip, sized and recreated the same way as
     * currentBitmap.
     */
    private Bitmap nextBitmap;
    /**
     * Decoded background picture from settings. It is kept while the path in currentThemeName
     * stays the same.
     */
    private Bitmap bgTileBmp;

    /**
     * Zero until onSizeChanged or repaint sets it; repaint treats a value of 0 or less as not
     * measured yet.
     */
    private int width;
    private int height = 0;
    /**
     * Fixed at 1 by the constructor. It multiplies scrollMin and the synthetic tap points in
     * onKeyFlip.
     */
    private float scale = 1.0f;
    /**
     * Chapter name handed to BookBodyView.setContent as the footer text.
     */
    private String bottomContent = "";
    /**
     * Book title handed to BookBodyView.setContent as the header text.
     */
    private String topContent = "";

    /**
     * Shared paint for the background bitmap draws in drawBodyBackground.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Body start offset saved at the beginning of each createFlipPageBitmap call. The backPage
     * callback restores it; before the first flip it is -1.
     */
    private int currentPagePos = -1;

    /**
     * Current page-turn strategy. initSetting rebuilds it and onDestroy nulls it. onDown calls it
     * without a null check, so touch handling needs it set.
     */
    private FlipPage flipPage = null;

    //是否是一个返回操作
    private boolean isBack = false;

    //是否正在创建Bitmap
    private boolean isCreatBitmap = false;

    /**
     * True while the FlipPage draws the frame from currentBitmap and nextBitmap. paint() switches
     * on it, and any exception in paint() clears it.
     */
    public boolean isFlipPageAnimation = false;

    //是否按住菜单区域或者书签
    private boolean isTounchMenu = false;
    private boolean isTouchBookMark = false;

    //是否绘制书签
    private boolean isDrawBookMark = false;

    //是否正在播放书签动画
    private boolean isBookMarkAnimation = false;

    /**
     * Set once a drag passes scrollMin along the axis of the current flip type. ACTION_UP then
     * uses the release point instead of the down point.
     */
    private boolean isScroll = false;
    /**
     * Movement threshold in pixels. With scale 1 it is 10, so a drag of exactly 10 px still counts
     * as a tap because every test uses a strict greater-than.
     */
    private int scrollMin = 10;
    /**
     * Down position recorded by onDown. flipPage(x, y) measures drag distance from here, and a
     * plain tap replays it on ACTION_UP.
     */
    private float startX = 0;
    private float startY = 0;

    /**
     * Direction of the turn that failed for lack of a page: true for next, false for previous.
     * onUp passes it to flipChapter.
     */
    private boolean isFlipNextChapter = false;

    /**
     * True between a handled ACTION_DOWN and its ACTION_UP. onKey ignores all keys while it is
     * set.
     */
    private boolean isOnDown = false;

    /**
     * Set when the body view has no page in the requested direction. onScroll then does nothing
     * and onUp switches chapter; onDown clears it.
     */
    private boolean isChapterEnd = false;

    /**
     * Drawn on the chapter title page. doChangeLanMode converts it between script forms.
     */
    private String bookName;
    private String bookId = "";
    private String chapterId = "";
    private String chapterName = "";

    /**
     * Background picture path last loaded by initBgBitmap, compared against settings to decide
     * whether to reload.
     */
    private String currentThemeName;

    /**
     * Decoded lazily by bookmarkDrawable and recycled in recycleBitmap.
     */
    private Bitmap mBookmarkBmp;

    /**
     * Vertical offset of the bookmark ribbon. It is 0 at rest and is moved by the add and delete
     * animations.
     */
    private int bookMarkY = 0;

    /**
     * Bookmarks of the current book and chapter. getAllBookMark replaces the whole list, and
     * drawing checks each entry's read offset against the visible page range.
     */
    private List<BookMarkInfo> bookmarkUiList = new ArrayList<BookMarkInfo>();
    /**
     * Pixels kept free at the right for the shadow. It positions the bookmark and limits the clip
     * in drawBodyBackgroundWithoutRightShadow.
     */
    private int mRightShadowWidth = 0;

    /**
     * Receives menu, chapter-change and close requests. onDestroy sets it to null.
     */
    private ReadActivity bookActivity;
    /**
     * When true, the page shown is the chapter title page drawn by drawChapterStartTip instead of
     * body text.
     */
    private boolean bDrawChapterStartTip;
    /**
     * Paint reused across drawChapterStartTip calls and reset at the end of each one.
     */
    private Paint startTipPaint = new Paint();

    /**
     * Lays out and pages the chapter text and owns the start and end offsets of the visible page.
     * It is null after onDestroy.
     */
    private BookBodyView bookBodyView;

    /**
     * Order matters here. The shadow bitmap is decoded first to fix mRightShadowWidth. settingInfo
     * is set before initBgBitmap reads the picture path, and bookBodyView exists before
     * initSetting pushes typography into it. Width and height are still 0, so the flip page built
     * now gets its real size later from onSizeChanged or repaint.
     */
    public BookView(ReadActivity context) {
        super(context);
        readBgRightShadowBg = BitmapFactory.decodeResource(XApp.getInstance().getResources(),
                R.drawable.ft_read_bg_right);
        mRightShadowWidth = readBgRightShadowBg.getWidth() + 3;
        this.setWillNotDraw(true);
        this.bookActivity = context;
        this.settingInfo = XApp.getInstance().getAppSetting();
        bookBodyView = new BookBodyView(this);
        this.scale = 1f;
        // With scale 1 this keeps the 10 px threshold.
        this.scrollMin = (int) (10 * this.scale);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        this.setWillNotDraw(false);
        initBgBitmap();
        initSetting();
    }

    /**
     * Reuses currentBitmap when its size matches the view and recreates it otherwise, then clears
     * it and renders the current page. A title page always gets a background; has_bg only chooses
     * whether the right shadow is included. A body page gets a background only when has_bg is
     * true, so with false only text and bookmark land on transparent pixels. Example at 1080×1920:
     * ARGB_4444 uses 2 bytes per pixel, so 1080 × 1920 × 2 = 4,147,200 bytes.
     */
    private synchronized void saveCurrentBitmap(boolean has_bg) {
        if (currentBitmap != null
                && (currentBitmap.getHeight() != height || currentBitmap.getWidth() != width)) {
            try {
                if (!currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                currentBitmap = null;
            }
        }
        // If creation throws, the field stays null and the method returns below without drawing.
        if (currentBitmap == null) {
            try {
                currentBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_4444);
            } catch (Exception e) {
                e.printStackTrace();
                currentBitmap = null;
            }
        }
        if (currentBitmap == null)
            return;
        Canvas drawCanvas = new Canvas(currentBitmap);
        try {
            // The bitmap is reused between pages, so old pixels must be wiped before the new page
            // is drawn.
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bookBodyView is null only after onDestroy; then only the background is drawn.
        if (bookBodyView != null) {
            if (bDrawChapterStartTip) {
                try {
                    if (has_bg) {
                        drawBodyBackground(drawCanvas);
                    } else {
                        drawBodyBackgroundWithoutRightShadow(drawCanvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drawn after the background so the title text and frames sit on top of it.
                drawChapterStartTip(drawCanvas);
            } else {
                if (has_bg) {
                    try {
                        drawBodyBackground(drawCanvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    bookBodyView.draw(drawCanvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drawn after the text so the ribbon covers it, and it also refreshes
                // isDrawBookMark for the page just rendered.
                drawBookMark(drawCanvas);
            }
        } else {
            try {
                drawBodyBackground(drawCanvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same sizing and drawing rules as saveCurrentBitmap, but it targets nextBitmap and runs after
     * the body view has moved, so it renders the destination page. The body-page branch has no try
     * around the background and text draws. An exception there reaches createFlipPageBitmap, which
     * then reports the flip as failed.
     */
    private void createNextBitmap(boolean has_bg) {
        if (nextBitmap != null
                && (nextBitmap.getWidth() != width || nextBitmap.getHeight() != height)) {
            try {
                if (!nextBitmap.isRecycled()) {
                    nextBitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                nextBitmap = null;
            }
        }
        if (nextBitmap == null)
            try {
                nextBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_4444);
            } catch (Exception e) {
                e.printStackTrace();
                nextBitmap = null;
            }
        // With no body view, nextBitmap is allocated but left unpainted.
        if (bookBodyView != null) {
            if (nextBitmap != null) {
                Canvas drawCanvas = new Canvas(nextBitmap);
                if (bDrawChapterStartTip) {
                    try {
                        drawCanvas.drawColor(Color.TRANSPARENT,
                                PorterDuff.Mode.CLEAR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (has_bg) {
                        try {
                            drawBodyBackground(drawCanvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            drawBodyBackgroundWithoutRightShadow(drawCanvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    drawChapterStartTip(drawCanvas);
                } else {
                    try {
                        drawCanvas.drawColor(Color.TRANSPARENT,
                                PorterDuff.Mode.CLEAR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (has_bg) {
                        drawBodyBackground(drawCanvas);
                    }
                    bookBodyView.draw(drawCanvas);
                    drawBookMark(drawCanvas);
                }
            }
        }
    }

    /**
     * Empties the body view and the bookmark list. An error from the body view is printed so the
     * list is still cleared.
     */
    @UiThread
    public synchronized void clearContent() {
        try {
            if (bookBodyView != null)
                bookBodyView.clearContent();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        bookmarkUiList.clear();
    }

    /**
     * Rebuilds the page-turn strategy on every call, sized to the view width minus the body view's
     * side padding. The previous one is cleared first. It also pushes the current typography
     * settings into the body view. Auto-read flips chain into the next automatic page when one
     * ends, while other types only clear the animation flag and redraw.
     */
    @UiThread
    public void initSetting() {
        try {
            this.settingInfo = XApp.getInstance().getAppSetting();
            bookBodyView.setSetting(settingInfo.getMargin(), settingInfo.getLineSpace(), settingInfo.getFontSize(), settingInfo.getFontColor(),
                    settingInfo.getSelectFontColor(), settingInfo.getSelectBgColor(), settingInfo.isFontBold(), settingInfo.isFontUnderLine(), settingInfo.getFontStylePath());
            // Release the old strategy before replacing it.
            if (this.flipPage != null) {
                this.flipPage.clear();
            }
            this.flipPage = null;
            switch (settingInfo.getReadFlipType()) {
                case curl://卷曲
                    flipPage = new CurlFlipPage(settingInfo.getBgColor(), width - bookBodyView.sidePadding, height);
                    break;
                case slide://左右平移
                    flipPage = new HorizontalFlipPage(settingInfo.getBgColor(), settingInfo.getFontColor(), width - bookBodyView.sidePadding, height);
                    break;
                case vertical://垂直移移
                    flipPage = new VerticalFlipPage(settingInfo.getBgColor(), settingInfo.getFontColor(), width - bookBodyView.sidePadding, height);
                    break;
                case overLap: //叠加移动
                    flipPage = new OverlapFlipPage(settingInfo.getBgColor(), settingInfo.getFontColor(), width - bookBodyView.sidePadding, height);
                    break;
                case none://无效果
                    flipPage = new NoneFlipPage();
                    break;
                case auto_read://自动阅读
                    flipPage = new AutoReadFlipPage(settingInfo.getBgColor(), settingInfo.getFontColor(), width - bookBodyView.sidePadding, height);
                    break;
            }
            if (flipPage instanceof AutoReadFlipPage) {
                // Auto-read callbacks. Each finished page schedules the next one through
                // doInitAutoRead, which keeps reading until the chapter ends.
                flipPage.setCallBack(new FlipPageCallBack() {
                    @Override
                    public void callBackRepaint() {
                        repaint();
                    }

                    @Override
                    public void onAnimationOver() {
                        // Posting to the main looper runs doInitAutoRead and the activity callback
                        // on the UI thread, whatever thread the flip page calls from.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            doInitAutoRead();
                            if (bookActivity != null) {
                                bookActivity.onReadPageAnimationOver();
                            }
                        });
                    }

                    @Override
                    public void backPage() {
                    }
                });
                ((AutoReadFlipPage) flipPage).setHeaderFooterHeight(bookBodyView.getHeaderHeight(), bookBodyView.getFooterHeight());
            } else {
                flipPage.setCallBack(new FlipPageCallBack() {
                    @Override
                    public void callBackRepaint() {
                        repaint();
                    }

                    @Override
                    public void backPage() {
                        // Puts the body view back at the offset saved at the start of
                        // createFlipPageBitmap, undoing the page move made there.
                        if (bookBodyView != null)
                            bookBodyView.doSetPosition(currentPagePos);
                    }

                    @Override
                    public void onAnimationOver() {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Ends the animated state so the next repaint blits a freshly rendered
                            // currentBitmap.
                            isFlipPageAnimation = false;
                            repaint();
                            if (bookActivity != null) {
                                bookActivity.onReadPageAnimationOver();
                            }
                        });
                    }
                });
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void initBgBitmap() {
        String bgPicPath = settingInfo.getBgPicPath();
        // 主题背景发生变化时释放旧的背景图
        if (TextUtils.isEmpty(currentThemeName) || TextUtils.isEmpty(bgPicPath) || !currentThemeName.equals(bgPicPath)) {
            try {
                if (bgTileBmp != null && !bgTileBmp.isRecycled())
                    bgTileBmp.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bgTileBmp = null;
            }
        }
        try {
            // Recorded before loading, so a failed load still counts as this path and is not
            // retried until the path changes.
            currentThemeName = bgPicPath;
            if (!TextUtils.isEmpty(currentThemeName)) {
                if (bgTileBmp == null) {
                    if (bgPicPath.startsWith("assets://")) {
                        bgTileBmp = Tools.createBitmapFormAssets(XApp.getInstance().getApplicationContext(),
                                currentThemeName.replace("assets://", ""));
                    } else {
                        bgTileBmp = Tools.createBitmapFormSdcardOrData(XApp.getInstance().getApplicationContext(),
                                currentThemeName);
                    }
                }
            } else {
                if (bgTileBmp != null && !bgTileBmp.isRecycled())
                    bgTileBmp.recycle();
                bgTileBmp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the whole page with the background picture in the configured fill mode, or with the
     * plain background colour when there is no usable picture. It then adds the left edge gradient
     * and the tiled right shadow. The offsets are fixed at 0, so every mode starts at the top-left
     * corner.
     */
    private void drawBodyBackground(Canvas canvas) {
        try {
            if (bgTileBmp != null && !bgTileBmp.isRecycled()) {
                int bmpWidth = bgTileBmp.getWidth();
                int bmpHeight = bgTileBmp.getHeight();

                int offsetX = 0;
                int offsetY = 0;
                int xOffset;
                int yOffset;
                int lastX;
                int lastY;

                switch (settingInfo.getBgFillMode()) {
                    // tileMirror is drawn the same as tile here. Copies are placed on a bmpWidth ×
                    // bmpHeight grid until the page is covered. Example: a 256 px wide tile on a
                    // 1080 px view is drawn at x = 0, 256, 512, 768 and 1024, and the last column
                    // is cut off at the edge.
                    case tile: // 平铺
                    case tileMirror:
                        xOffset = offsetX % bmpWidth;
                        yOffset = offsetY % bmpHeight;
                        lastX = offsetX + width;
                        lastY = offsetY + height;
                        for (int x = 0; x < lastX; x += bmpWidth) {
                            for (int y = 0; y < lastY; y += bmpHeight) {
                                canvas.drawBitmap(bgTileBmp, x - xOffset, y - yOffset, paint);
                            }
                        }
                        break;
                    case fullscreen:// 满屏
                        // Scales x and y independently to exactly the view size, so the picture's
                        // aspect ratio is not kept.
                        Matrix matrixFullScreen = new Matrix();
                        matrixFullScreen.preScale(width * 1.0f / bmpWidth, height * 1.0f / bmpHeight);
                        matrixFullScreen.postTranslate(offsetX, offsetY);
                        canvas.drawBitmap(bgTileBmp, matrixFullScreen, paint);
                        break;
                    case stretch:// 拉伸
                        // Scales uniformly by the larger of the two ratios and centres the
                        // overflow, cropping the other axis. Example: a 540×720 picture on a
                        // 1080×1920 view gives ratios 2 and 2.667, so it is scaled by 2.667 to
                        // 1440 px wide and shifted left by (1440 − 1080) / 2 = 180.
                        Matrix matrixStretch = new Matrix();
                        float scalef_x = width * 1.0f / bmpWidth;
                        float scalef_y = height * 1.0f / bmpHeight;
                        float scalef;
                        float transX;
                        float transY;
                        if (scalef_x < scalef_y) {
                            transX = offsetX + (bmpWidth * scalef_y - width) / 2.0f;
                            transY = offsetY;
                            scalef = scalef_y;
                        } else {
                            transX = offsetX;
                            transY = offsetY + (bmpHeight * scalef_x - height) / 2.0f;
                            scalef = scalef_x;
                        }
                        matrixStretch.preScale(scalef, scalef);
                        matrixStretch.postTranslate(-transX, -transY);
                        canvas.drawBitmap(bgTileBmp, matrixStretch, paint);
                        break;
                }
            } else {
                // Local paint that shadows the field, used only for the colour fill.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(settingInfo.getBgColor());
                canvas.drawRect(0, 0, width, height, paint);
            }

            leftEdgeLRShadowDrawable.setBounds(0, 0, 15, canvas.getHeight());
            leftEdgeLRShadowDrawable.draw(canvas);
            if (readBgRightShadowBg != null) {
                int bmpHeight = readBgRightShadowBg.getHeight();
                // One extra tile covers the remainder. Example: height 1920 with a 100 px tall
                // shadow gives 1920 / 100 + 1 = 20 tiles, reaching 2000 px.
                int yNum = (height / bmpHeight) + 1;
                for (int i = 0; i < yNum; i++) {
                    canvas.drawBitmap(readBgRightShadowBg,
                            width - readBgRightShadowBg.getWidth(), i * bmpHeight, null);
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rectangle that leaves out the rightmost mRightShadowWidth pixels and hands it to
     * AndroidP.clipRect before drawing the background. save and restore keep the clip from lasting
     * beyond this call.
     */
    private void drawBodyBackgroundWithoutRightShadow(Canvas canvas) {
        canvas.save();
        Rect rect = new Rect(0, 0, canvas.getWidth() - mRightShadowWidth,
                canvas.getHeight());
        AndroidP.clipRect(rect, canvas);
        drawBodyBackground(canvas);
        canvas.restore();
    }

    /**
     * Returns true right away if the last rendered page showed a ribbon. Otherwise it checks
     * whether any bookmark offset lies in the visible range, which includes the start and excludes
     * the end. Example: for a page covering 1200 to 1850, a bookmark at 1200 counts and one at
     * 1850 does not.
     */
    public boolean hasBookmark() {
        if (isDrawBookMark)
            return true;
        try {
            boolean isMarked = false;
            int startPosition = bookBodyView.getStartPosition();
            int endPosition = bookBodyView.getEndPosition();
            // 预先加载书签图片
            bookmarkDrawable().getWidth();
            for (int i = 0; i < bookmarkUiList.size(); i++) {
                int readoffset = bookmarkUiList.get(i).getReadoffset();
                if (readoffset >= startPosition && readoffset < endPosition) {
                    return true;
                }
            }
            return isMarked;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Draws at most one ribbon, at the right edge inside the shadow and at the current bookMarkY,
     * for the first bookmark found on the page. The flag is cleared first, so it always reflects
     * the page just drawn.
     */
    private void drawBookMark(Canvas canvas) {
        try {
            isDrawBookMark = false;
            int startPosition = bookBodyView.getStartPosition();
            int endPosition = bookBodyView.getEndPosition();
            Bitmap bookMarkBitmap = bookmarkDrawable();
            int bookMarkX = width - bookMarkBitmap.getWidth() - mRightShadowWidth;
            for (int i = 0; i < bookmarkUiList.size(); i++) {
                int readoffset = bookmarkUiList.get(i).getReadoffset();
                if (readoffset >= startPosition && readoffset < endPosition) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawBitmap(mBookmarkBmp, bookMarkX, bookMarkY, paint);
                    isDrawBookMark = true;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees both page bitmaps and nulls them, so the next paint or flip allocates new ones at the
     * current size.
     */
    private synchronized void recycleReaderBitmap() {
        try {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            currentBitmap = null;
        }
        try {
            if (nextBitmap != null && !nextBitmap.isRecycled()) {
                nextBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            nextBitmap = null;
        }
    }

    /**
     * Frees every bitmap the view holds. currentThemeName is nulled so a later initBgBitmap
     * reloads the background. With readBgRightShadowBg gone, drawBodyBackground skips the right
     * shadow.
     */
    private synchronized void recycleBitmap() {
        recycleReaderBitmap();
        try {
            if (readBgRightShadowBg != null && !readBgRightShadowBg.isRecycled())
                readBgRightShadowBg.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readBgRightShadowBg = null;
        }
        try {
            if (bgTileBmp != null && !bgTileBmp.isRecycled())
                bgTileBmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bgTileBmp = null;
        }
        try {
            if (mBookmarkBmp != null && !mBookmarkBmp.isRecycled())
                mBookmarkBmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mBookmarkBmp = null;
        }
        System.gc();
        System.gc();
        currentThemeName = null;
    }

    /**
     * Hands chapter changes to the activity. A previous-chapter request passes true to
     * previousChapter.
     */
    private void flipChapter(boolean isNext) {
        if (isNext) {
            bookActivity.nextChapter();
        } else {
            bookActivity.previousChapter(true);
        }
    }

    /**
     * Turns a key press into a synthetic tap at a point that flipPage(x, y) maps to the wanted
     * direction. Because onDown stores the same point as startX, the drag distance is 0 and only
     * the half of the screen decides. Example on a 1080×1920 curl view: next taps x = 1080 − 96 =
     * 984, and (2 × 984) / 1080 = 1 means next; previous taps x = 96, giving 0. Flip types without
     * a case keep x and y at 0.
     */
    private void onKeyFlip(boolean isNext) {
        try {
            float x = 0;
            float y = 0;
            switch (settingInfo.getReadFlipType()) {
                case curl://卷曲
                    if (isNext) {
                        x = width - 2 * scale * 48;
                        y = height - 2 * scale * 24;
                    } else {
                        x = 2 * scale * 48;
                        y = height - 2 * scale * 24;
                    }
                    break;
                case overLap: //叠加移动
                case slide://左右平移
                    if (isNext) {
                        x = width - scale * 48;
                        y = height / 2;
                    } else {
                        x = scale * 48;
                        y = height / 2;
                    }
                    break;
                case vertical://垂直移移
                    if (isNext) {
                        x = width / 2;
                        y = height - scale * 48;
                    } else {
                        x = width / 2;
                        y = 2 * scale * 24;
                    }
                    break;
                case none://无效果
                    if (isNext) {
                        x = width * 0.75f;
                        y = height / 2;
                    } else {
                        x = width * 0.2f;
                        y = height / 2;
                    }
                    break;
            }
            onDown(x, y);
            onUp(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the size really changes. Auto-read stops, the page bitmaps are dropped, the
     * flip strategy is rebuilt and the chapter is laid out again for the new size. The layout
     * callback repaints and restarts auto-read when that mode is on.
     */
    @Override
    protected void onSizeChanged(int width, int height, int old_width,
                                 int old_height) {
        try {
            if (width != this.width || height != this.height) {
                this.width = width;
                this.height = height;
                if (isAutoReadMode()) {
                    stopAutoRead();
                }
                recycleReaderBitmap();
                //当布局发生变化时，需要进行重新排版
                if (bookBodyView != null) {
                    isFlipPageAnimation = false;
                    initSetting();
                    bookBodyView.initPage(this.width, this.height);
                    if (flipPage != null) {
                        // Applied again after initPage so the flip page gets the width minus the
                        // side padding as it stands once the body view is set up for the new size.
                        flipPage.setScreenSize(this.width - bookBodyView.sidePadding, this.height);
                    }

                    //进行排版
                    bookBodyView.doComposing(() -> {
                        repaint();
                        if (isAutoReadMode()) {
                            doInitAutoRead();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a flip runs, it draws the background and lets the FlipPage compose the two bitmaps. If
     * either bitmap is missing or recycled, it leaves animation mode and draws nothing this frame.
     * Otherwise it re-renders currentBitmap from the body view with background on every call and
     * blits it.
     */
    private void paint(Canvas canvas) {
        try {
            if (isFlipPageAnimation) {
                if (currentBitmap == null || currentBitmap.isRecycled()
                        || nextBitmap == null || nextBitmap.isRecycled()) {
                    isFlipPageAnimation = false;
                } else {
                    drawBodyBackground(canvas);
                    flipPage.onDraw(canvas, currentBitmap, nextBitmap);
                }
            } else {
                saveCurrentBitmap(true);
                if (canvas != null) {
                    if (currentBitmap != null && !currentBitmap.isRecycled()) {
                        canvas.drawBitmap(currentBitmap, 0, 0, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isFlipPageAnimation) {
                isFlipPageAnimation = false;
            }
        }
    }

    /**
     * Picks the turn direction from the gesture and prepares both bitmaps through
     * createFlipPageBitmap. It returns false only when there is no page that way, and
     * isFlipNextChapter then records the direction. (int)(2x) / width is 0 for the left half and 1
     * for the right. Example: width 1080 and x = 600 gives 1200 / 1080 = 1, so next. x equal to
     * width gives 2 and matches no branch. An exception also returns true.
     */
    private boolean flipPage(float x, float y) {
        try {
            //当前正在进行翻动操作，不再进行任何动作
            if (isCreatBitmap) {
                return true;
            }
            switch (settingInfo.getReadFlipType()) {
                case curl://卷曲
                    // Curl started in the left half: a rightward drag turns back and a leftward
                    // drag turns forward. A drag within scrollMin also turns back. Any touch in
                    // the right half turns forward.
                    if ((int) (2 * x) / width == 0) {
                        float dis_x = x - startX;
                        if (dis_x > scrollMin) {
                            if (!createFlipPageBitmap(false)) {
                                isFlipNextChapter = false;
                                return false;
                            }
                        } else if (dis_x < -scrollMin) {
                            if (!createFlipPageBitmap(true)) {
                                isFlipNextChapter = true;
                                return false;
                            }
                        } else if (!createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    } else if ((int) (2 * x) / width == 1) {
                        if (!createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    }
                    break;
                case overLap: //叠加移动
                    // Drag direction decides first. Only a movement within scrollMin falls back to
                    // the screen half.
                    float dis_x = x - startX;
                    if (dis_x > scrollMin) {
                        if (!createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    } else if (dis_x < -scrollMin) {
                        if (!createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    } else if ((int) (2 * x) / width == 0) {
                        if (!createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    } else if ((int) (2 * x) / width == 1) {
                        if (!createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    }
                    break;
                case slide://左右平移
                    float scroll_x = x - startX;
                    if (scroll_x > scrollMin) {
                        if (!createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    } else if (scroll_x < -scrollMin) {
                        if (!createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    } else if ((int) (2 * x) / width == 0) {
                        if (!createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    } else if ((int) (2 * x) / width == 1) {
                        if (!createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    }
                    break;
                case none://无效果
                    if ((int) (2 * x) / width == 0) {
                        if (!createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    } else if ((int) (2 * x) / width == 1) {
                        if (!createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
                        }
                    }
                    break;
                case vertical://垂直移动
                    // Vertical mode splits by height: the top half turns back and the bottom half
                    // turns forward.
                    if ((int) (2 * y) / height == 0) {
                        if (!createFlipPageBitmap(false)) {
                            isFlipNextChapter = false;
                            return false;
                        }
                    } else if ((int) (2 * y) / height == 1) {
                        if (!createFlipPageBitmap(true)) {
                            isFlipNextChapter = true;
                            return false;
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
     * Snapshots the page being left into currentBitmap, moves the body view one page, renders the
     * destination into nextBitmap, and arms the FlipPage with the direction. Only curl snapshots
     * with the background. none has no case in the first switch, so currentBitmap keeps what the
     * last paint rendered. A false return marks the chapter end and leaves the body view where it
     * was.
     */
    private boolean createFlipPageBitmap(boolean isNext) {
        try {
            currentPagePos = getOffset();
            switch (settingInfo.getReadFlipType()) {
                case curl://卷曲
                    saveCurrentBitmap(true);
                    break;
                case slide:// 盖板 //左右移动
                    saveCurrentBitmap(false);
                    break;
                case overLap: //叠加移动
                    saveCurrentBitmap(false);
                    break;
                case vertical://垂直移动
                    saveCurrentBitmap(false);
                    break;
                case auto_read: //自动阅读
                    saveCurrentBitmap(false);
                    break;
            }
            if (isNext) {
                // Leaving the title page forward just reveals the first body page; the body view
                // is already at the chapter start.
                if (bDrawChapterStartTip) {
                    bDrawChapterStartTip = false;
                } else {
                    if (bookBodyView != null) {
                        boolean temp = bookBodyView.nextPage();
                        if (!temp) {
                            bDrawChapterStartTip = false;
                            isChapterEnd = true;
                            isFlipPageAnimation = false;
                            return false;
                        }
                    }
                }
            } else {
                // The title page is the first page of the chapter, so there is nothing earlier and
                // the turn becomes a chapter change.
                if (bDrawChapterStartTip) {
                    bDrawChapterStartTip = false;
                    isChapterEnd = true;
                    isFlipPageAnimation = false;
                    return false;
                } else {
                    if (bookBodyView != null) {
                        boolean temp = bookBodyView.backPage();
                        // No earlier body page means the previous page is the title page. Example:
                        // on the first body page, swiping right sets the flag and nextBitmap is
                        // rendered as the title page.
                        if (!temp && !bDrawChapterStartTip) {
                            bDrawChapterStartTip = true;
                        }
                    }
                }
            }
            switch (settingInfo.getReadFlipType()) {
                case curl://卷曲
                    createNextBitmap(true);
                    break;
                case slide:// 盖板
                case overLap: //叠加移动
                case vertical://垂直移动
                case none://无效果
                case auto_read: //自动阅读
                    createNextBitmap(false);
                    break;
            }
            // Marks this gesture's bitmaps as built so further scroll events skip rebuilding them.
            isCreatBitmap = true;
            flipPage.setFlipNextPage(isNext);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: a chapter switch in progress swallows everything, auto-read or TTS
     * turns a down into a menu toggle, an open menu closes on up, and text selection takes all
     * events. Only after those does the event drive a page turn. It always returns true, consuming
     * the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (ReadActivity.isIsFlipChapter()) {
                return true;
            }
            if (isAutoReadMode() || isTTSPlayingState()) { //当前是自动阅读模式或朗读中
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bookActivity.triggleMenu();
                }
                return true;
            }
            if (bookActivity.isOpenMenu()) {// 菜单已经打开了，不能在阅读书籍，ACTION_UP 关闭菜单，其他忽略。
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bookActivity.closePopDialog();
                }
                return true;
            }
            if (bookBodyView != null && bookBodyView.isSelectText()) { // 长按菜单打开
                bookBodyView.onTouchEvent(event);
                return true;
            }
            if (isBookMarkAnimation) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isOnDown = true;// 设置触屏状态。
                    // The centre cell of the screen opens the menu on release, unless the finger
                    // moves away first.
                    if (isMenuArea(event)) {
                        isTounchMenu = true;
                        onDown(event.getX(), event.getY());
                    } else if (isBookMarkArea(event)) {
                        isTouchBookMark = true;
                        onDown(event.getX(), event.getY());
                    } else {
                        onDown(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isOnDown) {
                        isOnDown = false;
                        if (isTounchMenu) {
                            isTounchMenu = false;
                            bookActivity.triggleMenu();
                        } else if (isTouchBookMark) {
                            isTouchBookMark = false;
                            deleteBookMark();
                        } else if (isScroll) {
                            onUp(event.getX(), event.getY());
                        } else {
                            // A tap replays the down point, so dis_x is 0 and only the screen half
                            // picks the direction.
                            onUp(startX, startY);
                        }
                        isScroll = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE://滑动
                    if (isTounchMenu) {
                        // Straight-line distance from the down point. Example: a move of 6 by 8 px
                        // is exactly 10 and still counts as a tap.
                        float dis = (float) Math.hypot(event.getX() - startX, event.getY() - startY);
                        if (dis > scrollMin) {
                            isTounchMenu = false;
                        }
                    } else if (isTouchBookMark) {
                        float dis = (float) Math.hypot(event.getX() - startX, event.getY() - startY);
                        if (dis > scrollMin) {
                            isTouchBookMark = false;
                        }
                    } else if (isOnDown) {
                        if (!isScroll) {
                            // none and auto_read have no case here, so they never start a drag and
                            // only act on release.
                            switch (settingInfo.getReadFlipType()) {

                                case curl:
                                    if (Math.abs(event.getX() - startX) > scrollMin) {
                                        isScroll = true;
                                        onScroll(event.getX(), event.getY());
                                    }
                                    break;
                                case overLap:
                                case slide:
                                    if (Math.abs(event.getX() - startX) > scrollMin) {
                                        isScroll = true;
                                        onScroll(event.getX(), event.getY());
                                    }
                                    break;
                                case vertical:
                                    if (Math.abs(event.getY() - startY) > scrollMin) {
                                        isScroll = true;
                                        onScroll(event.getX(), event.getY());
                                    }
                                    break;

                            }
                        } else {
                            onScroll(event.getX(), event.getY());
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
     * Starts a new gesture by clearing the per-gesture flags, so the next flipPage call builds
     * fresh bitmaps. The flip page must be non-null.
     */
    public boolean onDown(float x, float y) {
        isFlipPageAnimation = false;
        this.startX = x;
        this.startY = y;
        isCreatBitmap = false;
        isChapterEnd = false;
        flipPage.onDown(x, y);
        return true;
    }

    /**
     * The first call builds the bitmaps; later calls only forward the point to the flip page.
     * Nothing happens once the chapter end has been detected in this gesture.
     */
    public boolean onScroll(float x, float y) {
        if (!isChapterEnd) {
            if (flipPage(x, y)) {
                isFlipPageAnimation = true;
                flipPage.onScroll(x, y);
            }
        }
        return true;
    }

    /**
     * Completes the turn, or switches chapter when the page could not turn. This is also the case
     * when an earlier scroll in the same gesture already found the chapter end.
     */
    public boolean onUp(float x, float y) {
        if (!isChapterEnd) {
            if (flipPage(x, y)) {
                isFlipPageAnimation = true;
                flipPage.onUp(x, y);
            } else {
                flipChapter(isFlipNextChapter);
            }
        } else {
            flipChapter(isFlipNextChapter);
        }
        return true;
    }

    /**
     * A true return consumes the key. Back or menu pressed during a flip stops the animation and
     * redraws. Volume keys are consumed on both down and up only when volume paging is on, and the
     * page turns on up. Back acts only on an up that follows a down seen here, tracked by isBack,
     * and it closes the menu, clears the selection, or asks the activity to close.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        try {
            if (isOnDown) {
                return true;
            }
            if (flipPage != null) {
                if (isFlipPageAnimation) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                        flipPage.stopAnimation();
                        isFlipPageAnimation = false;
                        repaint();
                    }
                }
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (settingInfo.isFilp_volume()) {
                            return true;
                        } else {
                            return false;
                        }
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (settingInfo.isFilp_volume()) {
                            return true;
                        } else {
                            return false;
                        }
                    case KeyEvent.KEYCODE_BACK:
                        isBack = true;
                        break;

                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (bookBodyView != null && bookBodyView.isSelectText()) {
                            bookBodyView.menuSelectText();
                        }
                        if (settingInfo.isFilp_volume()) {
                            if (bookActivity.isOpenMenu()) {
                                bookActivity.closePopDialog();
                                return true;
                            }
                            onKeyFlip(false);
                            return true;
                        } else {
                            return false;
                        }
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (bookBodyView != null && bookBodyView.isSelectText()) {
                            bookBodyView.menuSelectText();
                        }
                        if (settingInfo.isFilp_volume()) {
                            if (bookActivity.isOpenMenu()) {
                                bookActivity.closePopDialog();
                                return true;
                            }
                            onKeyFlip(true);
                            return true;
                        } else {
                            return false;
                        }
                    case KeyEvent.KEYCODE_MENU:
                        if (bookBodyView != null && bookBodyView.isSelectText()) {
                            bookBodyView.menuSelectText();
                        }
                        bookActivity.triggleMenu();
                        // The menu key still returns false after toggling the menu.
                        return false;
                    case KeyEvent.KEYCODE_BACK: {
                        if (isBack) {
                            if (bookActivity.isOpenMenu()) {
                                bookActivity.closePopDialog();
                                return true;
                            }
                            if (bookBodyView != null && bookBodyView.isSelectText()) {
                                bookBodyView.menuSelectText();
                            } else {
                                bookActivity.doClose();
                                return false;
                            }
                        }
                        isBack = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Redraws whenever the surface is created or changes, because the surface content is not kept.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        repaint();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        repaint();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Disposes pending bookmark work and stops auto-read before releasing the flip page, surface
     * callback and body view. Bitmaps are recycled last. After this, the methods that null-check
     * bookActivity or bookBodyView become no-ops.
     */
    @UiThread
    public synchronized void onDestroy() {
        compositeDisposable.clear();
        stopAutoRead();
        if (this.flipPage != null) {
            this.flipPage.clear();
        }
        this.flipPage = null;
        try {
            surfaceHolder.removeCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            surfaceHolder = null;
        }
        if (bookBodyView != null) {
            bookBodyView.destroy();
        }
        bookBodyView = null;
        bookActivity = null;
        recycleBitmap();
    }

    /**
     * Locks the surface canvas and draws one frame. On the first frame with an unknown size, it
     * takes the size from the canvas, builds the flip page and layout, and paints only the
     * background. The canvas is posted in finally whenever it was obtained. The bookmark
     * animations also call this for every step.
     */
    @UiThread
    public void repaint() {
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                int tempWidth = canvas.getWidth();
                int tempHeight = canvas.getHeight();
                if (width <= 0 || height <= 0) {
                    try {
                        width = tempWidth;
                        height = tempHeight;
                        initSetting();
                        bookBodyView.initPage(width, height);
                        if (this.flipPage != null) {
                            flipPage.setScreenSize(width - bookBodyView.sidePadding, height);
                        }
                        drawBodyBackground(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    paint(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads all settings and the background picture, lays out the chapter again at the current
     * size, then repaints and restarts auto-read when the layout finishes.
     */
    public void repaintForcely() {
        initSetting();
        initBgBitmap();
        bookBodyView.initPage(width, height);
        if (this.flipPage != null) {
            flipPage.setScreenSize(width - bookBodyView.sidePadding, height);
        }
        bookBodyView.doComposing(() -> {
            repaint();
            if (isAutoReadMode()) {
                doInitAutoRead();
            }
        });
    }

    /**
     * Opens the cached chapter file. It returns whether the file exists and is not empty. Errors
     * while reading the book or chapter data return true; a parse error after that returns false,
     * so the activity shows the open failure.
     */
    public boolean openBookWithContentCachedReady(BookData bookData, ReadStartData readData, boolean startAtEnd) {
        String cacheBookWholePath;
        boolean contentFileReady;
        try {
            bDrawChapterStartTip = false;
            Chapter bookChapter = readData.getStartChapter();

            String chapter_id = bookChapter.id;
            bookName = bookData.getTitle();
            bookId = bookData.getDbId();
            chapterName = bookChapter.name;
            chapterId = chapter_id;
            bottomContent = readData.getStartChapter().name;
            topContent = bookData.getTitle();

            // 使用本地缓存文件来打开本书。
            cacheBookWholePath = BookContentFetcherCollection.getChapterLocalCachePath(bookData, readData.getStartChapter());
            contentFileReady = FileHelper.isFileExist(cacheBookWholePath) && new File(cacheBookWholePath).length() > 0;
        } catch (Throwable e) {
            return true;
        }
        if (contentFileReady) {
            try {
                BookParser bookParser = new BookParser(cacheBookWholePath);
                // A size of 1 or less is treated as empty content.
                if (bookParser.totalSize <= 1) {
                    bookParser.destroy();
                    // 如果内容为空，则删除文件
                    FileHelper.deleteFileSafely(new File(cacheBookWholePath));
                    return false;
                }
                // The title page is shown only when opening at the chapter start. startAtEnd is
                // false and the offset is 0 or less; for example, offset 0 shows the title and
                // offset 350 shows body text.
                bDrawChapterStartTip = startAtEnd || readData.getOffset() > 0 ? false : true;
                bookBodyView.setContent(bookParser, topContent, bottomContent);
                if (startAtEnd) {// 展示章节结束页。
                    bookBodyView.toChapterEnd();
                } else {
                    bookBodyView.setPosition(readData.getOffset());
                }
                isFlipPageAnimation = false;
                isOnDown = false;
                // Loads the bookmarks of the chapter just opened, so the ribbon appears on the
                // right pages.
                getAllBookMark();
            } catch (Throwable e) {
                e.printStackTrace();
                contentFileReady = false;
            }
        }
        return contentFileReady;
    }

    //是否是自动阅读模式
    public boolean isAutoReadMode() {
        // Reads the global setting rather than settingInfo, so it sees a mode change before
        // initSetting runs.
        return XApp.getInstance().getAppSetting().getReadFlipType() == FlipType.auto_read;
    }

    //是否在TTS打开状态中
    public boolean isTTSPlayingState() {
        if (bookActivity != null) {
            return bookActivity.isTTSOpening();
        }
        return false;
    }

    //自动翻页
    public void doInitAutoRead() {
        // Each call starts one automatic page turn. The flip page's onAnimationOver calls back
        // here, so pages keep advancing. When no next page exists, the chain stops and the next
        // chapter is requested.
        if (isAutoReadMode()) {
            if (!isChapterEnd && createFlipPageBitmap(true)) {
                isFlipPageAnimation = true;
                AutoReadFlipPage autoReadFlipPage = (AutoReadFlipPage) flipPage;
                if (autoReadFlipPage != null) autoReadFlipPage.start();
            } else {
                //需要翻章
                isChapterEnd = false;
                isFlipPageAnimation = false;
                AutoReadFlipPage autoReadFlipPage = (AutoReadFlipPage) flipPage;
                if (autoReadFlipPage != null) autoReadFlipPage.stop();
                flipChapter(true);
            }
        }
    }

    //停止自动阅读
    public void stopAutoRead() {
        isFlipPageAnimation = false;
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            AutoReadFlipPage autoReadFlipPage = (AutoReadFlipPage) this.flipPage;
            autoReadFlipPage.stop();
        }
    }

    //设置自动阅读速度
    public void setAutoReadSpeed(int autoReadSpeed) {
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            AutoReadFlipPage autoReadFlipPage = (AutoReadFlipPage) this.flipPage;
            autoReadFlipPage.setAutoReadSpeed(autoReadSpeed);
        }
    }

    public void drawChapterStartTip(Canvas canvas) {
        if (bookBodyView == null) {
            return;
        }
        // 绘制章节title
        // 绘制book title
        float chapterNameFontSize = XApp.getInstance().getAppSetting()
                .getChapterTipChapternameFontSize();
        float bookNameFontSize = XApp.getInstance().getAppSetting()
                .getChapterTipBookNameFontSize();

        startTipPaint.setAntiAlias(true);
        startTipPaint.setDither(true);
        startTipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        startTipPaint.setTypeface(Typeface.DEFAULT_BOLD);
        startTipPaint.setTextAlign(Paint.Align.CENTER);

        startTipPaint.setTextSize(chapterNameFontSize);
        startTipPaint.setColor(settingInfo.getFontColor());

        int indexChapterTipChapterName = (int) (0.25f * height);
        int lineHeight = (int) Math.ceil(chapterNameFontSize);
        int lineTextSize = (this.width - 200) / lineHeight;
        int lineCount = (int) Math.ceil(chapterName.length()
                / ((float) lineTextSize));
        lineCount = (lineCount > 3 ? 3 : lineCount);
        for (int i = 0; i < lineCount; i++) {
            int start = i * lineTextSize;
            int end = start + lineTextSize;
            if (end > chapterName.length())
                end = chapterName.length();
            canvas.drawText(chapterName.substring(start, end), this.width / 2,
                    indexChapterTipChapterName, startTipPaint);
            indexChapterTipChapterName += (lineHeight + 20);
        }
        indexChapterTipChapterName += 50;
        startTipPaint.setTextSize(bookNameFontSize);
        startTipPaint.setColor(settingInfo.getFontColor());
        int lineHeight1 = (int) Math.ceil(bookNameFontSize);
        int lineTextSize1 = (this.width - 200) / lineHeight1;
        int lineCount1 = (int) Math.ceil(bookName.length()
                / ((float) lineTextSize1));
        lineCount1 = (lineCount1 > 3 ? 3 : lineCount1);
        for (int i = 0; i < lineCount1; i++) {
            int start = i * lineTextSize1;
            int end = start + lineTextSize1;
            if (end > bookName.length())
                end = bookName.length();
            canvas.drawText(bookName.substring(start, end), this.width / 2,
                    indexChapterTipChapterName, startTipPaint);
            indexChapterTipChapterName += (lineHeight1 + 20);
        }

        // 绘制底部应用名称及装饰线
        int chapterTipFooterTextSize = XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_page_index_page_footer_title_size);
        // Positions the footer baseline above the bottom frame margin and the body view's footer.
        indexChapterTipChapterName = height - 110 - 20 - chapterTipFooterTextSize - bookBodyView.getFooterHeight();

        startTipPaint.setTextSize(chapterTipFooterTextSize);
        startTipPaint.setColor(settingInfo.getFontColor());
        startTipPaint.setTypeface(Typeface.DEFAULT_BOLD);
        int textWidth = (int) startTipPaint.measureText("~~~~" + getResources().getString(R.string.app_name) + "~~~~");

        canvas.drawText("~~~~" + getResources().getString(R.string.app_name) + "~~~~", this.width / 2, indexChapterTipChapterName, startTipPaint);

        startTipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        startTipPaint.setStrokeWidth(2);
        // The rules reach 50 px beyond the text on each side. Example: text 400 px wide on a 1080
        // px view gives (1080 − 400 − 100) / 2 = 290, so the rules span 290 to 790.
        canvas.drawLine((this.width - textWidth - 100) / 2, indexChapterTipChapterName - 20 - chapterTipFooterTextSize, this.width - (this.width - textWidth - 100) / 2, indexChapterTipChapterName - 20 - chapterTipFooterTextSize, startTipPaint);
        canvas.drawLine((this.width - textWidth - 100) / 2, indexChapterTipChapterName - 30 - chapterTipFooterTextSize, this.width - (this.width - textWidth - 100) / 2, indexChapterTipChapterName - 30 - chapterTipFooterTextSize, startTipPaint);

        canvas.drawLine((this.width - textWidth - 100) / 2, indexChapterTipChapterName + 30, this.width - (this.width - textWidth - 100) / 2, indexChapterTipChapterName + 30, startTipPaint);
        canvas.drawLine((this.width - textWidth - 100) / 2, indexChapterTipChapterName + 20, this.width - (this.width - textWidth - 100) / 2, indexChapterTipChapterName + 20, startTipPaint);

        startTipPaint.setStyle(Paint.Style.STROKE);
        startTipPaint.setStrokeWidth(4);
        // The outer frame is inset 80 px at the sides and 110 px at top and bottom; the inner
        // frame sits 15 px further in.
        canvas.drawRect(new Rect(80, 110, canvas.getWidth() - 80, canvas.getHeight() - 110), startTipPaint);
        canvas.drawRect(new Rect(95, 125, canvas.getWidth() - 95, canvas.getHeight() - 125), startTipPaint);
        // The paint is shared between calls, so its style, stroke and size are reset for the next
        // title page.
        startTipPaint.reset();
    }

    /**
     * Replaces the list with the database result for the current book and chapter. If the query
     * throws, the list stays empty after the clear.
     */
    public void getAllBookMark() {
        try {
            bookmarkUiList.clear();
            bookmarkUiList = XApp.getInstance().getDBHelper().queryBookmarksByBookIdAndChapterId(bookId, chapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the ribbon once and reuses it, rechecking inside the lock so concurrent callers
     * decode it only once.
     */
    private Bitmap bookmarkDrawable() {
        if (mBookmarkBmp == null) {
            synchronized (this) {
                if (mBookmarkBmp == null) {
                    mBookmarkBmp = BitmapFactory.decodeResource(PApp.getApp().getResources(), R.drawable.ft_read_top_add_bookmark);
                }
            }
        }
        return mBookmarkBmp;
    }

    /**
     * Splits the view into a 3×3 grid and matches only the centre cell. Example at 1080×1920: x in
     * [360, 720) and y in [640, 1280).
     */
    private boolean isMenuArea(MotionEvent event) {
        int xGrid = (int) (3 * event.getX()) / width;// 宽度
        int yGrid = (int) (3 * event.getY()) / height;// 高度
        if (yGrid == 1 && xGrid == 1) {
            return true;
        }
        return false;
    }

    /**
     * Only counts while a bookmark is shown. The hit box is the bookmark image size at the position
     * where drawBookMark places it, widened by 30 px on each side and by 50 px downward.
     */
    private boolean isBookMarkArea(MotionEvent event) {
        if (isDrawBookMark) {
            float x = event.getX();
            float y = event.getY();
            Bitmap bookMarkBitmap = bookmarkDrawable();
            int bookMarkX = width - bookMarkBitmap.getWidth() - mRightShadowWidth;
            Rect clickRect = new Rect(bookMarkX, bookMarkY, bookMarkX + bookMarkBitmap.getWidth(), bookMarkY + bookMarkBitmap.getHeight());
            clickRect.set(clickRect.left - 30, clickRect.top, clickRect.right + 30, clickRect.bottom + 50);
            if (clickRect.contains((int) x, (int) y))
                return true;
        }
        return false;
    }

    /**
     * Pause and resume only act when the current strategy is auto-read.
     */
    public void pauseAutoReading() {
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            AutoReadFlipPage flipPage = (AutoReadFlipPage) this.flipPage;
            flipPage.onPause();
        }
    }

    public void resumeAutoReading() {
        if (this.flipPage != null && this.flipPage instanceof AutoReadFlipPage) {
            AutoReadFlipPage flipPage = (AutoReadFlipPage) this.flipPage;
            flipPage.onResume();
        }
    }

    /**
     * Start offset of the visible page in the chapter text, or -1 once the body view is gone.
     */
    public int getOffset() {
        if (bookBodyView != null)
            return bookBodyView.getStartPosition();
        return -1;
    }

    /**
     * Clears the title-page flag so the target body page is shown.
     */
    public void gotoPosition(int position) {
        if (bookBodyView == null)
            return;
        bDrawChapterStartTip = false;
        bookBodyView.doSetPosition(position);
    }

    /**
     * Without a body view it reports (0, 1).
     */
    public Pair<Float, Float> getReadProgress() {
        if (bookBodyView == null)
            return new Pair<>(0f, 1f);
        return bookBodyView.getReadProgress();
    }

    public String getFirstLine() {
        if (bookBodyView != null)
            return bookBodyView.getFirstLine();
        return "";
    }

    /**
     * Switches the body view's script mode, then converts the cached book and chapter names the
     * same way. The title page then matches the text.
     */
    public void doChangeLanMode() {
        if (bookBodyView != null)
            bookBodyView.doChangeLanMode();
        if (AppSettings.getInstance().isTransLanMode()) {
            bookName = ContentUtils.s2t(bookName);
            chapterName = ContentUtils.s2t(chapterName);
        } else {
            bookName = ContentUtils.t2s(bookName);
            chapterName = ContentUtils.t2s(chapterName);
        }
    }

    /**
     * Advances the body page without animation or repaint and resets the body view's TTS reading
     * state. It returns false at the chapter end.
     */
    public boolean nextPage() {
        if (bookBodyView != null) {
            boolean hasNext = bookBodyView.nextPage();
            bookBodyView.resetTTSReadingState();
            return hasNext;
        }
        return false;
    }


    /**
     * 添加书签
     */
    public void addBookMark(BookData bookData, ReadStartData readData) {
        // Saves a bookmark at the current page start, reloads the chapter's bookmarks, then slides
        // the ribbon from −width to 0 over 1000 ms. Each Scroller step repaints, with a 1 ms sleep
        // between steps. While this runs, isBookMarkAnimation makes onTouchEvent ignore touches.
        // The observer resets bookMarkY and the flag and shows a toast.
        if (bookActivity == null || AndroidP.isActivityDestroyed(bookActivity)) return;
        // The work runs inside the block given to RxUtil.IO2Main, and the observer below handles
        // the result.
        RxUtil.<Boolean>IO2Main(emitter -> {
            BookBodyView bookBodyView = BookView.this.bookBodyView;
            Bitmap bookMarkBitmap = bookmarkDrawable();
            if (bookActivity != null && bookBodyView != null && !AndroidP.isActivityDestroyed(bookActivity) && bookMarkBitmap != null) {
                try {
                    isBookMarkAnimation = true;
                    BookMarkInfo bookmark = new BookMarkInfo();
                    Chapter bookChapter = readData.getStartChapter();
                    bookmark.setChapterId(bookChapter.id);
                    bookmark.setChapterName(bookChapter.name);
                    bookmark.setChapterUrl(bookChapter.url);
                    bookmark.setDbId(bookData.getDbIdSafty());
                    bookmark.setReadoffset(getOffset());
                    bookmark.setSrcId(bookData.getSrcId());
                    bookmark.setFirstLine(getFirstLine());
                    bookmark.setReadTime(System.currentTimeMillis());

                    XApp.getInstance().getDBHelper().createOrUpdateBookmark(bookmark);
                    getAllBookMark();
                    Scroller scroller = new Scroller(PApp.getApp().getApplicationContext());

                    int scrollY = 0;
                    // The scroll starts at y = −bitmap width with no distance, and setFinalY then
                    // moves the end to 0. Example: a 60 px wide ribbon runs from −60 to 0.
                    scroller.startScroll(0, -bookMarkBitmap.getWidth(), 0, scrollY, 1000);
                    scroller.setFinalY(0);
                    while (!scroller.isFinished()) {
                        scroller.computeScrollOffset();
                        bookMarkY = scroller.getCurrY();
                        repaint();
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                    return;
                }
                emitter.onNext(true);
            } else {
                emitter.onNext(true);
            }
        }).subscribe(new EmptyObserver<Boolean>() {

            @Override
            public void onError(Throwable e) {
                bookMarkY = 0;
                isBookMarkAnimation = false;
                ToastUtil.showToast("书签添加失败");
            }

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Boolean value) {
                ToastUtil.showToast("书签添加成功");
                bookMarkY = 0;
                isBookMarkAnimation = false;
            }
        });
    }

    /**
     * 删除书签
     */
    public void deleteBookMark() {
        // Slides the ribbon up out of view, then deletes every bookmark whose offset lies in the
        // visible page range and reloads the list. Errors inside the block are caught and printed,
        // so the observer's onNext still runs and resets the animation state.
        if (bookActivity == null || AndroidP.isActivityDestroyed(bookActivity)) return;
        RxUtil.<Boolean>IO2Main(emitter -> {
            try {
                BookBodyView bookBodyView = BookView.this.bookBodyView;
                Bitmap bookMarkBitmap = bookmarkDrawable();
                if (bookActivity != null && bookBodyView != null && !AndroidP.isActivityDestroyed(bookActivity) && bookMarkBitmap != null) {
                    isBookMarkAnimation = true;
                    Scroller scroller = new Scroller(XApp.getInstance());
                    int scrollY = -bookMarkBitmap.getHeight();
                    // Moves from 0 to −height over 1000 ms; setFinalY repeats the same end point.
                    scroller.startScroll(0, 0, 0, -bookMarkBitmap.getHeight(), 1000);
                    scroller.setFinalY(scrollY);
                    while (!scroller.isFinished()) {
                        scroller.computeScrollOffset();
                        bookMarkY = scroller.getCurrY();
                        repaint();
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    int startPosition = bookBodyView.getStartPosition();
                    int endPosition = bookBodyView.getEndPosition();
                    List<BookMarkInfo> bookmarkDeleteUiList = new ArrayList<BookMarkInfo>();
                    for (int i = 0; i < bookmarkUiList.size(); i++) {
                        int readoffset = bookmarkUiList.get(i).getReadoffset();
                        if (readoffset >= startPosition && readoffset < endPosition) {
                            bookmarkDeleteUiList.add(bookmarkUiList.get(i));
                        }
                    }
                    XApp.getInstance().getDBHelper().deleteBookmarks(bookmarkDeleteUiList);
                    getAllBookMark();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onNext(true);
        }).subscribe(new EmptyObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast("书签移除成功");
                bookMarkY = 0;
                isBookMarkAnimation = false;
                isTouchBookMark = false;
            }

            @Override
            public void onNext(Boolean value) {
                ToastUtil.showToast("书签移除成功");
                bookMarkY = 0;
                isBookMarkAnimation = false;
                isTouchBookMark = false;
            }
        });

    }

    /**
     * TTS start and close are passed to the body view when it exists.
     */
    public void startTTS() {
        if (bookBodyView != null) {
            bookBodyView.startTTS();
        }
    }

    public void closeTTS() {
        if (bookBodyView != null) {
            bookBodyView.closeTTS();
        }
    }

    /**
     * Exceptions from the body view propagate to the caller. Without a body view it returns an
     * empty string.
     */
    public String getTTSReadContentParagraph() throws TTSPageReadToEndException, TTSContentNotReadyException {
        if (bookBodyView != null) {
            return bookBodyView.getTTSReadContentParagraph();
        } else {
            return "";
        }
    }

    public void onStartSpeak() {
    }

    /**
     * True while the chapter title page is the page shown.
     */
    public boolean isShowChapterStartTip() {
        return bDrawChapterStartTip;
    }
}
