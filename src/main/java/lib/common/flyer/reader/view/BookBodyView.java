/*
 * Lays out a book's text into a fixed grid of screen lines and paints them on an Android Canvas,
 * with a title header, a footer showing progress and clock, a text-selection overlay and a reading
 * highlight for text-to-speech. setSetting supplies the font and margin values that flushPage uses
 * to size the grid, so it has to run first. composing, nextPage, backPage and toChapterEnd then
 * fill the inner Screen by pulling characters from the BookParser through nextLine, backLine and
 * changeLine, which measure every character with the shared Paint. The Screen keeps each line's
 * text and the book offset where that line begins, and paging, the percentage and the read
 * progress all work from those offsets. Touch events move the two selection handles, and
 * getTTSReadContentParagraph splits the page into spoken chunks whose bounds, stored in ttsState,
 * tell draw which text to colour.
 */
package lib.common.flyer.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import java.io.EOFException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.common.flyer.reader.parser.BookParser;
import lib.common.utils.AppSettings;
import lib.common.utils.ContentUtils;

import org.obdanor.tts.TTSContentNotReadyException;
import org.obdanor.tts.TTSPageReadToEndException;
import org.obdanor.tts.TTSPositionState;

import taobe.tec.jcc.JChineseConvertor;

/**
 * 图书内容面板管理界面
 * 
 */
public class BookBodyView {
	/**
	 * One page of laid-out text: content[i] is line i, positions[i] is the book offset where line
	 * i starts, and positions[size] is the offset just past the last line, which nextPage and
	 * getEndPosition read. Every accessor locks on the instance.
	 */
	private static class Screen {
		/**
		 * 每一行内容
		 */
		private String content[];

		/**
		 * 某一行结束的位置 length+1
		 */
		private int positions[];

		/**
		 * positions gets one extra slot so that the end offset of the final line fits after the
		 * start offsets of all lines.
		 */
		public Screen(int line_number) {
			content = new String[line_number];
			positions = new int[line_number + 1];
		}

		/**
		 * 默认屏幕大小
		 * 
		 * @return
		 */
		public synchronized int size() {
			return content.length;
		}

		/**
		 * 当前屏幕实际大小
		 * 
		 * @return
		 */
		public int getPageSize() {
			// nextLine returns null once the book is exhausted, so the first null slot marks where
			// real content stops. A final page with 7 filled lines in a 20-line screen reports 7.
			synchronized (this) {
				for (int i = 0; i < content.length; i++) {
					if (content[i] == null) {
						return i;
					}
				}
				return content.length;
			}
		}

		public synchronized void setPosition(int line, int pos) {
			positions[line] = pos;
		}

		public synchronized void setContent(int line, String value) {
			content[line] = value;
		}

		public synchronized int getPosition(int line) {
			return positions[line];
		}

		public synchronized String getContent(int line) {
			return content[line];
		}

		/**
		 * clear up
		 */
		void clear() {
			// Content is nulled, not emptied, so getPageSize reports 0 afterwards.
			synchronized (this) {
				for (int i = content.length - 1; i >= 0; i--) {
					content[i] = null;
					positions[i] = 0;
				}
			}
		}
	}

	/**
	 * Source of characters and offsets. Layout moves its read position with setPosition,
	 * readNextChar and readBackChar, and also shifts its index field directly to give back a
	 * character.
	 */
	private BookParser bookParser;
	private Screen screen;
	private int width = 0;
	private int height = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int fontHeight = 20;
	private int fontHeightCorrectionValue = 0;
	private int margin;
	private int lineSpace;
	private int startX = 0;
	private int startY = 0;
	private int lineWidth;
	/**
	 * Number of text rows that fit on the page, computed in flushPage; the backward scans are
	 * capped at three times this value.
	 */
	private int lineNumber = 0;
	/**
	 * Scratch buffer reused by nextLine and backLine; each call resets its length before filling
	 * it.
	 */
	private StringBuffer buffer = new StringBuffer(256);
	/**
	 * 当前屏幕初始位置
	 */
	private int position = 0;
	private int fontColor;
	private DecimalFormat mFormat = new DecimalFormat("0.00");
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private PopupWindow selectTextDialog;
	private boolean isSelectText = false;
	private String selectText = "";
	private int selectFontColor;
	private int selectBgColor;
	private int selectTopX;
	private int selectTopY = 0;
	private int selectBottomX;
	private int selectBottomY = 0;
	private Bitmap selectBitmap;
	private int selectBitmapWidth = 0;
	private boolean isTounchSelectTopBitmap;
	private boolean isTounchSelectBottomBitmap = false;
	private boolean isTopBlank = false;
	private Paint paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int topHeight = 0;
	private int topMargin = 0;
	private int bottomHeight = 0;
	private int bottomMargin = 0;
	private int bottomTimeLength = 0;
	private int bottomFontHeight = 0;
	private String bottomContent = "";
	private String topContent = "";
	private int selectTextLineWidth;
	protected int horizontalPadding = 10;

	/**
	 * Only the parser and the header and footer strings are stored here; setSetting and then
	 * flushPage must run before drawing or paging, because screen is still null until flushPage.
	 */
	public BookBodyView(BookParser parser, String topText, String bottomText) {
		this.bookParser = parser;
		this.bottomContent = bottomText;
		this.topContent = topText;
	}

	public boolean isSelectText() {
		return isSelectText;
	}

	/**
	 * Sets the text paint, selection colours and the header and footer geometry. The header and
	 * footer heights are each twice a 10px margin plus the title font size from resources.
	 * topHeight is built from bottomMargin, which equals topMargin at 10, so the two heights come
	 * out the same.
	 */
	public void setSetting(int marginvalue, int lineSpace, int fontsize,
			int fontColor, int selectFontColor, int selectBgColor,
			boolean isBold, boolean isUnderLine, String fontPath) {
		this.bottomFontHeight = XApp.getInstance()
				.getResources()
				.getDimensionPixelSize(R.dimen.read_page_header_title_size);
		this.selectTextLineWidth = 2;
		bottomMargin = 10;
		bottomHeight = bottomMargin * 2;
		bottomHeight += XApp
				.getInstance()
				.getResources()
				.getDimensionPixelSize(R.dimen.read_page_header_title_size);
		topMargin = 10;
		topHeight = bottomMargin * 2;
		topHeight += XApp
				.getInstance()
				.getResources()
				.getDimensionPixelSize(R.dimen.read_page_header_title_size);
		// Width kept free on the right of the footer for the percentage and clock, taken as eight
		// footer characters. With a 24px footer font that is 192px.
		bottomTimeLength = bottomFontHeight * 8;
		this.horizontalPadding = 8;
		// The fixed 8px horizontal padding is added to the caller's margin; flushPage subtracts
		// this margin on both sides to get the usable line width.
		this.margin = marginvalue + this.horizontalPadding;
		this.lineSpace = lineSpace;
		this.fontHeight = fontsize;
		// A sixth of the font size, used to push the selection rectangles down so they sit over
		// the glyphs rather than above them.
		this.fontHeightCorrectionValue = this.fontHeight / 6;
		this.fontColor = fontColor;
		this.selectFontColor = selectFontColor;
		this.selectBgColor = selectBgColor;
		paint.setTextSize(fontsize);
		paint.setFakeBoldText(isBold);
		// 清除着色器
		paint.setShader(null);
		// A non-empty path loads a typeface from that file; otherwise the system sans-serif face
		// is used.
		if (fontPath != null && !fontPath.equalsIgnoreCase("")) {
			Typeface face = Typeface.createFromFile(fontPath);
			paint.setTypeface(face);
		} else {
			paint.setTypeface(Typeface.SANS_SERIF);
		}
		paintBottom.setColor(fontColor);
		paintBottom.setTextSize(bottomFontHeight);
		paintBottom.setTypeface(Typeface.SANS_SERIF);

	}

