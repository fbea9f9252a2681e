/*
 * Custom view that draws one line of tip text, centred near a horizontal offset, in a font sized
 * from the screen density. setData updates the text and offset and requests a redraw.
 */
package com.milevia.reader.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SeekBarTip extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String tip = "";
	private int startX = 0;// 绘制的起点
	private float fontSize = 12;// 字体像素大小

	private int fontColor = 0xff93fbff;
	private float scale = 1f;// 屏幕密度

	public SeekBarTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts the 12-pixel font size to device pixels: density 2 gives 24.
		scale = context.getResources().getDisplayMetrics().density;
		fontSize = fontSize * scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tip != null) {
			// 绘制内容
			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(fontColor);
			// Centres the text at startX plus two font heights, with its baseline one font height
			// down.
			canvas.drawText(tip, startX + 2 * fontSize, fontSize, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for three font sizes wide and one high, for example 72 by 24 at density 2.
		setMeasuredDimension(
				resolveSize((int) (fontSize * 3), widthMeasureSpec),
				resolveSize((int) fontSize, heightMeasureSpec));
	}

	/**
	 * 设置数据
	 * 
	 * @param tip
	 *            提示信息
	 * @param startX
	 *            起点
	 */
	public void setData(String tip, int startX) {
		this.tip = tip;
		this.startX = startX;
		// postInvalidate lets this be called from a thread other than the UI thread.
		postInvalidate();
	}
}
