/*
 * Small view that draws a text tip, in a fixed colour, at a horizontal offset set through setData.
 * Its size follows a 12-unit font scaled by screen density.
 */
package lib.common.flyer.reader.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SeekBarTip extends View
{

	private Paint mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private String tip="";
	private int startX=0;
	private float fontSize=12;
	private int fontColor=0xFF93FBFF;
	private float scale = 1.0f;
	public SeekBarTip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Density turns the 12-unit font into pixels, e.g. 24 px at density 2.
		scale = context.getResources().getDisplayMetrics().density;
		fontSize = fontSize * scale;
	}
	
	public void setData(String tip,int startX)
	{
		this.tip=tip;
		this.startX=startX;
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Asks for three font sizes wide and one tall, e.g. 72 by 24 px at density 2.
		int w=(int)(fontSize*3);
		int h=(int)(fontSize);
		setMeasuredDimension ( resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(tip!=null){
			//绘制文字
			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(fontColor);
			// The text is centred two font sizes to the right of startX, with its baseline one
			// font size below the top.
			canvas.drawText(tip, startX+fontSize*2,fontSize,mPaint);
		}
		
	}

}