	/**
	 * 绘制
	 * 
	 * @param g
	 */
	public void draw(Canvas g) {
		try {

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(fontColor);
			paint.setTextSize(fontHeight);
			// Baseline of the first row relative to startY: half the line spacing plus the font
			// height. With fontHeight 30 and lineSpace 10 the rows have baselines at startY+35,
			// startY+75, startY+115, and so on.
			int y = lineSpace / 2 + fontHeight;

			// 如果是选择文字的模式
			if (this.isSelectText) {
				// 重置选中的文字
				this.selectText = "";
				// In selection mode every row goes through drawSelectText, which paints the row
				// and rebuilds selectText from scratch on each frame. Null rows are skipped, but y
				// still moves down one row.
				for (int i = 0, size = this.screen.size(); i < size; i++) {
					String text = this.screen.getContent(i);
					if (text != null) {
						drawSelectText(g, text, y + this.startY);
					}
					y += this.fontHeight + this.lineSpace;
				}
				// 画出选中的BITMAP
				drawSelectTextBitmap(g);
			} else {
				// 绘制字符
				if (this.screen != null) { // support tts
					// Rows at or after this index are null, so the loops below stop there.
					int pageSize = screen.getPageSize();
					// When ttsState holds a reading section, rows outside it are drawn in the
					// normal colour and the section in highlightColor. The first and last rows of
					// the section are split at startLineOffset and endLineOffset.
					if (!ttsState.isEmpty()) {
						// 先绘制非高亮朗读
						paint.setTextAlign(Paint.Align.LEFT);
						paint.setColor(fontColor);
						paint.setStyle(Style.FILL_AND_STROKE);
						paint.setTextSize(fontHeight);
						// 朗读高亮颜色
						int readingColor = highlightColor;
						int beforeY = y;
						// Rows before the first row of the section, drawn normally.
						for (int i = 0, startLine = ttsState.startLineIdx; i < startLine
								&& i < pageSize; i++) {
							String text = this.screen.getContent(i);
							if (text != null) {
								g.drawText(text, startX, this.startY + beforeY, paint);
								beforeY += fontHeight + lineSpace;
							}
						}

						// Rows after the last row of the section. Their baselines begin one row
						// below endLineIdx.
						int nextLineY = y + (ttsState.endLineIdx + 1)
								* (fontHeight + lineSpace);
						int lastPageLine = ttsState.endLineIdx;
						while (++lastPageLine < pageSize && lastPageLine < pageSize) {
							String line = this.screen.getContent(lastPageLine);
							if (line != null) {
								g.drawText(line, startX, this.startY
										+ nextLineY, paint);
								nextLineY += fontHeight + lineSpace;
							}
						}

						paint.setTextAlign(Paint.Align.LEFT);
						paint.setColor(readingColor);
						paint.setTextSize(fontHeight);
						paint.setStyle(Style.FILL_AND_STROKE);

						// 绘制朗读中的段落
						int readingY = y + (ttsState.startLineIdx + 1)
								* (fontHeight + lineSpace);
						// Rows strictly between the start and end rows are read in full and drawn
						// entirely in the reading colour.
						for (int i = ttsState.startLineIdx + 1; i < ttsState.endLineIdx
								&& i < pageSize; i++) {
							String text = this.screen.getContent(i);
							g.drawText(text, startX, this.startY + readingY, paint);
							readingY += fontHeight + lineSpace;
						}

						// 起始与结束在一行
						if (ttsState.startLineIdx == ttsState.endLineIdx) {
							// Start and end fall on one row, which is drawn as up to three pieces:
							// [0,start) normal, [start,end) highlighted, [end,length) normal. If
							// the index is past the page, an empty string is used.
							int lineY = y + ttsState.startLineIdx
									* (fontHeight + lineSpace);
							String line = ttsState.startLineIdx < pageSize ? this.screen
									.getContent(ttsState.startLineIdx) : "";
							// 起始不在行首
							if (ttsState.startLineOffset > 0) {
								// 先画出起始之前的文字
								paint.setTextAlign(Paint.Align.LEFT);
								paint.setColor(fontColor);
								paint.setTextSize(fontHeight);
								g.drawText(line, 0, ttsState.startLineOffset,
										startX, startY + lineY, paint);
							}
							// 再画出中间高亮文字
							paint.setTextAlign(Paint.Align.LEFT);
							paint.setColor(readingColor);
							paint.setTextSize(fontHeight);
							paint.setStyle(Style.FILL_AND_STROKE);
							// Each piece is placed after the measured width of the text before it.
							// For example, with startLineOffset 3 the highlighted part begins at
							// startX plus the width of the first three characters.
							g.drawText(
									line, // 中间部分
									ttsState.startLineOffset,
									ttsState.endLineOffset,
									startX
											+ paint.measureText(line, 0,
													ttsState.startLineOffset),
									this.startY + lineY, paint);

							// The normal tail is drawn only when the highlight stops before the
							// end of the row.
							if (ttsState.endLineOffset < line.length()) {
								// 后一部分文字
								paint.setTextAlign(Paint.Align.LEFT);
								paint.setColor(fontColor);
								paint.setTextSize(fontHeight);
								g.drawText(line, ttsState.endLineOffset, line
										.length(),
										startX
												+ paint.measureText(line,
														0, ttsState.endLineOffset),
										this.startY + lineY, paint);
							}
						} else {
							// Multi-row section, first row: the characters before startLineOffset
							// are drawn normally and the rest of the row is highlighted.
							String text = ttsState.startLineIdx < pageSize ? this.screen
									.getContent(ttsState.startLineIdx) : "";
							int startLineY = y + ttsState.startLineIdx * (fontHeight + lineSpace);
							if (ttsState.startLineOffset > 0) { // 起始之前部，需要普通字体
								paint.setStyle(Style.FILL_AND_STROKE);
								// 画出起始
								paint.setTextAlign(Paint.Align.LEFT);
								paint.setColor(fontColor);
								paint.setTextSize(fontHeight);
								g.drawText(text, 0, ttsState.startLineOffset,
										startX, this.startY + startLineY, paint);
							}

							// If the offset is at or past the row length, nothing on this row is
							// highlighted.
							if (ttsState.startLineOffset < text.length()) {
								paint.setTextAlign(Paint.Align.LEFT);
								paint.setStyle(Style.FILL_AND_STROKE);
								paint.setColor(readingColor);
								paint.setTextSize(fontHeight);
								g.drawText(
										text,
										ttsState.startLineOffset,
										text.length(),
										startX
												+ paint.measureText(text,
														0,
														ttsState.startLineOffset),
										this.startY + startLineY, paint);
							}

							// Multi-row section, last row: [0,endLineOffset) is highlighted and
							// the remainder is drawn normally. When endLineIdx is past the page,
							// the empty string makes both steps draw nothing.
							String highlightLine = ttsState.endLineIdx < pageSize ? this.screen
									.getContent(ttsState.endLineIdx) : "";
							int endLineY = y + ttsState.endLineIdx * (fontHeight + lineSpace);
							if (ttsState.endLineOffset > 0) {
								paint.setTextAlign(Paint.Align.LEFT);
								paint.setColor(readingColor);
								paint.setTextSize(fontHeight);
								paint.setStyle(Style.FILL_AND_STROKE);
								g.drawText(highlightLine, 0,
										ttsState.endLineOffset, startX,
										this.startY + endLineY, paint);
							}

							if (ttsState.endLineOffset < highlightLine.length()) {
								paint.setTextAlign(Paint.Align.LEFT);
								paint.setColor(fontColor);
								paint.setTextSize(fontHeight);
								paint.setStyle(Style.FILL_AND_STROKE);
								g.drawText(
										highlightLine,
										ttsState.endLineOffset,
										highlightLine.length(),
										startX
												+ paint.measureText(
														highlightLine,
														0,
														ttsState.endLineOffset),
										this.startY + endLineY, paint);
							}
						}
					} else {
						// 绘制状态中的段落(默认全显示)
						for (int i = 0; i < pageSize; i++) {
							// No reading section: each non-null row is drawn in turn, moving down
							// one row height each time.
							String text = this.screen.getContent(i);
							if (text != null) {
								if (i < ttsState.startLineIdx
										|| i > ttsState.endLineIdx) {
									paint.setTextAlign(Paint.Align.LEFT);
									paint.setColor(fontColor);
									paint.setTextSize(fontHeight);
									g.drawText(text, startX, this.startY + y,
											paint);
								}

								if (text != null) {
									g.drawText(text, startX, this.startY + y,
											paint);
								}
								y += fontHeight + lineSpace;
							}
						}
					}
				}
			}
			// Header and footer are drawn after the body, whatever mode the body was drawn in.
			drawTopText(g);
			drawBottomText(g);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画出底部的文章名称、信息
	 * 
	 * @param g
	 */
	private void drawBottomText(Canvas g) {
		if (TextUtils.isEmpty(this.bottomContent)) {
			this.bottomContent = "";
		}
		// Maximum footer title length in characters, treating each character as one font-height
		// wide. With width 720 and a 24px font: (720-192)/24 = 22 characters, and longer titles
		// are cut to 22 and end in "...".
		int count = (this.width - this.bottomTimeLength) / this.bottomFontHeight;
		String tmpStr = this.bottomContent;
		if (tmpStr.length() > count) {
			tmpStr = tmpStr.substring(0, count);
			tmpStr += "...";
		}
		paintBottom.setTextAlign(Paint.Align.LEFT);
		// Title is left-aligned inside the padding and margin, with its baseline one margin above
		// the bottom edge.
		g.drawText(tmpStr, this.horizontalPadding + this.bottomMargin,
				(this.height - this.bottomMargin), paintBottom);

		paintBottom.setTextAlign(Paint.Align.RIGHT);
		// Right-aligned text: the start percentage, two spaces, then the current time as HH:mm.
		tmpStr = getPercent();
		tmpStr += "  " + this.sdf.format(new Date());
		g.drawText(tmpStr, this.width - this.horizontalPadding
				- this.bottomMargin, (this.height - this.bottomMargin),
				paintBottom);
	}

	public int getHeaderHeight() {
		// Header height as reported to callers: two margins, one footer font size and 10px more.
		// This is computed separately from topHeight.
		return this.topMargin * 2 + this.bottomFontHeight + 10;
	}

	public int getFooterHeight() {
		return this.bottomMargin * 2 + this.bottomFontHeight + 10;
	}

	/**
	 * 画出顶部文章的标题
	 * 
	 * @param g
	 */
	private void drawTopText(Canvas g) {
		String tmpStr = this.topContent;
		// Header title is cut to (width-80)/fontSize characters plus "...". For example, width 720
		// and a 24px font allow 26 characters.
		if (tmpStr.length() > (this.width - 80) / this.bottomFontHeight) {
			tmpStr = tmpStr.substring(0,
					(this.width - 80) / this.bottomFontHeight);
			tmpStr += "...";
		}
		paintBottom.setTextAlign(Paint.Align.CENTER);
		// Centered horizontally, with its baseline two margins plus half the header height down.
		g.drawText(tmpStr, this.width / 2, this.topMargin * 2 + this.topHeight
				/ 2, paintBottom);
		paintBottom.setTextAlign(Paint.Align.CENTER);

	}

	/**
	 * 开始选择文字
	 * 
	 * @param bitmap
	 */
	public void startSelectText(Bitmap bitmap) {
		// The bitmap becomes both handles. The first selection spans one row near the middle of
		// the page: it starts one font-height in from the left, and it ends one and a half
		// font-heights short of the right-hand text edge, one row lower.
		this.selectBitmap = bitmap;
		this.selectBitmapWidth = bitmap.getWidth();
		this.isSelectText = true;
		this.selectText = "";
		this.selectTopX = this.startX + this.fontHeight;
		this.selectTopY = this.startY
				+ (this.lineSpace + this.fontHeight) * (this.screen.getPageSize() / 2);
		this.selectBottomX = this.width - this.startX - this.fontHeight
				- this.fontHeight / 2;
		this.selectBottomY = this.selectTopY + this.lineSpace + this.fontHeight;
	}

	/**
	 * 画出选择文字
	 * 
	 * @param g
	 * @param text
	 * @param y
	 */
	private void drawSelectText(Canvas g, String text, int y) {
		int currentY = 0;
		int tmpStartX = this.startX;
		// y is this row's baseline. startY and currentY are the top and bottom of the row's box:
		// one font-height plus half the spacing above, and half the spacing below, both pushed
		// down by the correction value. The box is therefore exactly one row tall.
		int startY = y - this.fontHeight - this.lineSpace / 2
				+ this.fontHeightCorrectionValue;
		currentY = y + this.lineSpace / 2 + this.fontHeightCorrectionValue;
		// 如果是同一行，则要重新将其它文字的画笔改回来
		if (this.selectBottomY - this.selectTopY <= this.lineSpace
				+ this.fontHeight && y > this.selectTopY
				&& y < this.selectBottomY) {
			// Single-row selection, when the handles are at most one row apart and this baseline
			// lies between them. Each character whose left x falls in [selectTopX, selectBottomX)
			// is highlighted and added to selectText.
			for (int i = 0; i < text.length(); i++) {
				String tmpStr = text.substring(i, i + 1);
				int tmpWidth = (int) paint.measureText(tmpStr);
				if (tmpStartX >= this.selectTopX
						&& tmpStartX < this.selectBottomX) {
					this.selectText += tmpStr;
					paint.setColor(this.selectBgColor);
					g.drawRect(tmpStartX, startY, tmpStartX + tmpWidth, currentY,
							paint);
					paint.setColor(this.selectFontColor);
					g.drawText(tmpStr, tmpStartX, y, paint);

					// 选择开始的位置画bitmap
					if (Math.abs(tmpStartX - this.selectTopX) < tmpWidth) {
						// The handle snaps to the left edge of the character it lies within one
						// character-width of, so that the handle lines up with glyph boundaries.
						this.selectTopX = tmpStartX;
					}

					// The bottom handle snaps to the right edge of the character it lies near.
					if (Math.abs(this.selectBottomX - tmpStartX) < tmpWidth) {
						this.selectBottomX = tmpStartX + tmpWidth;
					}
				} else {
					paint.setColor(this.fontColor);
					g.drawText(tmpStr, tmpStartX, y, paint);
				}
				tmpStartX += tmpWidth;
			}
			paint.setColor(this.selectBgColor);
			// If the selection reaches past the end of the row's text, the blank space from the
			// later of the text end or the top handle up to the bottom handle is filled with the
			// highlight.
			if (this.selectTopX - tmpStartX > 0) {
				tmpStartX = this.selectTopX;
			}
			if (tmpStartX < this.selectBottomX) {
				g.drawRect(tmpStartX, startY, this.selectBottomX, currentY, paint);
			}
		} else {
			// First row of a multi-row selection: the characters from the top handle to the end of
			// the row are highlighted.
			if (y >= this.selectTopY
					&& y <= this.selectTopY + this.lineSpace + this.fontHeight) {
				// Leading full-width spaces, the paragraph indent, are never selected. The top
				// handle is pushed past them so that a selection starting in the indent begins at
				// the first real character.
				this.isTopBlank = true;
				for (int i = 0; i < text.length(); i++) {
					String tmpStr = text.substring(i, i + 1);
					int tmpWidth = (int) paint.measureText(tmpStr);
					if (this.isTopBlank && !tmpStr.equals("　")) {
						this.isTopBlank = false;
					}
					if (tmpStartX >= this.selectTopX && !this.isTopBlank) {
						this.selectText += tmpStr;
						paint.setColor(this.selectBgColor);
						// The last character's box is extended to the right text margin so that
						// the highlight fills the rest of the row.
						if (i == text.length() - 1) {
							g.drawRect(tmpStartX, startY, this.width
									- this.margin, currentY, paint);
						} else {
							g.drawRect(tmpStartX, startY, tmpStartX + tmpWidth,
									currentY, paint);
						}
						paint.setColor(this.selectFontColor);
						g.drawText(tmpStr, tmpStartX, y, paint);

						// 选择开始的位置画bitmap
						if (Math.abs(tmpStartX - this.selectTopX) < tmpWidth) {
							// Snapping here also moves the top handle's y to this row's top,
							// aligning it with the row.
							this.selectTopX = tmpStartX;
							this.selectTopY = startY;
						}
					} else {
						paint.setColor(this.fontColor);
						g.drawText(tmpStr, tmpStartX, y, paint);
					}
					tmpStartX += tmpWidth;

					if (this.isTopBlank) {
						this.selectTopX = tmpStartX;
					}
				}
				// If the top handle is past the end of the text, the empty area from the handle to
				// the right edge is still highlighted.
				if (this.selectTopX > tmpStartX) {
					paint.setColor(this.selectBgColor);
					g.drawRect(this.selectTopX, startY, this.width - this.startX,
							currentY, paint);
				}
			} else {
				// 选中的文字中间行
				if (y > this.selectTopY + this.lineSpace + this.fontHeight
						&& y < this.selectBottomY - this.lineSpace
								- this.fontHeight) {
					// Rows fully between the first and last selected rows are selected whole and
					// highlighted out to the right margin.
					this.selectText += text;
					paint.setColor(this.selectBgColor);
					g.drawRect(tmpStartX, startY, this.width - this.margin,
							currentY, paint);
					paint.setColor(this.selectFontColor);
					g.drawText(text, tmpStartX, y, paint);
				} else {
					if (y <= this.selectBottomY
							&& y >= this.selectBottomY - this.lineSpace
									- this.fontHeight) {
						// Last row of a multi-row selection: the characters left of the bottom
						// handle are highlighted.
						for (int i = 0; i < text.length(); i++) {
							String tmpStr = text.substring(i, i + 1);
							int tmpWidth = (int) paint.measureText(tmpStr);
							if (tmpStartX < this.selectBottomX) {
								this.selectText += tmpStr;
								paint.setColor(this.selectBgColor);
								g.drawRect(tmpStartX, startY, tmpStartX
										+ tmpWidth, currentY, paint);
								paint.setColor(this.selectFontColor);
								g.drawText(tmpStr, tmpStartX, y, paint);

								// 选择结束的位置画bitmap
								if (Math.abs(this.selectBottomX - tmpStartX) < tmpWidth
										|| i == text.length() - 1) {
									// The bottom handle snaps to the end of the character it lies
									// near, or of the row's last character, and to this row's
									// bottom, so it can't float past the text.
									this.selectBottomX = tmpStartX + tmpWidth;
									this.selectBottomY = currentY;
								}
							} else {
								paint.setColor(this.fontColor);
								g.drawText(tmpStr, tmpStartX, y, paint);
							}
							tmpStartX += tmpWidth;
						}
						// For an empty row, a highlight is still drawn from the left edge to the
						// bottom handle so that the selection looks continuous.
						if (text.length() <= 0) {
							paint.setColor(this.selectBgColor);
							g.drawRect(this.startX, startY, this.selectBottomX,
									currentY, paint);
						}
					} else {
						// Rows outside the selection are drawn in the normal colour as a single
						// string.
						paint.setColor(this.fontColor);
						g.drawText(text, tmpStartX, y, paint);
					}
				}
			}
		}
	}

	/**
	 * 画选择文字时上下的选择图标(上bitmap部分)
	 * 
	 * @param g
	 */
	private void drawSelectTextBitmap(Canvas g) {

		// Top handle: the bitmap is centered on selectTopX with its lower edge on selectTopY, and
		// a one-row cursor bar hangs below it. The bar is a black bar 2*selectTextLineWidth wide
		// over a white outline 1px larger on each side.
		g.drawBitmap(this.selectBitmap, this.selectTopX - this.selectBitmapWidth
				/ 2, this.selectTopY - this.selectBitmap.getHeight() + 1, paint);
		paint.setColor(Color.WHITE);
		g.drawRect(this.selectTopX - this.selectTextLineWidth - 1,
				this.selectTopY, this.selectTopX + this.selectTextLineWidth + 1,
				this.selectTopY + (this.fontHeight + this.lineSpace) + 1,
				paint);
		paint.setColor(Color.BLACK);
		g.drawRect(this.selectTopX - this.selectTextLineWidth, this.selectTopY,
				this.selectTopX + this.selectTextLineWidth, this.selectTopY
						+ (this.fontHeight + this.lineSpace), paint);
		
		// 画选择图标(下bitmap部分)
		g.drawBitmap(this.selectBitmap, this.selectBottomX
				- this.selectBitmapWidth / 2, this.selectBottomY, paint);
		// Bottom handle: the bitmap sits just below selectBottomY, and the bar reaches one row
		// upward from it.
		paint.setColor(Color.WHITE);
		g.drawRect(this.selectBottomX - this.selectTextLineWidth - 1,
				this.selectBottomY - (this.fontHeight + this.lineSpace) - 1,
				this.selectBottomX + this.selectTextLineWidth + 1,
				this.selectBottomY, paint);
		paint.setColor(Color.BLACK);
		g.drawRect(this.selectBottomX - this.selectTextLineWidth,
				this.selectBottomY - (this.fontHeight + this.lineSpace),
				this.selectBottomX + this.selectTextLineWidth,
				this.selectBottomY, paint);
	}

	/**
	 * 触碰屏幕
	 * 
	 * @param me
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent me) {
		// Only down, up and move are handled. Exceptions are printed and swallowed, and the event
		// is always reported as consumed.
		try {
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onDown(me);
				break;
			case MotionEvent.ACTION_UP:
				onUp(me);
				break;
			case MotionEvent.ACTION_MOVE:
				onScroll(me);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true keeps the gesture's later move and up events coming to this view.
		return true;
	}

	/**
	 * 按下屏幕时
	 * 
	 * @param me
	 */
	private void onDown(MotionEvent me) {
		// Any open selection dialog is closed first. A touch above the bottom handle's y picks the
		// top handle, and any other touch picks the bottom handle.
		this.closeSelectTextDialog();
		int y = (int) me.getY();
		if (y < this.selectBottomY) {
			this.isTounchSelectTopBitmap = true;
		} else {
			this.isTounchSelectBottomBitmap = true;
		}
	}

	/**
	 * 滑动屏幕
	 * 
	 * @param me
	 */
	private void onScroll(MotionEvent me) {
		// Moves whichever handle onDown picked to the touch point. When the selection is one row
		// tall, the top handle is held at least one font-height left of, and one row above, the
		// bottom handle. Both handles are then clamped horizontally to the text area, and the top
		// handle is kept at or below startY.
		int x = (int) me.getX();
		int y = (int) me.getY();
		// 选择上bitmap时
		if (this.isTounchSelectTopBitmap) {
			if (this.selectBottomY - this.selectTopY <= this.lineSpace
					+ this.fontHeight) {
				this.selectTopX = x > this.selectBottomX - this.fontHeight ? this.selectBottomX
						- this.fontHeight
						: x;
				this.selectTopY = y > this.selectBottomY - this.fontHeight
						- this.lineSpace ? this.selectBottomY - this.fontHeight
						- this.lineSpace : y;
			} else {
				this.selectTopX = x;
				this.selectTopY = y;
			}
			// 防止超出边界
			if (this.selectTopX < this.startX) {
				this.selectTopX = this.startX;
			} else if (this.selectTopX > this.width - this.startX) {
				this.selectTopX = this.width - this.startX;
			}
			if (this.selectTopY < this.startY) {
				this.selectTopY = this.startY;
			}
		} else {
			// 选择下bitmap
			if (this.isTounchSelectBottomBitmap) {
				// While the handles are within lineSpace+2*fontHeight of each other, the bottom
				// handle is held at least one font-height right of the top handle. A touch less
				// than that distance below the top handle is placed exactly one row below it.
				if (this.selectBottomY - this.selectTopY <= this.lineSpace
						+ this.fontHeight * 2) {
					this.selectBottomX = x < this.selectTopX + this.fontHeight ? this.selectTopX
							+ this.fontHeight
							: x;
					this.selectBottomY = y < this.selectTopY + this.lineSpace
							+ this.fontHeight * 2 ? this.selectTopY
							+ this.lineSpace + this.fontHeight : y;
				} else {
					this.selectBottomX = x;
					this.selectBottomY = y;
				}
				// 防止超出边界
				if (this.selectBottomX < this.startX) {
					this.selectBottomX = this.startX;
				} else if (this.selectBottomX > this.width - this.startX) {
					this.selectBottomX = this.width - this.startX;
				}
				// Lowest allowed y for the bottom handle: the bottom of the last filled row on
				// this page.
				int bottomY = this.startY
						+ this.screen.getPageSize()
						* (this.fontHeight + this.lineSpace);
				if (this.selectBottomY > bottomY) {
					this.selectBottomY = bottomY;
				}
			}
		}
		// Redraws through the static BookView instance, so draw recomputes the selection from the
		// moved handles.
		BookView.bookView.repaint();
	}

	/**
	 * 释放屏幕
	 * 
	 * @param me
	 */
	private void onUp(MotionEvent me) {

		// Clears both handle flags, so a new down event has to pick a handle again.
		this.showSelectTextDialog();
		this.isTounchSelectTopBitmap = false;
		this.isTounchSelectBottomBitmap = false;

	}

	private void showSelectTextDialog() {
	}

	private void closeSelectTextDialog() {
		// The reference is dropped after dismissal, so later calls do nothing until a new dialog
		// is assigned.
		if (selectTextDialog != null && selectTextDialog.isShowing()) {
			selectTextDialog.dismiss();
			selectTextDialog = null;
		}
	}

	/**
	 * 初始化(排版，字符:切成行，设定的总宽，高度) 根据宽、高初始化各参数
	 * 
	 * @param w
	 * @param h
	 */
	public void flushPage(int w, int h) {
		try {
			this.width = w;
			this.height = h;
			// Usable width is rounded down to a whole number of font-heights. For width 720,
			// margin 28 and font 30: (720-56)/30 = 22, giving lineWidth 660 and startX (720-660)/2
			// = 30.
			lineWidth = (this.width - margin * 2) / this.fontHeight
					* this.fontHeight;
			startX = (this.width - lineWidth) / 2;

			// Rows that fit after removing header, footer and both margins. For example, with
			// height 1280, header and footer 44 each, margin 28 and a 40px row: (1280-88-56)/40 =
			// 28 rows.
			lineNumber = (this.height - bottomHeight - topHeight - (margin * 2))
					/ (fontHeight + lineSpace);
			int my = lineNumber * (fontHeight + lineSpace);
			// The leftover height is split evenly above and below the text block, below the
			// header.
			startY = (this.height - bottomHeight - topHeight - my) / 2
					+ topHeight;
			// A new Screen of lineNumber rows replaces the old one, and the text is laid out again
			// from the current position.
			this.screen = new Screen(lineNumber);
			composing();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设定页面初始位置
	 * 
	 * @param pos
	 */
	public void setPosition(int pos) {
		try {
			// The offset is clamped: above totalSize it becomes totalSize-1, below zero it becomes
			// 0. The screen is then laid out again from there.
			if (pos > this.bookParser.totalSize) {
				this.position = this.bookParser.totalSize - 1;
			} else if (pos < 0) {
				this.position = 0;

			} else {
				this.position = pos;
			}
			composing();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 行排版
	 */
	private void composing() {
		try {
			// Lays out a page forward from position. Each row's end offset is taken from the
			// parser after nextLine, and it becomes the next row's start offset.
			this.bookParser.setPosition(this.position);
			this.screen.setPosition(0, this.position);
			for (int i = 0; i < this.screen.size(); i++) {
				this.screen.setContent(i, nextLine());
				this.screen.setPosition(i + 1, this.bookParser.getPosition());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下一页
	 * 
	 * @return
	 */
	public boolean nextPage() {
		try {
			// Returns false when the current page already ends at the end of the book. Otherwise
			// the page's end offset becomes the new start and the rows are read again forward.
			if (this.bookParser.isEnd(this.screen.getPosition(this.screen
					.size()))) {
				return false;
			}
			this.position = this.screen.getPosition(this.screen.size());
			this.bookParser.setPosition(this.position);
			this.screen.setPosition(0, this.position);

			for (int i = 0; i < this.screen.size(); i++) {
				this.screen.setContent(i, nextLine());
				this.screen.setPosition(i + 1, this.bookParser.getPosition());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 是否是第一页
	 * 
	 * @return
	 */
	public boolean isFirstPage() {
		try {
			// True when the parser reports the first row's start offset as the beginning of the
			// book.
			if (this.bookParser.isStart(this.screen.getPosition(0))) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 上一页
	 * 
	 * @return
	 */
	public boolean backPage() {
		try {
			// Returns false on the first page. Otherwise it walks backward from the current start,
			// one character before it, to find the previous page.
			if (this.bookParser.isStart(this.screen.getPosition(0))) {
				return false;
			} else {
				this.position = this.screen.getPosition(0);
				this.bookParser.setPosition(this.position - 1);
				int i = 0;
				// Backward wrapping can break lines at different places than forward wrapping. So
				// the loop first steps back a screenful of rows with backLine, then calls
				// changeLine until it reaches a paragraph start or the start of the text. i counts
				// the rows stepped over, capped at 3*lineNumber.
				for (; i < lineNumber * 3; i++) {
					if (i < this.screen.size()) {
						backLine();
					} else {
						// When changeLine stops at a newline rather than at offset 0, one more row
						// is counted, for the partial row that begins at that paragraph start.
						if (changeLine()) {
							if (this.bookParser.getPosition() > 0) {
								i++;
							}
							break;
						}
					}
				}
				// Lays out the i rows forward again from the paragraph start, so the line breaks
				// match those of forward paging.
				Screen sc = new Screen(i);
				sc.setPosition(0, this.bookParser.getPosition());
				for (int j = 0; j < sc.size(); j++) {
					sc.setContent(j, nextLine());
					sc.setPosition(j + 1, this.bookParser.getPosition());
				}
				// Copies the last screen-size rows of that forward layout, with their offsets,
				// into the screen, so that the new page ends where the old one began.
				for (int j = 1; j <= this.screen.size(); j++) {
					this.screen.setContent(this.screen.size() - j,
							sc.getContent(sc.size() - j));
					this.screen.setPosition(this.screen.size() - j,
							sc.getPosition(sc.size() - j));
				}
				this.screen.setPosition(this.screen.size(),
						sc.getPosition(sc.size()));
				this.position = this.screen.getPosition(0);
				this.bookParser.setPosition(this.position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 到达当前章节的结尾
	 * 
	 * @return
	 */
	public boolean toChapterEnd() {
		try {
			// Same backward-then-forward method as backPage, but starting from totalSize, so the
			// last screenful of the text is shown.
			this.position = this.bookParser.totalSize;
			this.bookParser.setPosition(this.position);
			int i = 0;
			for (; i < lineNumber * 3; i++) {
				if (i < this.screen.size()) {
					backLine();
				} else {
					if (changeLine()) {
						if (this.bookParser.getPosition() > 0) {
							i++;
						}
						break;
					}
				}
			}
			Screen sc = new Screen(i);
			sc.setPosition(0, this.bookParser.getPosition());
			for (int j = 0; j < sc.size(); j++) {
				sc.setContent(j, nextLine());
				sc.setPosition(j + 1, this.bookParser.getPosition());
			}
			for (int j = 1; j <= this.screen.size(); j++) {
				this.screen.setContent(this.screen.size() - j,
						sc.getContent(sc.size() - j));
				this.screen.setPosition(this.screen.size() - j,
						sc.getPosition(sc.size() - j));
			}
			this.screen.setPosition(this.screen.size(), sc.getPosition(sc.size()));
			this.position = this.screen.getPosition(0);
			this.bookParser.setPosition(this.position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Colour of the text being read aloud, used by draw for the ttsState section.
	 */
	final int highlightColor = Color.RED;

	/**
	 * 取出一行从起始到结束整理好的文本
	 * 
	 * @return
	 * @throws Exception
	 */
	private String nextLine() throws Exception {
		// Builds one row by reading characters until a newline, the end of the book, or a
		// character that would push the width past lineWidth. A '\r' is skipped and a tab is drawn
		// as a space. When traditional-script mode is on, each character is converted before it is
		// stored, while the width is measured on the character as read.
		this.buffer.setLength(0);
		int wd = 0;
		boolean iseof = false;
		char ch;
		int i = 0;
		// 简体转繁体
		if (AppSettings.getInstance().isTransLanMode()) {
			for (; wd <= lineWidth;) {
				// 处理格式问题
				try {
					ch = bookParser.readNextChar();
					while (true) {
						if ((ch != '\r'))
							break;
						ch = bookParser.readNextChar();
					}
					if (ch == '\n') {
						break;
					}
					if (ch == '\t') {
						ch = ' ';
					}
				} catch (EOFException e) {
					iseof = true;
					break;
				}

				wd += getCharWidth(ch);
				if (wd > lineWidth) {
					// The overflowing character is given back by moving bookParser.index back one,
					// so it becomes the first character of the next row.
					bookParser.index--;
					break;
				}
				// 简体字转换
				ch = JChineseConvertor.getInstance().s2t(ch);
				this.buffer.append(ch);
				i++;
			}
		} else {
			for (; wd <= lineWidth;) {
				try {
					ch = bookParser.readNextChar();
					while (true) {
						if ((ch != '\r'))
							break;
						ch = bookParser.readNextChar();
					}
					if (ch == '\n') {
						break;
					}
					if (ch == '\t') {
						ch = ' ';
					}
				} catch (EOFException e) {
					iseof = true;
					break;
				}
				wd += getCharWidth(ch);
				if (wd > lineWidth) {
					bookParser.index--;
					break;
				}
				this.buffer.append(ch);
				i++;
			}
		}
		// Null is returned only when the end was reached before any character was read. A blank
		// line or a bare newline gives an empty string, which draw still renders as a row.
		if (iseof && i == 0) {
			return null;
		}
		// trim removes only characters at or below ' ', so full-width indent spaces survive;
		// getTTSReadContentParagraph relies on them to detect a new paragraph.
		return this.buffer.toString().trim();
	}

	/**
	 * 回退一行内容
	 * 
	 * @return
	 * @throws Exception
	 */
	private String backLine() throws Exception {
		// Reads one row backward; at offset 0 or below it returns null at once. The newline met
		// before any character is the one ending the row, so it is skipped. A newline met after
		// characters have been read ends the row. The characters are collected in reverse and
		// turned around at the end.
		if (this.bookParser.getPosition() <= 0) {
			return null;
		}
		this.buffer.setLength(0);
		char ch;
		int crLen = 0;
		boolean iseof = false;
		int wd = 0;
		// 简体转繁体
		if (AppSettings.getInstance().isTransLanMode()) {
			for (; wd <= lineWidth;) {
				try {
					ch = bookParser.readBackChar();
					while (true) {
						if (ch == '\r') {
							ch = bookParser.readBackChar();
						} else if (ch == '\n') {
							if (crLen == 0) {
								ch = bookParser.readBackChar();
							} else {
								break;
							}
						} else {
							break;
						}
					}
					// 已读到字符后遇到换行，本行结束
					if (ch == '\n') {
						break;
					}
					if (ch == '\t') {
						ch = ' ';
					}
				} catch (EOFException e) {
					iseof = true;
					break;
				}
				wd += getCharWidth(ch);
				if (wd > lineWidth) {
					// An overflow gives the character back by moving the index forward one,
					// mirroring nextLine.
					bookParser.index++;
					break;
				}
				// 简体字转换
				ch = JChineseConvertor.getInstance().s2t(ch);
				this.buffer.append(ch);
				crLen++;
			}
		} else {
			for (; wd <= lineWidth;) {
				try {
					ch = bookParser.readBackChar();
					while (true) {
						if (ch == '\r') {
							ch = bookParser.readBackChar();
						} else if (ch == '\n') {
							if (crLen == 0) {
								ch = bookParser.readBackChar();
							} else {
								break;
							}
						} else {
							break;
						}
					}
					// 已读到字符后遇到换行，本行结束
					if (ch == '\n') {
						break;
					}
					if (ch == '\t') {
						ch = ' ';
					}
				} catch (EOFException e) {
					iseof = true;
					break;
				}
				wd += getCharWidth(ch);
				if (wd > lineWidth) {
					bookParser.index++;
					break;
				}
				this.buffer.append(ch);
				crLen++;
			}
		}
		if (iseof && crLen == 0) {
			return null;
		}
		this.buffer.reverse();
		return this.buffer.toString().trim();
	}

	/**
	 * 转换行：向前找到换行符时返回true，读到文件头或超出行宽时返回false
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean changeLine() throws Exception {
		// Walks backward to the start of the current paragraph. It returns true at the start of
		// the text, where it resets the position to 0, and true at a newline. It returns false at
		// the end of input, and false when one row's width is exceeded first, after giving that
		// character back.
		if (this.bookParser.getPosition() <= 0) { // 到头了
			bookParser.setPosition(0);
			return true;
		}
		char ch;
		int crLen = 0;
		int wd = 0;
		for (; wd <= lineWidth; crLen++) {
			try {
				ch = bookParser.readBackChar();
				while (true) {
					if ((ch != '\r')) {
						break;
					}
					ch = bookParser.readBackChar();
				}
				if (ch == '\n') {
					break;
				} else if (ch == '\t') {
					ch = ' ';
				}
			} catch (EOFException e) {
				return false;
			}
			wd += getCharWidth(ch);
			if (wd > lineWidth) {
				bookParser.index++;
				return false;
			}
		}
		// After reading the newline backward, the index is moved forward two, so the next forward
		// read starts on the paragraph's first character.
		bookParser.index += 2;
		return true;

	}

	private int getCharWidth(char ch) {
		// Width in pixels of one character under the current text paint, cut down to an int. Every
		// layout decision adds these widths up.
		char value[] = { ch };
		return (int) paint.measureText(value, 0, 1);
	}

	/**
	 * 起始位置
	 * 
	 * @return
	 */
	public int getStartPosition() {
		// Offset of the page's first row; 0 before flushPage has created the screen.
		int pageindex = this.screen == null ? 0 : this.screen.getPosition(0);
		return pageindex < 0 ? 0 : pageindex;
	}

	/**
	 * 当前结束位置
	 * 
	 * @return
	 */
	public int getEndPosition() {
		// Offset just past the page's last row, from the extra positions slot; 0 when no screen
		// exists.
		int pageindex = this.screen == null ? 0 : this.screen
				.getPosition(this.screen.size());
		return pageindex < 0 ? 0 : pageindex;
	}

	private String getPercent() {
		// Start offset as a percentage of totalSize, clamped to 0–100 and printed with two
		// decimals. For example, start 2500 of 10000 gives "25.00%".
		float p = getStartPosition();
		if (p < 0) {
			p = 0;
		}
		float t = this.bookParser.totalSize;
		if (t < 0) {
			t = 0;
		}
		float tmp = p / t;
		tmp *= 100;
		if (tmp > 100) {
			tmp = 100;
		} else if (tmp < 0) {
			tmp = 0;
		}
		return mFormat.format(tmp) + "%";
	}

	/**
	 * 得到当前屏中的第一行
	 * 
	 * @return
	 */
	public String getFirstLine() {
		// Returns up to 10 characters of the first non-empty row, with leading ASCII and
		// full-width spaces removed. Returns "" when there is no screen or every row is empty.
		if (this.screen == null) {
			return "";
		} else {
			for (int i = 0; i < this.screen.size(); i++) {
				if (this.screen.getContent(i) == null
						|| this.screen.getContent(i).length() == 0) {
					continue;
				}
				String tmpstr = "";
				char[] temp = this.screen.getContent(i).trim().toCharArray();
				for (int j = 0; j < temp.length && tmpstr.length() < 10; j++) {
					char ch = temp[j];
					if ((ch == '　' || ch == ' ') && tmpstr.length() <= 0) {
						continue;
					}
					tmpstr += ch;
				}
				return tmpstr;
			}
			return "";
		}

	}

	/**
	 * 清空此activity中的资源,释放内存
	 */
	public void releaseMemory() {
		// Drops the page so that its strings can be collected; flushPage must run again before
		// drawing or paging.
		if (this.screen != null) {
			this.screen.clear();
			this.screen = null;

			System.gc();
		}
	}

	/**
	 * 获取(position,length)
	 * 
	 * @return
	 */
	public Pair<Float, Float> getReadProgress() {
		// Pair of the page's start offset and the book's totalSize, each clamped to be
		// non-negative.
		float p = getStartPosition();
		p = p < 0 ? 0 : p;
		float t = this.bookParser.totalSize;
		t = t < 0 ? 0 : t;

		return new Pair<Float, Float>(p, t);
	}

	/**
	 * 切换语言书籍繁体中文/简体中文
	 */
	public void doChangeLanMode() {
		// Converts the rows already on screen, in place, to match the current script setting
		// without reading them again. The offsets are left as they are.
		boolean isTransLan = AppSettings.getInstance().isTransLanMode();
		if (this.screen != null && this.screen.content != null) {
			if (isTransLan) {
				for (int i = 0; i < this.screen.content.length; i++) {
					String newStr = ContentUtils.s2t(this.screen.content[i]);
					this.screen.content[i] = newStr;
				}
			} else {
				for (int i = 0; i < this.screen.content.length; i++) {
					String newStr = ContentUtils.t2s(this.screen.content[i]);
					this.screen.content[i] = newStr;
				}
			}
		}
	}

	/**
	 * TTS 当前段落状态
	 */
	TTSPositionState ttsState = new TTSPositionState();

	public void resetTTSReadingState() {
		// Clears the reading section, so draw goes back to drawing every row normally.
		ttsState.reset();
	}

	/**
	 * Break points for a long chunk: ASCII or full-width comma, full-width full stop, full-width
	 * question mark, or a closing quotation mark.
	 */
	Pattern sentenceEndPattern = Pattern.compile("[,，。？”]");

	public String getTTSReadContentParagraph() throws TTSContentNotReadyException,
			TTSPageReadToEndException {
		// Returns the next chunk to speak from the current page. It throws
		// TTSPageReadToEndException when the page is empty or the previous chunk already reached
		// the last row. The section bounds are written back into ttsState for draw to highlight.
		if (this.screen == null || this.screen.getPageSize() <= 0) {
			throw new TTSPageReadToEndException();
		}

		StringBuilder paragraph = new StringBuilder();
		// nextSection advances ttsState before this method reads startLineIdx and startLineOffset.
		// If the resulting endLineIdx is already at or past the page size, the page is finished.
		this.ttsState.nextSection();
		Log.d("TTS", this.ttsState.toString());

		if (this.ttsState.endLineIdx >= this.screen.getPageSize()) {
			throw new TTSPageReadToEndException();
		}

		int beginOffset = this.ttsState.startLineOffset;

		boolean breakReading = false;
		int currentIndex = this.ttsState.startLineIdx;
		while (currentIndex < this.screen.getPageSize()) {
			String textLine = this.screen.getContent(currentIndex);
			// A row starting with two full-width spaces opens a new paragraph. If text has already
			// been gathered, the chunk ends at the close of the row before.
			if (paragraph.length() > 0 && textLine.startsWith("　　")) {
				this.ttsState.endLineIdx = currentIndex - 1;
				this.ttsState.endLineOffset = this.screen.getContent(
						this.ttsState.endLineIdx).length();
				breakReading = true;
				break;
			}

			// On the first row only the text from startLineOffset onward is used. A row with
			// nothing left after that offset is skipped.
			if (currentIndex == this.ttsState.startLineIdx) {
				int applyOffset = this.ttsState.startLineOffset < 0 ? 0
						: this.ttsState.startLineOffset;

				if (applyOffset < textLine.length()) {
					textLine = textLine.substring(applyOffset);
				} else {
					currentIndex++;
					continue;
				}
			}

			// Whole rows are appended while the chunk stays under 90 characters.
			if (paragraph.length() + textLine.length() < 90) {
				paragraph.append(textLine);
				currentIndex++; // next line
			} else {
				// Once a row would reach 90 or more, the chunk is cut after the first break
				// character in that row. For example, with 80 characters gathered and a comma at
				// index 5, 6 characters are added and the end becomes this row, offset 6.
				Matcher m = this.sentenceEndPattern.matcher(textLine);
				if (m.find()) {
					int last = m.start();
					paragraph.append(textLine.substring(0, last + 1));

					// A break at the row's last character ends the chunk at the start of the next
					// row instead.
					if (last < textLine.length() - 1) {
						this.ttsState.endLineIdx = currentIndex;
						this.ttsState.endLineOffset = last + 1;
						breakReading = true;
						break;
					} else {
						this.ttsState.endLineIdx = currentIndex + 1;
						this.ttsState.endLineOffset = 0;
						breakReading = true;
						break;
					}
				} else {
					// A row with no break character is still taken whole while the total stays
					// under 120. At 120 or more it is added anyway, and the chunk ends at the next
					// row.
					if (paragraph.length() + textLine.length() < 120) {
						paragraph.append(textLine);
						currentIndex++; // next line
					} else {
						paragraph.append(textLine);
						this.ttsState.endLineIdx = currentIndex + 1;
						this.ttsState.endLineOffset = 0;
						breakReading = true;
						break;
					}
				}
			}
		}

		// If the page ran out without a cut, the chunk ends at index pageSize, offset 0, which
		// makes the next call throw the end-of-page exception.
		if (!breakReading) {
			this.ttsState.endLineIdx = currentIndex;
			this.ttsState.endLineOffset = 0;
		}

		return paragraph.toString();
	}

	public void menuSelectText() {
		// Leaves selection mode, so draw goes back to the normal and reading rendering. The handle
		// positions stay as they were.
		this.isSelectText = false;
	}

	public void startTTS() {
		// Starting and stopping speech both clear the reading section, so no leftover highlight
		// remains.
		this.ttsState.reset();
	}

	public void closeTTS() {
		this.ttsState.reset();
	}
}
