/*
 * Lays out and draws one page of book text on a Canvas. Characters are pulled one at a time from a
 * BookParser and broken into lines that fit the measured width, and each line and its start offset
 * go into a fixed-size Screen. nextPage, backPage, toChapterEnd and setPosition/composing all
 * refill that Screen by moving the parser, and draw renders it with optional selection or red
 * text-to-speech highlighting plus a title header and a percent/time footer. setSetting is
 * expected before initPage, because initPage derives line width and line count from the margin,
 * font and header/footer sizes it sets. setContent must supply a parser before any paging.
 * getTTSReadContentParagraph writes line/offset ranges into a shared TTSPositionState that draw
 * reads back for highlighting.
 */
package com.milevia.reader.core.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import androidx.annotation.UiThread;

import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ContentUtils;
import com.app.base.utils.LogUtil;
import com.milevia.bdtts.TTSContentNotReadyException;
import com.milevia.bdtts.TTSPageReadToEndException;
import com.milevia.bdtts.TTSPositionState;
import com.milevia.reader.R;
import com.milevia.reader.core.parser.BookParser;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.EOFException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

/**
 * All page state lives in mutable instance fields. Only clearContent and destroy are synchronized
 * on this object. doSetPosition and doComposing can run composing through an Rx observable while
 * draw reads the same Screen, so single Screen reads and writes are guarded but a whole page
 * refill is not.
 */
public class BookBodyView {

    /**
     * Shared by every instance and used only by getPercent, which passes values already clamped to
     * 0..100; for example 12.3456 prints as "12.35".
     */
    private static final DecimalFormat mFormat = new DecimalFormat("0.00");
    /**
     * Formats the current wall-clock time for the footer as 24-hour hours and minutes.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Holds the subscriptions created by doSetPosition and doComposing, so that destroy can
     * dispose any pending compose and its repaint callback.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    // 书籍页面宽度
    private int width = 0;
    // 书籍页面高度
    private int height = 0;
    /**
     * Source of the text and the cursor that nextLine, backLine and changeLine move. When it is
     * null, almost every public method returns early or reports no content.
     */
    private BookParser bookParser;
    /**
     * Body text paint, also used by getCharWidth. Its text size and typeface therefore decide
     * where lines break, not only how they look.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 字体高度
    public int fontHeight = 20;
    // 字体换行值
    private int fontHeightCorrectionValue = 0;
    // 字体颜色
    private int fontColor;
    // 行间距
    private int lineSpace;
    // 每行宽度
    private int lineWidth;
    // 开始绘制文字时的X
    private int startX = 0;
    // 开始绘制文字时的Y
    private int startY = 0;
    // 行数
    private int lineNumber = 0;
    // 页面数据缓存
    private Screen screen;
    // 临时行字节数组缓存
    private StringBuffer buffer = new StringBuffer(256);
    // 页面起始位置
    private int position = 0;
    // 页边距
    private int margin;
    // 弹出窗口对象
    private PopupWindow selectTextDialog;
    // 是否选中文字
    private boolean isSelectText = false;
    // 选中文字的背景色
    private int selectBgColor;
    // 选中文字的字体颜色
    private int selectFontColor;
    // 选中的文字
    private String selectText = "";
    // 上方选中位图 X
    private int selectTopX = 0;
    // 上方选中位图 Y
    private int selectTopY = 0;
    // 下方选中位图 X
    private int selectBottomX;
    // 下方选中位图 Y
    private int selectBottomY = 0;
    // 用于选中文字的位图
    private Bitmap selectBitmap;
    // 位图宽
    private int selectBitmapWidth = 0;
    // 选中文字标识
    private boolean isTounchSelectTopBitmap;
    // 选中文字标识
    private boolean isTounchSelectBottomBitmap = false;
    // 标识文字是否为空
    private boolean isTopBlank = false;
    // 选中文字时光标线的宽度
    private int selectTextLineWidth;
    // 页面正文以外内容的画笔
    private Paint paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 顶部的高度
    private int topHeight = 0;
    // 顶部的margin
    private int topMargin = 0;
    // 底部的高度
    private int bottomHeight = 0;
    // 底部的margin
    private int bottomMargin = 0;
    // 底部时间的宽度
    private int bottomTimeLength = 0;
    // 底部文字的高度
    private int bottomFontHeight = 0;
    // 底部的显示内容
    private String bottomContent = "";
    // 顶部的显示内容
    private String topContent = "";
    /**
     * Defaults to 10 but setSetting overwrites it with 8. It is added to the caller's left margin
     * and also offsets the footer text from both edges.
     */
    protected int sidePadding = 10;
    /**
     * Target for repaint after a handle drag or an asynchronous position change. clearContent sets
     * it to null, after which those repaints are skipped.
     */
    private BookView bookView;
    /**
     * Shared between getTTSReadContentParagraph, which writes the line/offset range being spoken,
     * and draw, which reads it to paint that range red.
     */
    final TTSPositionState ttsPositionState = new TTSPositionState();
    /**
     * Break points for long speech segments: ASCII or full-width comma, Chinese full stop,
     * full-width question mark and closing double quote.
     */
    Pattern punctuationPattern = Pattern.compile("[,，。？”]");


    /**
     * Only stores the view. Sizes, settings and content arrive later through setSetting, initPage
     * and setContent.
     */
    public BookBodyView(BookView bookView) {
        this.bookView = bookView;
    }

    /**
     * Converts only the lines already cached in the Screen, in place. Lines read later are
     * converted (or not) inside nextLine and backLine according to the same setting.
     */
    public void doChangeLanMode() {

        boolean simplifyMode = AppSettings.getInstance().isTransLanMode();
        if (screen != null && screen.content != null) {
            // A true setting runs ContentUtils.s2t over every cached line, a false one runs
            // ContentUtils.t2s. Null lines past the page end are passed in as they are.
            if (simplifyMode) {
                for (int i = 0; i < screen.content.length; i++) {
                    screen.content[i] = ContentUtils.s2t(screen.content[i]);
                }

            } else {
                for (int i = 0; i < screen.content.length; i++) {
                    screen.content[i] = ContentUtils.t2s(screen.content[i]);
                }

            }

        }
    }

    /**
     * Fixed-size page cache. content[i] holds visual line i, and positions[i] holds the parser
     * offset where that line starts. Each accessor is synchronized on the Screen, so individual
     * reads and writes do not interleave, but a page refill made of many calls can be observed
     * half done.
     */
    private static class Screen {
        // 页面内容，以行为单位放入数组中
        private String[] content;
        // 页面位置，以行为单位放入数组中
        private int[] positions;

        public Screen(int size) {
            content = new String[size];
            // One extra slot: positions[size] is the offset just after the last line. nextPage
            // starts the following page there, and isLastPage and getEndPosition test it.
            positions = new int[size + 1];
        }

        public synchronized void setPosition(int i, int position) {
            positions[i] = position;
        }

        public synchronized int size() {
            return content.length;
        }

        public synchronized void setContent(int i, String data) {
            content[i] = data;
        }

        public synchronized int getPageSize() {
            for (int i = 0; i < content.length; i++) {
                if (content[i] == null) {
                    return i;
                }
            }
            return content.length;
        }

        public synchronized int getPosition(int i) {
            return positions[i];
        }

        public synchronized String getContent(int i) {
            return content[i];
        }


        /**
         * Walks backward over every line slot, nulling the text and zeroing its start offset, so
         * getPageSize reports 0 afterward.
         */
        synchronized void clear() {

            for (int i = content.length - 1; i >= 0; i--) {
                content[i] = null;
                positions[i] = 0;
            }
        }

    }

