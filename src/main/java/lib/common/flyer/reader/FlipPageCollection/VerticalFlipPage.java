/*
 * Animates a vertical page turn: the current page and its neighbour move together along y,
 * separated by a line in the font color. onDown records the press y, and onScroll and onUp turn
 * the finger position into the offset posY, clamped to the flip direction. onUp then slides back
 * to 0 or on to a full screen height using a Scroller on the XApp executor, while onDraw reads
 * posY.
 */
package lib.common.flyer.reader.FlipPageCollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Scroller;

import com.fenrivex.reader.XApp;

public class VerticalFlipPage extends FlipPage {

	private float posY = 0;

	private float startPosY = 0;
	/**
	 * Drag distance that commits a turn; a shorter drag on release slides the page back.
	 */
	private float flipPageMaxY = 0;

	protected int animDuration = 1000;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int fontColor;
	
	public VerticalFlipPage(Context context,int pageIndex, int fontColor,int width,int height)
	{
		
		this.context = context;
		this.pageIndex = pageIndex;
		this.fontColor = fontColor;
		this.screenWidth = width;
		this.screenHeight = height;
		// A tenth of the width by integer division, so a width of 1080 needs 108 pixels of
		// vertical drag.
		this.flipPageMaxY = width / 10;
		scroller = new Scroller(context);
	}
	
	@Override
	public void setScreenSize(int width, int height) {
		
		this.screenWidth = width;
		this.screenHeight = height;
		this.flipPageMaxY = width / 10;
	}

	@Override
	public void setFlipNextPage(boolean flipToNext) {
		this.flipToNext = flipToNext;
	}

	@Override
	public void onDown(float x, float y) {
		scrolling = false;
		animating = false;
		posY = 0;
		this.startPosY = y;
		callBack.callBackRepaint();
		
	}

	@Override
	public void onScroll(float x, float y) {
		scrolling = true;
		posY = y - startPosY;
		
		//防止往前翻，左边无限滚的情况
		if (flipToNext)
		{
			if( posY > 0)
			{
				posY = 0.f;
			}
		}
		else	//防止往后翻，右边无限滚的情况
		{
			if( posY < 0 )
			{
				posY = 0.f;
			}
			
		}
		
		callBack.callBackRepaint();
		
	}

	@Override
	public void onUp(float x, float y) {
		animating = true;	
		//触点往反方向滑动的范围不够，就自动滚回去
		posY = flipToNext ? Math.min(y - startPosY, 0.f) : Math.max(y - startPosY, 0.f);
		if(	(scrolling && Math.abs(posY) < flipPageMaxY ) )
		{
			scrolling = false;
			callBack.backPage();		
			autoFlipBackPage();
		}
		else
		{
			autoFlipNextPage();
			
		}
	}

	@Override
	public void stopAnimation() {
		animating = false;
		
	}


	@Override
	public void autoFlipNextPage() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try{
					int targetY = 0;
					if(flipToNext)
					{
						targetY = -screenHeight;
					}
					else
					{
						targetY = screenHeight;
					}

					scroller.abortAnimation();
					// setFinalY overrides the end of posY plus targetY, so the page stops at
					// exactly -screenHeight or screenHeight.
					scroller.startScroll(0, (int) posY, 0, targetY, animDuration);
					scroller.setFinalY( targetY );
					// The loop ends when stopAnimation or onDown clears animating, or when the
					// scroller finishes; finish runs only in the second case.
					while (animating && scroller.computeScrollOffset())
					{
						posY = scroller.getCurrY();
						
						callBack.callBackRepaint();				
						Thread.sleep(1);
					}
					
					//翻页
					scroller.abortAnimation();
					if(animating)
					{					
						animating = false;
						callBack.finish();
					}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		XApp.getInstance().getReadAniationExecutor().execute(runnable);
	}

	
	

	@Override
	public void autoFlipBackPage() {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try{
					scroller.abortAnimation();
					scroller.startScroll(0, (int) posY, 0, 0, animDuration);
					scroller.setFinalY( 0);
					while (animating && scroller.computeScrollOffset())
					{
						posY = scroller.getCurrY();
						
						callBack.callBackRepaint();				
						Thread.sleep(1);
					}
					
					//翻页
					scroller.abortAnimation();
					if(animating)
					{					
						animating = false;
						callBack.finish();
					}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				}
		};
		XApp.getInstance().getReadAniationExecutor().execute(runnable);
	}
	
	@Override
	public void onDraw(Canvas canvas, Bitmap currentPage, Bitmap nextPage) {
		if( animating || scrolling)
		{
			float sy = posY;
			if(!flipToNext)
			{
				// When flipping back, the incoming page sits directly above the current one, and
				// its bottom edge is at sy.
				canvas.drawBitmap(currentPage, 0, sy, paint);
				canvas.drawBitmap(nextPage, 0,  sy - screenHeight, paint);
				paint.setColor(fontColor);
				canvas.drawLine(0, sy + 1, screenWidth, sy + 1, paint);
			}
			else
			{				
				// Example for a forward flip with height 1920 and sy -500: the current page spans
				// -500 to 1420, the next page starts at 1420, and the divider is drawn at 1419.
				canvas.drawBitmap(currentPage, 0, sy, paint);
				canvas.drawBitmap(nextPage, 0,  sy + screenHeight, paint);
				paint.setColor(fontColor);
				canvas.drawLine(0, sy + screenHeight - 1, screenWidth, sy + screenHeight - 1, paint);
			}		
					
		}
		else
		{
			// At rest, outside a drag or animation, only nextPage is drawn.
			canvas.drawBitmap(nextPage, 0, 0, null);
		}
	}
}