    /**
     * Asks the parser whether the offset of the first line is the start of the text. A missing
     * parser or screen, or any exception, yields false.
     */
    public boolean isFirstPage() {

        try {
            if (bookParser == null || screen == null) {

                return false;
            }
            int startPosition = screen.getPosition(0);
            if (bookParser.isStart(startPosition)) {

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Tests the offset just past the last line. It returns true when there is no parser or screen,
     * so callers see missing content as nothing further to read.
     */
    public boolean isLastPage() {
        try {
            if (bookParser == null || screen == null) {
                return true;
            }
            // screen.size() indexes the extra slot of positions, not a line.
            int endPosition = screen.getPosition(screen.size());
            if (bookParser.isEnd(endPosition)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断是否选中文字
     */
    public boolean isSelectText() {
        return isSelectText;
    }

    /**
     * Returns (start offset, total size) for a progress bar. The start is clamped at 0, and the
     * total falls back to 1 without a parser or when negative; for example start 5000 of 20000
     * gives (5000, 20000).
     */
    public Pair<Float, Float> getReadProgress() {
        float startPosition = getStartPosition();
        startPosition = startPosition < 0 ? 0 : startPosition;
        float endPosition = bookParser != null ? bookParser.totalSize : 1;
        endPosition = endPosition < 0 ? 1 : endPosition;
        return new Pair<>(startPosition, endPosition);
    }

    /**
     * Same numbers as getReadProgress expressed as a percentage string clamped to 0..100; for
     * example 5000 of 20000 gives 25.0 and "25.00%".
     */
    private String getPercent() {
        float startPosition = getStartPosition();
        startPosition = startPosition < 0 ? 0 : startPosition;
        float endPosition = bookParser != null ? bookParser.totalSize : 1;
        endPosition = endPosition < 0 ? 1 : endPosition;
        // Uses the page start rather than its end, so the last page of a book shows less than
        // 100%.
        float progress = startPosition / endPosition * 100f;
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }

        return mFormat.format(progress) + "%";
    }

    /**
     * First line's start offset, with no screen or a negative offset both reported as 0.
     */
    public int getStartPosition() {
        return screen == null
                ? 0
                : screen.getPosition(0) < 0
                ? 0
                : screen.getPosition(0);
    }

    /**
     * Offset just past the page's last line, read from the extra positions slot, with the same
     * clamping to 0.
     */
    public int getEndPosition() {
        return screen == null
                ? 0
                : screen.getPosition(screen.size()) < 0
                ? 0
                : screen.getPosition(screen.size());
    }

    /**
     * Only stores references. The Screen is not refilled here, so setPosition, doSetPosition or
     * doComposing must follow before the new text is drawn.
     */
    public void setContent(BookParser bookParser, String topContent, String bottomContent) {
        this.bookParser = bookParser;
        this.bottomContent = bottomContent;
        this.topContent = topContent;

    }

    /**
     * Tears down content but keeps the Screen object and layout. The parser is destroyed and
     * nulled even if destroy throws, which makes draw return early and the paging methods report
     * no content.
     */
    public synchronized void clearContent() {
        try {
            if (bookParser != null) {
                bookParser.destroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bookParser = null;
        }

        try {
            if (buffer != null) {
                // setLength(256) leaves 256 null characters in the buffer. nextLine and backLine
                // both set the length to 0 before appending, so they never reach a line.
                buffer.delete(0, buffer.length());
                buffer.setLength(256);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screen != null) {
            screen.clear();
        }
        bottomContent = null;
        topContent = null;
        // From here on, repaint calls from dragging or doSetPosition are skipped because the view
        // reference is gone.
        bookView = null;

    }

    // 设置部分参数
    public void setSetting(int leftMargin, int lineSpace, int fontHeight, int fontColor,
                           int selectFontColor, int selectBgColor, boolean isShowTime, boolean isShowPercent, String typefacePath) {
        // "书页正文之外文字的高度"
        bottomFontHeight = XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_page_header_title_size);
        // "选中文字时光标线的宽度"
        selectTextLineWidth = 2;
        // "底部的margin"
        bottomMargin = 10;
        // "底部的高度"
        bottomHeight = 2 * bottomMargin + XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_page_header_title_size);
        // "顶部的margin"
        topMargin = 10;
        // "顶部的高度"
        topHeight = 2 * bottomMargin + XApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_page_header_title_size);
        // "底部时间栏宽度"
        bottomTimeLength = bottomFontHeight * 8;
        // 左右页边距
        sidePadding = 8;
        // Header and footer each reserve two 10 px margins plus the header title dimension. The
        // body margin is the caller's left margin plus the 8 px side padding; for example
        // leftMargin 24 gives 32 px on each side.
        this.margin = leftMargin + sidePadding;
        this.lineSpace = lineSpace;
        this.fontHeight = fontHeight;
        // One sixth of the font size, for example 48 gives 8. drawSelectText shifts highlight
        // bands down by this amount so they sit over the glyphs rather than above them.
        this.fontHeightCorrectionValue = this.fontHeight / 6;
        this.fontColor = fontColor;
        this.selectFontColor = selectFontColor;
        this.selectBgColor = selectBgColor;
        // Changing the size changes getCharWidth, but lines already in the Screen keep their old
        // breaks until the page is composed again.
        paint.setTextSize(this.fontHeight);
        paint.setFakeBoldText(isShowTime);
        paint.setShader(null);
        // A null or empty path selects the built-in sans-serif face; any other value is loaded
        // from that file.
        if (typefacePath == null || typefacePath.equalsIgnoreCase("")) {

            paint.setTypeface(Typeface.SANS_SERIF);
        } else {

            paint.setTypeface(Typeface.createFromFile(typefacePath));
        }
        // "字体颜色"
        paintBottom.setColor(fontColor);
        // "字体大小"
        paintBottom.setTextSize(bottomFontHeight);
        // "字体类型"
        paintBottom.setTypeface(Typeface.SANS_SERIF);

    }

    /**
     * Derives the text column and line count from the view size and the settings. It replaces the
     * Screen with an empty one, so a compose (setPosition, doSetPosition or doComposing) must
     * follow before anything is drawn.
     */
    public void initPage(int w, int h) {
        try {
            this.width = w;
            this.height = h;
            // Rounds the usable width down to a whole number of font-size cells; for example (1080
            // - 64) / 48 * 48 = 21 * 48 = 1008. A zero fontHeight throws here, which is caught and
            // logged with width and height already updated.
            this.lineWidth = (this.width - margin * 2) / fontHeight * fontHeight;
            this.startX = (this.width - lineWidth) / 2;
            // Rows that fit between header and footer. With height 1920, header and footer of 56,
            // margin 32 and 48 + 24 per row: (1920 - 56 - 56 - 64) / 72 = 24.
            this.lineNumber = (this.height - bottomHeight - topHeight - margin * 2) / (fontHeight + lineSpace);
            // Centers the block of rows vertically below the header; continuing the example: (1920
            // - 56 - 56 - 24 * 72) / 2 + 56 = 40 + 56 = 96.
            this.startY = (this.height - bottomHeight - topHeight - (lineNumber * (fontHeight + lineSpace))) / 2 + topHeight;
            // 设置当前页面
            this.screen = new Screen(this.lineNumber);
            LogUtil.e("initPage screen:"+screen.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drives the two selection handles: down picks a handle, move drags it, up releases it. It
     * returns true for every event, including ones whose handler threw, so the touch always counts
     * as consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onDown(ev);
                    break;

                case MotionEvent.ACTION_MOVE:
                    onScroll(ev);
                    break;

                case MotionEvent.ACTION_UP:
                    onUp(ev);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Leaves selection mode, so the next draw takes the normal or text-to-speech path instead of
     * drawSelectText.
     */
    public void menuSelectText() {
        this.isSelectText = false;
    }

    private void onDown(MotionEvent ev) {
        // 点击时关闭文字弹出框
        closeSelectTextDialog();
        // A touch above the bottom handle's y grabs the top handle, and anything at or below it
        // grabs the bottom one. Both flags are cleared only in onUp.
        int y1 = (int) ev.getY();
        // 点击在上方光标拖动范围
        if (y1 < this.selectBottomY) {
            this.isTounchSelectTopBitmap = true;
        } else {
            this.isTounchSelectBottomBitmap = true;
        }
    }

    private void onScroll(MotionEvent ev) {
        // When the selection is one row tall the dragged top handle is held left of and above the
        // bottom one. With fontHeight 48, lineSpace 24, bottomX 500 and bottomY 600, the top
        // handle stays at x ≤ 452 and y ≤ 528.
        int x1 = (int) ev.getX();
        int y1 = (int) ev.getY();
        // 如果选中上方光标
        if (this.isTounchSelectTopBitmap) {

            // 如果当前选择只有一个文字的高度，设置光标拖动不越过下方光标，起到选择文字上下限范围
            if ((this.selectBottomY - this.selectTopY) <= (this.lineSpace + this.fontHeight)) {
                // 右限
                this.selectTopX = x1 > this.selectBottomX - this.fontHeight
                        ? (this.selectBottomX - this.fontHeight)
                        : x1;
                // 下限
                this.selectTopY = y1 > this.selectBottomY - this.fontHeight - this.lineSpace
                        ? (this.selectBottomY - this.fontHeight - this.lineSpace)
                        : y1;
            } else {
                this.selectTopX = x1;
                this.selectTopY = y1;
            }
            // 判断上方光标x坐标可以移动的范围
            if (this.selectTopX < this.startX) {
                // Horizontal limits are the text column, startX to width - startX.
                this.selectTopX = this.startX;
            } else if (this.selectTopX > this.width - this.startX) {
                this.selectTopX = this.width - this.startX;
            }
            // 判断上方光标y坐标可以移动的范围
            if (this.selectTopY < this.startY) {
                // Only an upper bound on the top handle's height is applied here; the lower side
                // is limited by the one-row rule above.
                this.selectTopY = this.startY;
            }
        } else if (this.isTounchSelectBottomBitmap) {
            // 如果当前选择只有一个文字的高度，设置光标拖动不越过上方光标，起到选择文字上下范围

            if ((this.selectBottomY - this.selectTopY) <= (this.lineSpace + 2 * this.fontHeight)) {
                // 左限
                this.selectBottomX = x1 < this.selectTopX + this.fontHeight
                        ? (this.selectTopX + this.fontHeight)
                        : x1;
                // The snap threshold and the snapped value differ. With topY 528, fontHeight 48
                // and lineSpace 24, any y below 648 snaps to 600, one row under the top handle.
                this.selectBottomY = y1 < this.selectTopY + 2 * this.fontHeight + this.lineSpace
                        ? (this.selectTopY + this.fontHeight + this.lineSpace)
                        : y1;
            } else {
                this.selectBottomX = x1;
                this.selectBottomY = y1;
            }
            // 判断下方光标x坐标可以移动的范围
            if (this.selectBottomX < this.startX) {
                // Same column limits as the top handle, startX to width - startX.
                this.selectBottomX = this.startX;
            } else if (this.selectBottomX > this.width - this.startX) {
                this.selectBottomX = this.width - this.startX;
            }
            // Bottom edge of the last filled row; for example startY 96 with 13 lines of 72 px
            // gives 96 + 936 = 1032. The handle cannot be dragged below the text.
            int maxY = this.startY + (this.fontHeight + this.lineSpace) * (this.screen.getPageSize());
            if (this.selectBottomY > maxY) {
                this.selectBottomY = maxY;
            }
        }
        // Redraw so drawSelectText recomputes the highlighted text for the new handle positions.
        if (bookView != null) {

            bookView.repaint();
        }
    }

    private void onUp(MotionEvent ev) {

        //判断选中文字和清除选中文字一个方法
        showSelectTextDialog();

        // Clearing both flags lets the next ACTION_DOWN pick a handle afresh.
        this.isTounchSelectTopBitmap = false;
        this.isTounchSelectBottomBitmap = false;
    }

    /**
     * Dismisses and drops the popup only while it is showing; a popup that exists but is hidden is
     * kept.
     */
    private void closeSelectTextDialog() {
        if (this.selectTextDialog != null && this.selectTextDialog.isShowing()) {
            this.selectTextDialog.dismiss();
            this.selectTextDialog = null;
        }
    }

    private void showSelectTextDialog() {

    }

    /**
     * 从当前位置向后读取一行，读到末尾且无内容时返回 null
     */

    private String nextLine() throws Exception {

        // Without a parser there is nothing to read. composing then stores null lines, and
        // getPageSize reports an empty page.
        if (this.bookParser == null) {
            return null;
        }
        // The buffer is shared with backLine, so the two must not run interleaved.
        this.buffer.setLength(0);
        boolean finish = false;
        int w = 0;
        int lineOfNum = 0;
        char oneChar;
        // The mode is read once per line. In that mode each character is measured first and then
        // converted with JChineseConvertor.s2t before being appended.
        boolean traditionaMode = AppSettings.getInstance().isTransLanMode();
        if (traditionaMode) {
            while (true) {
                try {
                    oneChar = this.bookParser.readNextChar();
                    // The newline is consumed and ends the line, carriage returns are dropped so
                    // CRLF text behaves like LF, and tabs become one space before measuring.
                    if (oneChar == '\n') {
                        break;
                    } else if (oneChar == '\r')
                        continue;
                    if (oneChar == '\t') {
                        oneChar = ' ';
                    }
                } catch (EOFException e) {
                    finish = true;
                    break;
                }
                // Widths accumulate as whole pixels from getCharWidth.
                w += this.getCharWidth(oneChar);

                if (w > this.lineWidth) {
                    // The character that pushed the width past lineWidth is handed back by
                    // decrementing index, so it starts the next line. With lineWidth 1008 and 48
                    // px glyphs, the 22nd character (1056) is returned.
                    this.bookParser.index--;
                    break;
                }
                oneChar = JChineseConvertor.getInstance().s2t(oneChar);
                this.buffer.append(oneChar);
                lineOfNum++;
            }
        } else {
            while (true) {
                try {
                    oneChar = this.bookParser.readNextChar();
                    if (oneChar == '\n') {
                        break;
                    } else if (oneChar == '\r') {
                        continue;
                    }
                    if (oneChar == '\t') {
                        oneChar = ' ';
                    }
                } catch (EOFException e) {
                    finish = true;
                    break;
                }
                w += this.getCharWidth(oneChar);
                if (w > this.lineWidth) {
                    this.bookParser.index--;
                    break;
                }
                this.buffer.append(oneChar);
                lineOfNum++;
            }
        }

        // Null is returned only at end of text with nothing read. A blank line from consecutive
        // newlines comes back as "", so it still occupies a row.
        if (finish && lineOfNum == 0) {
            return null;
        }


        String line = this.buffer.toString();

        // trim strips only characters up to U+0020. Full-width indentation (U+3000) survives, and
        // getTTSReadContentParagraph and drawSelectText rely on it.
        return line.trim();
    }

    /**
     * 从当前位置向前读取一行，读到开头且无内容时返回 null
     */

    private String backLine() throws Exception {

        // Also returns null after the buffer has been dropped.
        if (this.bookParser == null || buffer == null) {
            return null;
        }
        // At the start of the text there is no previous line, so null is returned without reading.
        if (bookParser.getPosition() <= 0) {
            return null;
        }
        this.buffer.setLength(0);
        boolean finish = false;
        int w = 0;
        int lineOfNum = 0;
        char oneChar;
        // Same mode handling as nextLine: measure first, then convert with JChineseConvertor.s2t
        // when the setting is on.
        if (AppSettings.getInstance().isTransLanMode()) {
            while (true) {
                try {
                    oneChar = this.bookParser.readBackChar();
                    if (oneChar == '\n') {
                        // A newline met before any character is the one that ended the previous
                        // line. It is skipped so reading continues into that line, and the next
                        // newline stops the read.
                        if (lineOfNum == 0) {
                            continue;
                        }
                        break;
                    } else if (oneChar == '\r')
                        continue;
                    if (oneChar == '\t') {
                        oneChar = ' ';
                    }
                } catch (EOFException e) {
                    finish = true;
                    break;
                }
                w += this.getCharWidth(oneChar);

                if (w > this.lineWidth) {
                    // Going backward the overflowing character belongs to the following line, so
                    // index is incremented to leave it there.
                    this.bookParser.index++;
                    break;
                }
                oneChar = JChineseConvertor.getInstance().s2t(oneChar);
                this.buffer.append(oneChar);
                lineOfNum++;
            }
        } else {
            while (true) {
                try {
                    oneChar = this.bookParser.readBackChar();
                    if (oneChar == '\n') {
                        if (lineOfNum == 0) {
                            continue;
                        }
                        break;
                    } else if (oneChar == '\r')
                        continue;
                    if (oneChar == '\t') {
                        oneChar = ' ';
                    }
                } catch (EOFException e) {
                    finish = true;
                    break;
                }
                w += this.getCharWidth(oneChar);

                if (w > this.lineWidth) {
                    this.bookParser.index++;
                    break;
                }
                this.buffer.append(oneChar);
                lineOfNum++;
            }
        }


        // Reaching the start of the text with nothing collected yields null; a partial line read
        // before the start is still returned.
        if (finish && lineOfNum == 0) {
            return null;
        }
        // Characters were appended last to first, so reversing restores reading order; for example
        // reading back "ab" buffers "ba" and yields "ab".
        this.buffer.reverse();
        String line = this.buffer.toString();

        return line.trim();
    }

    /**
     * 向前回退到上一个换行处；行宽超出或读到开头时返回 false
     */

    private boolean changeLine() throws Exception {

        // Used by backPage and toChapterEnd to back up to the last hard line break, so that
        // re-laying out forward from there reproduces the same line breaks.
        if (this.bookParser == null) {
            return false;
        }
        // At or before offset 0 the parser is pinned to 0 and the call reports success, since the
        // text start is a valid line start.
        if (bookParser.getPosition() <= 0) {
            bookParser.setPosition(0);
            return true;

        }
        char oneChar;
        boolean first = true;
        int w = 0;
        int lineOfNum = 0;
        // Unlike backLine, a newline read first stops the scan immediately.
        while (true) {
            try {
                oneChar = this.bookParser.readBackChar();
                if (oneChar == '\n') {
                    break;
                } else if (oneChar == '\r')
                    continue;
                if (oneChar == '\t') {
                    oneChar = ' ';
                }
            } catch (EOFException e) {
                // Running into the start of the text while scanning counts as failure. backPage
                // keeps looping in that case.
                return false;
            }
            w += this.getCharWidth(oneChar);

            // A stretch wider than one row without a newline counts as failure; the overflowing
            // character is first given back by incrementing index.
            if (w > this.lineWidth) {
                this.bookParser.index++;
                first = false;
                return false;
            }
            lineOfNum++;
        }


        // After the newline is found, index is moved forward by two from where the backward read
        // stopped, and the caller lays out forward from there.
        this.bookParser.index += 2;

        return true;
    }

    /**
     * Each single-character width is truncated toward zero, so 47.6 px counts as 47.
     */
    private int getCharWidth(char c) {
        char[] v = new char[]{c};
        return (int) paint.measureText(v, 0, 1);
    }

    /**
     * Advances by starting the new page at the old page's end offset and refilling every slot. It
     * returns false only with no content or when the parser reports that offset as the end;
     * otherwise it returns true.
     */
    public boolean nextPage() {
        try {
            if (this.bookParser == null || this.screen == null) {
                return false;
            }
            // Nothing past the current page, so the Screen is left unchanged.
            if (bookParser.isEnd(screen.getPosition(screen.size()))) {
                return false;
            }
            // Also stored in position, so a later composing rebuilds this same page.
            position = screen.getPosition(screen.size());
            this.bookParser.setPosition(position);
            this.screen.setPosition(0, position);
            // Each line read is guarded on its own. If nextLine throws, that slot keeps its
            // previous text while its end offset is still taken from the parser.
            for (int i = 0; i < screen.size(); i++) {
                try {
                    screen.setContent(i, nextLine());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Slot i + 1 receives the offset after line i, which becomes the next line's
                    // start.
                    screen.setPosition(i + 1, this.bookParser.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Rebuilds the previous page so that it ends exactly where the current one began. It moves
     * back lineNumber visual lines, then on to the last hard line break, lays out forward from
     * there into a temporary Screen, and keeps its last lineNumber lines.
     */
    public boolean backPage() {
        try {
            if (this.bookParser == null || this.screen == null) {
                return false;
            }
            // Already at the first page, so nothing changes and false is returned.
            if (bookParser.isStart(screen.getPosition(0))) {
                return false;
            }
            position = screen.getPosition(0);
            // Backward reading starts one offset before the current page's first offset.
            bookParser.setPosition(position - 1);
            int size;
            // The first screen.size() steps move back one visual line each with backLine. After
            // that, changeLine is tried each step until it finds a line break. The cap of three
            // pages' worth of rows stops a long unbroken stretch from scanning without end.
            for (size = 0; size < lineNumber * 3; size++) {
                if (size < this.screen.size()) {
                    backLine();
                } else if (changeLine()) {
                    if (bookParser.getPosition() > 0) {
                        size++;
                    }
                    break;
                }
            }
            // Laying out forward from the line break reproduces the breaks the reader saw when
            // paging forward.
            Screen pre = new Screen(size);
            pre.setPosition(0, bookParser.getPosition());
            for (int i = 0; i < pre.size(); i++) {
                pre.setContent(i, nextLine());
                pre.setPosition(i + 1, bookParser.getPosition());
            }
            // Copies the tail: with 21 temporary lines and 20 slots, pre[1..20] land in slots
            // 0..19. Near the text start the rebuilt page is simply the first screenful from
            // offset 0 and may repeat lines of the page just left.
            for (int i = 1; i <= this.screen.size(); i++) {
                this.screen.setContent(this.screen.size() - i, pre.getContent(pre.size() - i));
                this.screen.setPosition(this.screen.size() - i, pre.getPosition(pre.size() - i));
            }
            // The end offset comes from the temporary page's extra slot, which should equal the
            // old page's start.
            this.screen.setPosition(this.screen.size(), pre.getPosition(pre.size()));

            // Leaves the parser and position at the new page start, so a later composing rebuilds
            // this page.
            position = this.screen.getPosition(0);
            bookParser.setPosition(position);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Shows the last full page of the text using the same backward-then-forward layout as
     * backPage, starting from totalSize instead of the current page. There are no null checks, so
     * missing content throws and is caught, and the method returns true in every case.
     */
    public boolean toChapterEnd() {

        try {
            // Starting from the very end makes the rebuilt page finish at the last character.
            position = bookParser.totalSize;
            bookParser.setPosition(position);
            int size;
            for (size = 0; size < lineNumber * 3; size++) {
                if (size < this.screen.size()) {
                    backLine();
                } else if (changeLine()) {
                    if (bookParser.getPosition() > 0) {
                        size++;
                    }
                    break;
                }
            }
            Screen pre = new Screen(size);
            pre.setPosition(0, bookParser.getPosition());
            for (int i = 0; i < pre.size(); i++) {
                pre.setContent(i, nextLine());
                pre.setPosition(i + 1, bookParser.getPosition());
            }
            for (int i = 1; i <= this.screen.size(); i++) {
                this.screen.setContent(this.screen.size() - i, pre.getContent(pre.size() - i));
                this.screen.setPosition(this.screen.size() - i, pre.getPosition(pre.size() - i));
            }
            this.screen.setPosition(this.screen.size(), pre.getPosition(pre.size()));

            position = this.screen.getPosition(0);
            bookParser.setPosition(position);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 确定当前页面阅读起始位置
     */

    public void setPosition(int position) {
        // Without a parser the stored position and the Screen stay unchanged.
        if (this.bookParser == null) {
            return;
        }
        try {
            // Values above totalSize become totalSize - 1, while totalSize itself is accepted. For
            // a 20000-long text, 25000 becomes 19999, 20000 stays 20000 and -5 becomes 0.
            if (position > this.bookParser.totalSize) {
                this.position = this.bookParser.totalSize - 1;
            } else if (position < 0) {
                this.position = 0;
            } else {
                this.position = position;
            }

            // Lays out synchronously on the calling thread. Unlike doSetPosition, it does not
            // repaint.
            this.composing();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 确定当前页面阅读起始位置
     */
    @UiThread
    public void doSetPosition(int position) {
        // Same clamping as setPosition, applied immediately. The Screen, and therefore
        // getStartPosition, keeps showing the old page until composing has run.
        if (this.bookParser == null) {
            return;
        }
        if (position > this.bookParser.totalSize) {
            this.position = this.bookParser.totalSize - 1;
        } else if (position < 0) {
            this.position = 0;
        } else {
            this.position = position;
        }

        // composing runs inside the observable built by RxUtil.IO2Main. Its own exceptions are
        // caught, so onNext is always emitted and a repaint follows even after a failed layout.
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    composing();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.onNext(true);
                e.onComplete();
            }
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so destroy can dispose a compose that has not finished.
                disposables.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // The null check covers the case where clearContent dropped the view while the
                // compose was running.
                if (bookView != null) {
                    bookView.repaint();
                }
            }
        });
    }

    /**
     * 页面行数组装
     */
    private boolean composing() {
        // Lays out the page starting at position into every Screen slot. A missing parser or
        // screen returns false without changes.
        if (this.bookParser == null || this.screen == null) {
            return false;
        }
        try {
            // The parser is moved first. Each nextLine continues where the previous one stopped,
            // which makes the offset recorded after a line equal to the next line's start.
            this.bookParser.setPosition(position);
            this.screen.setPosition(0, this.position);
            for (int i = 0; i < this.screen.size(); i++) {

                // Once the text runs out, nextLine returns null for the remaining slots. Those
                // become the trailing nulls that getPageSize stops at.
                this.screen.setContent(i, nextLine());
                this.screen.setPosition(i + 1, this.bookParser.getPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure part way leaves the earlier slots refilled and the later ones holding the
            // previous page.
            return false;
        }


        return true;
    }

    /**
     * Re-lays out the current position through the same Rx pattern as doSetPosition, but without
     * clamping or repainting. The optional callback is called from onNext instead.
     */
    public void doComposing(final Runnable callback) {
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // composing catches its own exceptions, so onNext is emitted and the callback runs
                // even when layout failed.
                composing();
                e.onNext(true);
                e.onComplete();
            }
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // A null callback is allowed and simply skipped.
                if (callback != null) {
                    callback.run();
                }
            }
        });


    }

    /**
     * Renders the body in one of three modes: selection (drawSelectText and handles),
     * text-to-speech highlighting, or plain lines. The header and footer follow in every mode. Any
     * exception, such as a missing selection bitmap, is caught and logged, leaving the canvas
     * partly drawn.
     */
    public void draw(Canvas canvas) {


        // With no content, not even the header and footer are drawn.
        if (this.bookParser == null) {
            return;
        }
        try {
            // 设置正文中文字画笔
            paint.setTextAlign(Paint.Align.LEFT);
            // Baseline of row 0 relative to startY: half the line spacing plus the font size. For
            // example 24 / 2 + 48 = 60, so with startY 96 the first baseline is at 156.
            paint.setColor(fontColor);
            paint.setTextSize(fontHeight);
            // 书籍正文中每行文字的Y
            int y = lineSpace / 2 + fontHeight;
            // 判断是否选中文字*
            if (isSelectText) {

                // 清空选中文字缓存
                this.selectText = "";
                // Rebuilds selectText from scratch on every draw, because drawSelectText appends
                // the highlighted characters as it paints.
                int size = this.screen.size();
                for (int i = 0; i < size; i++) {
                    String data = this.screen.getContent(i);
                    if (data != null) {
                        // 绘制每行文字，同时对选中文字进行处理
                        this.drawSelectText(canvas, data, this.startY + y);
                    }
                    // y advances for null slots too, so rows stay aligned.
                    y += this.fontHeight + this.lineSpace;
                }
                // 绘制当前选中范围上下两个光标
                this.drawSelectTextBitmap(canvas);
            }//
            else if (this.screen != null) {


                // 遍历每一行,并绘制新起点
                int pageSize = this.screen.getPageSize();
                // Highlighting path. Rows before startLineIdx and after endLineIdx are drawn in
                // fontColor, rows strictly between are red, and the start and end rows are split
                // at their offsets. For start (2, 5) and end (4, 10): rows 0-1 normal, row 2
                // normal up to char 5 then red, row 3 red, row 4 red up to char 10 then normal,
                // rows 5 and beyond normal.
                if (!ttsPositionState.isEmpty()) {

                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(fontColor);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextSize(fontHeight);
                    // Only non-null rows advance the y value. Since nulls occur only after the
                    // filled rows, this matches the row index here.
                    int startY1 = y;
                    for (int i = 0; i < ttsPositionState.startLineIdx
                            && i < pageSize
                            ; i++) {
                        String str = this.screen.getContent(i);
                        if (str != null) {
                            canvas.drawText(str, this.startX, startY + startY1, this.paint);
                            startY1 += fontHeight + lineSpace;
                        }
                    }

                    // Restarts y at the row just after endLineIdx instead of continuing from the
                    // rows above.
                    startY1 = y + (ttsPositionState.endLineIdx + 1) * (fontHeight + lineSpace);

                    for (int i = ttsPositionState.endLineIdx + 1; i < pageSize; i++) {
                        String str = this.screen.getContent(i);
                        if (str != null) {
                            canvas.drawText(str,
                                    this.startX, startY + startY1, this.paint);
                            startY1 += fontHeight + lineSpace;
                        }
                    }

                    //tts字体高亮显示（红色）
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(Color.RED);
                    paint.setTextSize(fontHeight);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // Rows strictly between the start and end rows are drawn entirely red.
                    startY1 = y + (ttsPositionState.startLineIdx + 1) * (fontHeight + lineSpace);

                    for (int i = ttsPositionState.startLineIdx + 1;
                         i < ttsPositionState.endLineIdx && i < pageSize; i++) {

                        // i stays below pageSize, so the line is non-null.
                        canvas.drawText(this.screen.getContent(i),
                                this.startX, startY + startY1, this.paint);

                        startY1 += fontHeight + lineSpace;
                    }

                    // Start and end fall on the same row: prefix [0, start) normal, [start, end)
                    // red, then [end, length) normal. Each part is placed at startX plus the
                    // measured width of the characters before it; for "abcdef" with offsets 2 and
                    // 4, "cd" is red and starts after the width of "ab".
                    if (ttsPositionState.startLineIdx == ttsPositionState.endLineIdx) {
                        startY1 = y + (ttsPositionState.startLineIdx) * (fontHeight + lineSpace);

                        // A start row beyond the filled rows falls back to an empty string.
                        String str = ttsPositionState.startLineIdx < pageSize ? this.screen.getContent(ttsPositionState.startLineIdx) : "";
                        if (ttsPositionState.startLineOffset > 0) {

                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setColor(fontColor);
                            paint.setTextSize(fontHeight);

                            canvas.drawText(str,
                                    0, ttsPositionState.startLineOffset,
                                    this.startX, startY + startY1, this.paint);
                        }

                        //tts字体高亮显示（红色）
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setColor(Color.RED);
                        paint.setTextSize(fontHeight);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);

                        // The CharSequence form of drawText draws only characters [start, end), so
                        // the row is assembled from pieces at the measured x positions.
                        canvas.drawText(str,
                                ttsPositionState.startLineOffset, ttsPositionState.endLineOffset,
                                this.startX + paint.measureText(str, 0, ttsPositionState.startLineOffset),
                                this.startY + startY1, this.paint);

                        if (ttsPositionState.endLineOffset < str.length()) {

                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setColor(fontColor);
                            paint.setTextSize(fontHeight);

                            canvas.drawText(str, ttsPositionState.endLineOffset, str.length(),
                                    this.startX + paint.measureText(str, 0, ttsPositionState.endLineOffset),
                                    this.startY + startY1, this.paint);
                        }

                    } else {
                        // Start and end on different rows: the tail of the start row from
                        // startLineOffset is red, and the head of the end row up to endLineOffset
                        // is red.
                        startY1 = y + (ttsPositionState.startLineIdx) * (fontHeight + lineSpace);
                        String str = ttsPositionState.startLineIdx < pageSize ? this.screen.getContent(ttsPositionState.startLineIdx) : "";

                        if (ttsPositionState.startLineOffset > 0) {

                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setColor(fontColor);
                            paint.setTextSize(fontHeight);

                            canvas.drawText(str,
                                    0, ttsPositionState.startLineOffset,
                                    this.startX, startY + startY1, this.paint);

                        }
                        if (ttsPositionState.startLineOffset < str.length()) {

                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setColor(Color.RED);
                            paint.setTextSize(fontHeight);

                            canvas.drawText(str,
                                    ttsPositionState.startLineOffset, str.length(),
                                    this.startX + paint.measureText(str, 0, ttsPositionState.startLineOffset),
                                    this.startY + startY1, this.paint);
                        }

                        // When the end row lies past the filled rows, as when a segment ends at
                        // the next row's offset 0 at the page bottom, an empty string is used and
                        // nothing is drawn.
                        str = ttsPositionState.endLineIdx < pageSize ? this.screen.getContent(ttsPositionState.endLineIdx) : "";
                        startY1 = y + (ttsPositionState.endLineIdx) * (fontHeight + lineSpace);

                        if (ttsPositionState.endLineOffset > 0) {

                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setColor(Color.RED);
                            paint.setTextSize(fontHeight);
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);

                            canvas.drawText(str,
                                    0, ttsPositionState.endLineOffset,
                                    this.startX, startY + startY1, this.paint);
                        }

                        if (ttsPositionState.endLineOffset < str.length()) {

                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setColor(fontColor);
                            paint.setTextSize(fontHeight);
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);

                            canvas.drawText(str, ttsPositionState.endLineOffset, str.length(),
                                    this.startX + paint.measureText(str, 0, ttsPositionState.endLineOffset),
                                    this.startY + startY1, this.paint);
                        }
                    }


                } else {
                    // Plain path: each filled row is drawn at its row position, and y advances one
                    // row per line.
                    for (int i = 0; i < pageSize; i++) {

                        String str = this.screen.getContent(i);
                        if (str != null) {
                            if (i < ttsPositionState.startLineIdx || i > ttsPositionState.endLineIdx) {
                                // 绘制行

                                paint.setTextAlign(Paint.Align.LEFT);
                                paint.setColor(fontColor);
                                paint.setTextSize(fontHeight);

                                canvas.drawText(str, this.startX, startY + y, this.paint);
                            }
                            if (str != null) {
                                canvas.drawText(str, this.startX, startY + y, this.paint);
                            }
                            // 行递进
                            y += this.fontHeight + this.lineSpace;
                        }
                    }

                }
            }
            // The header and footer are drawn after the body in both the selection and normal
            // paths.
            this.drawTopText(canvas);
            // 绘制底部字体
            this.drawBottomText(canvas);
            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制选中文字和处理
     *
     * @param startY   每行计算起点
     */
    private void drawSelectText(Canvas canvas, String tempLine, int startY) {
        // Paints one row at baseline startY and adds any highlighted characters to selectText.
        // Which of the five branches applies depends on how the baseline sits against the two
        // handle heights.
        int x = this.startX;
        // The highlight band spans one full row around the baseline. With baseline 156, fontHeight
        // 48, lineSpace 24 and correction 8, the band is y1 = 156 - 48 - 12 + 8 = 104 to y2 = 156
        // + 12 + 8 = 176, which is 72 px, exactly one row.
        int y1 = startY - this.fontHeight - this.lineSpace / 2 + this.fontHeightCorrectionValue;
        int y2 = startY + this.lineSpace / 2 + this.fontHeightCorrectionValue;
        // 判断范围内是否只有一行，因为一句话可能占好几行
        if ((this.selectBottomY - this.selectTopY) <= (this.lineSpace + this.fontHeight)
                && startY > this.selectTopY
                && startY < this.selectBottomY) {
            // One-row selection: characters whose left edge lies in [selectTopX, selectBottomX)
            // are highlighted, all others are drawn normally.
            for (int i = 0; i < tempLine.length(); i++) {
                String text = tempLine.substring(i, i + 1);
                int charWidth = (int) this.paint.measureText(text);
                if (x >= this.selectTopX && x < this.selectBottomX) {
                    this.selectText += text;
                    this.paint.setColor(this.selectBgColor);
                    canvas.drawRect(x, y1, x + charWidth, y2, this.paint);
                    this.paint.setColor(this.selectFontColor);
                    canvas.drawText(text, x, startY, paint);

                    // A handle closer than one character width to a glyph edge snaps to that edge,
                    // so the handles line up with characters on the next draw.
                    if ((Math.abs(x - this.selectTopX) < charWidth)) {
                        this.selectTopX = x;
                    }
                    if ((Math.abs(this.selectBottomX - x) < charWidth)) {
                        this.selectBottomX = x + charWidth;
                    }
                } else {
                    // 设置正文中文字画笔
                    this.paint.setColor(fontColor);
                    // 有左向右绘制文字
                    canvas.drawText(text, x, startY, paint);
                }
                x += charWidth;
            }
            this.paint.setColor(this.selectBgColor);
            // Extends the band from the larger of the text end and the top handle to the bottom
            // handle, covering space past the last glyph.
            x = this.selectTopX - x > 0 ? this.selectTopX : x;
            if (x < this.selectBottomX) {
                canvas.drawRect(x, y1, this.selectBottomX, y2, this.paint);
            }
        }//*确定选中笔划第一行和一行内中间部分高亮。选中第一行起点为赋值为根据手指移动后的绝对值定位上下分别第N行
        else if (startY >= this.selectTopY && startY <= this.selectTopY + this.lineSpace + this.fontHeight) {
            // First row of a multi-row selection. Leading full-width spaces (U+3000) are treated
            // as blank, so the highlight starts at the first real character.
            this.isTopBlank = true;
            for (int i = 0; i < tempLine.length(); i++) {
                String text = tempLine.substring(i, i + 1);
                int charWidth = (int) this.paint.measureText(text);
                // The first character that is not a full-width space ends the blank run for the
                // rest of the row.
                if (this.isTopBlank
                        && !text.equals("　")) {
                    this.isTopBlank = false;
                }
                if (x >= this.selectTopX
                        && !this.isTopBlank) {
                    this.selectText += text;
                    this.paint.setColor(this.selectBgColor);
                    // The row's last character stretches the band to the right margin, so the
                    // highlight flows into the next row.
                    if (i == tempLine.length() - 1) {
                        canvas.drawRect(x, y1, this.width - this.margin, y2, this.paint);
                    } else {
                        canvas.drawRect(x, y1, x + charWidth, y2, this.paint);
                    }

                    this.paint.setColor(this.selectFontColor);
                    canvas.drawText(text, x, startY, paint);
                    // 记录当前坐标，当上方光标处于一行中间时，选中文字第一行的起点为该坐标
                    if ((Math.abs(x - this.selectTopX) < charWidth)) {

                        this.selectTopX = x;
                        this.selectTopY = y1;
                    }
                } else {
                    // 设置正文中文字画笔
                    this.paint.setColor(fontColor);
                    canvas.drawText(text, x, startY, paint);
                }
                x += charWidth;
                // 在一行里寻找可以高亮显示的起点
                if (this.isTopBlank) {
                    // While still in the leading blank run, the top handle is pushed past each
                    // blank character, so it ends up at the first real character.
                    this.selectTopX = x;
                }
            }

            // If the top handle lies beyond the row's last glyph, the band still runs from the
            // handle to the right edge of the column.
            if (this.selectTopX > x) {
                this.paint.setColor(this.selectBgColor);
                canvas.drawRect(this.selectTopX, y1, this.width - this.startX, y2, this.paint);
            }
        }// 选中范围中间的整行全部高亮
        else if (startY > this.selectTopY + this.lineSpace + this.fontHeight
                && startY < this.selectBottomY - this.lineSpace - this.fontHeight) {
            // Rows fully between the handles are highlighted whole, and their full text joins the
            // selection.
            this.selectText += tempLine;
            this.paint.setColor(this.selectBgColor);
            canvas.drawRect(x, y1, this.width - this.margin, y2, this.paint);
            this.paint.setColor(this.selectFontColor);
            // 有左向右绘制文字
            canvas.drawText(tempLine, x, startY, paint);
        }// 选中范围的最后一行
        else if (startY <= this.selectBottomY
                && startY >= this.selectBottomY - this.lineSpace - this.fontHeight) {

            // Last row of a multi-row selection: characters left of the bottom handle are
            // highlighted.
            for (int i = 0; i < tempLine.length(); i++) {
                String text = tempLine.substring(i, i + 1);
                int charWidth = (int) this.paint.measureText(text);

                if (x < this.selectBottomX) {
                    this.selectText += text;
                    this.paint.setColor(this.selectBgColor);
                    canvas.drawRect(x, y1, x + charWidth, y2, this.paint);
                    this.paint.setColor(this.selectFontColor);
                    canvas.drawText(text, x, startY, paint);
                    // The bottom handle snaps to the nearest glyph edge, or to the end of the
                    // row's text when the row ends inside the selection, and its y moves to the
                    // band bottom.
                    if ((Math.abs(this.selectBottomX - x) < charWidth)
                            || i == tempLine.length() - 1) {
                        this.selectBottomX = x + charWidth;
                        this.selectBottomY = y2;
                    }
                } else {
                    // 设置正文中文字画笔
                    this.paint.setColor(fontColor);
                    // 有左向右绘制文字
                    canvas.drawText(text, x, startY, paint);
                }
                x += charWidth;
            }
            // An empty last row still gets a band from the column start to the bottom handle, so
            // the selection's end stays visible.
            if (tempLine.length() <= 0) {
                this.paint.setColor(this.selectBgColor);
                canvas.drawRect(this.startX, y1, this.selectBottomX, y2, this.paint);
            }

        }// 不在选中文字范围之内的文字，设置画笔为正文中的画笔
        else {

            // Rows outside the selection are drawn as plain text and add nothing to selectText.
            this.paint.setColor(fontColor);
            canvas.drawText(tempLine, x, startY, paint);
        }
    }

    /**
     * 绘制选中文字范围内上下两个光标
     */
    private void drawSelectTextBitmap(Canvas canvas) {
        // 绘制上方位图
        canvas.drawBitmap(this.selectBitmap, this.selectTopX - this.selectBitmapWidth / 2,
                this.selectTopY - this.selectBitmap.getHeight() + 1, this.paint);
        // A white bar one pixel larger on each side is drawn under a black bar, giving the one-row
        // caret a light outline. The caret is 2 * selectTextLineWidth wide, 4 px with the value
        // from setSetting. The top bitmap sits above topY and the bottom bitmap hangs below
        // bottomY, both centered on their x.
        this.paint.setColor(Color.WHITE);
        canvas.drawRect(this.selectTopX - this.selectTextLineWidth - 1, this.selectTopY, this.selectTopX +
                selectTextLineWidth + 1, this.selectTopY + this.fontHeight + this.lineSpace + 1, this.paint);
        this.paint.setColor(Color.BLACK);
        canvas.drawRect(this.selectTopX - this.selectTextLineWidth, this.selectTopY, this.selectTopX +
                selectTextLineWidth, this.selectTopY + this.fontHeight + this.lineSpace, this.paint);

        // 绘制下方位图
        canvas.drawBitmap(this.selectBitmap, this.selectBottomX - this.selectBitmapWidth / 2, this.selectBottomY, this.paint);
        // The bottom caret extends one row upward from selectBottomY, matching the band bottom
        // that drawSelectText snaps it to.
        this.paint.setColor(Color.WHITE);
        canvas.drawRect(this.selectBottomX - this.selectTextLineWidth - 1, this.selectBottomY -
                (this.fontHeight + this.lineSpace) - 1, this.selectBottomX + this.selectTextLineWidth + 1, this.selectBottomY, this.paint);
        this.paint.setColor(Color.BLACK);
        canvas.drawRect(this.selectBottomX - this.selectTextLineWidth, this.selectBottomY -
                (this.fontHeight + this.lineSpace), this.selectBottomX + this.selectTextLineWidth, this.selectBottomY, this.paint);
    }

    /**
     * 开始选中文字
     */
    public void startSelectText(Bitmap selectBitmap) {
        // The bitmap is required before the next draw, because drawSelectTextBitmap draws it
        // without a null check.
        this.selectBitmap = selectBitmap;
        this.selectBitmapWidth = this.selectBitmap.getWidth();
        this.isSelectText = true;
        this.selectText = "";
        // Places a one-row selection around the middle filled row. With startX 36 and fontHeight
        // 48, the top handle starts at x 84.
        this.selectTopX = this.startX + this.fontHeight;
        // With 13 filled rows, 13 / 2 = 6, so with startY 96 and 72 px rows, topY = 96 + 6 * 72 =
        // 528.
        this.selectTopY = this.startY + (this.fontHeight + this.lineSpace) * (this.screen.getPageSize() / 2);
        // With width 1080 this gives 1080 - 36 - 48 - 24 = 972, one and a half characters in from
        // the right edge of the column.
        this.selectBottomX = this.width - this.startX - this.fontHeight - this.fontHeight / 2;
        // One row below the top handle, so drawSelectText starts in its one-row branch.
        this.selectBottomY = this.selectTopY + this.lineSpace + this.fontHeight;
    }

    /**
     * A null or empty footer title becomes "" so length checks below cannot fail.
     */
    private void drawBottomText(Canvas canvas) {
        if (TextUtils.isEmpty(bottomContent)) {
            bottomContent = "";
        }
        // Room for the title is the width minus eight footer characters reserved for the percent
        // and time.
        int bookNameWidth = width - bottomTimeLength;
        int nameLength = bookNameWidth / bottomFontHeight;
        // Truncation assumes every character is bottomFontHeight wide. With width 1080 and a 36 px
        // font, (1080 - 288) / 36 = 22 characters are kept before "...".
        String name = (bottomContent.length() > nameLength)
                ? (bottomContent.substring(0, nameLength) + "...")
                : bottomContent;
        // "设置画笔左对齐"
        paintBottom.setTextAlign(Paint.Align.LEFT);
        // 底部文字
        canvas.drawText(name, sidePadding + bottomMargin,
                (height - bottomMargin), paintBottom);
        // 设置画笔右对齐
        paintBottom.setTextAlign(Paint.Align.RIGHT);
        // 底部进度与时间
        canvas.drawText(getPercent() + "  " + sdf.format(new Date()), width - sidePadding - bottomMargin, (height - bottomMargin), paintBottom);
    }

    /**
     * Centers the title in the header, cut to a character count that assumes each glyph is
     * bottomFontHeight wide. The baseline sits at topMargin * 2 + topHeight / 2, for example 20 +
     * 28 = 48.
     */
    private void drawTopText(Canvas canvas) {
        // Reserves 80 px in total; with width 1080 and a 36 px font, 1000 / 36 = 27 characters are
        // kept.
        int length = width - 80;
        int nameLength = length / bottomFontHeight;
        // Titles longer than that are cut and followed by "...".
        String name = topContent.length() > nameLength ? topContent.substring(0, length / bottomFontHeight) + "..." : topContent;
        // "设置画笔居中对齐"
        paintBottom.setTextAlign(Paint.Align.CENTER);
        // 顶部文字
        canvas.drawText(name,
                width / 2, topMargin * 2 + topHeight / 2, paintBottom);
        // 设置画笔居中对齐
        paintBottom.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Two 10 px margins, the title font size and 10 px more; with a 36 px font that is 66.
     */
    public int getHeaderHeight() {
        return 2 * topMargin + bottomFontHeight + 10;
    }

    /**
     * Same formula as getHeaderHeight, using bottomMargin.
     */
    public int getFooterHeight() {
        return 2 * bottomMargin + bottomFontHeight + 10;
    }

    public String getFirstLine() {
        if (screen == null) {
            return "";
        }
        String with = "";
        for (int i = 0; i < this.screen.size(); i++) {
            String data = this.screen.getContent(i);
            if (data == null || data.length() == 0) {
                continue;
            }
            data = data.trim();
            char[] s = data.toCharArray();
            for (int j = 0; j < s.length && with.length() < 10; j++) {
                char c = s[j];
                // trim left full-width indentation in place, so it is skipped here until the first
                // real character has been collected.
                if (with.length() <= 0 && (c == '　' || c == ' ')) {
                    continue;
                }
                with += String.valueOf(c);
            }
            return with;
        }
        return "";
    }

    /**
     * All three TTS hooks only reset the shared state. Which path draw takes next depends on
     * whether that state then reports empty.
     */
    public void resetTTSReadingState() {
        ttsPositionState.reset();
    }

    public void startTTS() {
        ttsPositionState.reset();
    }

    public void closeTTS() {
        ttsPositionState.reset();
    }

    /**
     * Builds the next chunk of page text to speak and records where it ends in ttsPositionState.
     * Chunks stop at a paragraph start, at punctuation once about 90 characters are collected, or
     * after 120 characters; otherwise they run to the page end. An empty page, or a next section
     * starting past the filled rows, throws TTSPageReadToEndException.
     */
    public String getTTSReadContentParagraph() throws TTSContentNotReadyException, TTSPageReadToEndException {

        // A missing Screen or an empty page ends reading of this page.
        if (screen != null && screen.getPageSize() > 0) {

            StringBuilder text = new StringBuilder();
            // nextSection moves the state on from the previous chunk before the bounds check
            // below.
            ttsPositionState.nextSection();
            Log.d("TTS", ttsPositionState.toString());
            // The page has been read through.
            if (ttsPositionState.endLineIdx >= screen.getPageSize()) {
                throw new TTSPageReadToEndException();
            }

            // 是否在页内找到了本段的结束位置
            boolean read = false;
            int i;
            // i survives the loop, so it can mark the page end when no boundary is found.
            for (i = ttsPositionState.startLineIdx
                    ; i < screen.getPageSize()
                    ; i++) {
                String src = screen.getContent(i);
                // A row beginning with two full-width spaces starts a new paragraph. Once text has
                // been collected, the chunk ends at the close of the previous row.
                if (text.length() > 0 && src.startsWith("　　")) {
                    ttsPositionState.endLineIdx = i - 1;
                    ttsPositionState.endLineOffset = screen.getContent(i - 1).length();
                    read = true;
                    break;
                }
                // Only the first row is cut at the saved offset. If the offset is at or past the
                // row end, the row contributes nothing and reading moves to the next row.
                if (i == ttsPositionState.startLineIdx) {
                    int start = ttsPositionState.startLineOffset;
                    start = start < 0 ? 0 : start;
                    if (start >= src.length()) {
                        continue;
                    }
                    src = src.substring(start);
                }

                int length = text.length() + src.length();
                // Rows are taken whole while the running total stays under 90. For example, after
                // two 30-character rows, a third row makes 90 and goes to the punctuation branch.
                if (length < 90) {
                    text.append(src);
                } else {
                    Matcher matcher = punctuationPattern.matcher(src);
                    // Takes the row up to and including its first punctuation mark. If the third
                    // row has "，" at index 10, 11 characters are added and the chunk ends at (row,
                    // 11).
                    if (matcher.find()) {
                        int s1 = matcher.start();
                        text.append(src.substring(0, s1 + 1));
                        // Punctuation as the row's last character ends the chunk at the start of
                        // the next row instead of at the row's end.
                        if (s1 >= src.length() - 1) {
                            ttsPositionState.endLineIdx = i + 1;
                            ttsPositionState.endLineOffset = 0;
                        } else {
                            ttsPositionState.endLineIdx = i;
                            ttsPositionState.endLineOffset = s1 + 1;
                        }
                        read = true;
                        break;
                    } else if (text.length() + src.length() >= 120) {
                        // With no punctuation, the row is taken whole once the total reaches 120,
                        // and the next chunk starts on the following row.
                        text.append(src);
                        ttsPositionState.endLineIdx = i + 1;
                        ttsPositionState.endLineOffset = 0;
                        read = true;
                        break;
                    } else {
                        text.append(src);
                    }
                }
            }
            // No boundary was found on this page, so the end marker becomes the page length, and
            // the next call's bounds check then reports the page as finished.
            if (!read) {
                ttsPositionState.endLineIdx = i;
                ttsPositionState.endLineOffset = 0;
            }
            return text.toString();
        }
        // Also covers a null Screen.
        throw new TTSPageReadToEndException();
    }


    /**
     * Full teardown: clearContent drops the parser and view, the Screen is discarded so paging and
     * draw have nothing to show, and the selection bitmap is recycled.
     */
    public synchronized void destroy() {
        clearContent();
        // 清空页面对象，清空整个字节数据
        screen = null;
        try {
            // The reference is nulled in every case, even if recycling fails.
            if (selectBitmap != null && !selectBitmap.isRecycled()) {
                selectBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.selectBitmap = null;
        }
        // Disposes any pending compose, so its repaint or callback does not run on a destroyed
        // page.
        disposables.clear();

    }
}
