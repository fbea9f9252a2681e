/*
 * A text-view button that repeats an action while held. A touch-down schedules message 100 on a
 * main-thread handler, and the handler runs the runnable from setDoAction, then reschedules itself
 * every 100 ms while the press continues. mPendingPressed tracks whether the finger is still down,
 * and mDoRunFlag whether the action has run during the current press.
 */
package com.milevia.xw.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.app.base.wr.WRHandler;

public class FontSizeButton extends AppCompatTextView
{
	private Runnable mRunnable;
	private Handler mWorkHandler;
	private boolean mDoRunFlag = false;
	private boolean mPendingPressed;
	
	public FontSizeButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.init();
	}

	public FontSizeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(); 
	}

	public FontSizeButton(Context context)
	{
		super(context);
		this.init();
	}
	
	private void init()
	{
		mWorkHandler = new FontSizeHandler(this, Looper.getMainLooper());
	}
	
	public void setDoAction(Runnable r)
	{
		mRunnable = r;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mWorkHandler.removeMessages(100);
			mPendingPressed = true;
			mDoRunFlag = false;
			// The first run comes 100 ms after touch-down; an ACTION_UP before then does not
			// remove the message, so a short tap still runs the action once.
			mWorkHandler.sendEmptyMessageDelayed(100, 100);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			mPendingPressed = false;		
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			mPendingPressed = false;
			// Cancel removes the pending message, so a cancelled press that had not fired yet runs
			// nothing.
			mWorkHandler.removeMessages(100);
		}
		
		// Returning true for every event, including ACTION_DOWN, keeps the later up and cancel
		// events coming to this view.
		return true;
	}
	
	static class FontSizeHandler extends WRHandler<FontSizeButton>
	{
		public FontSizeHandler(FontSizeButton obj, Looper looper)
		{
			super(obj, looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			FontSizeButton btn = getWRObj();
			if(btn == null) return;

			if(msg.what == 100)
			{
				btn.mWorkHandler.removeMessages(100);

				// The action runs on the first message of a press, or on any message while the
				// press continues, so after release it does not run again.
				if((!btn.mDoRunFlag || btn.mPendingPressed) && btn.mRunnable != null)
				{
					btn.mRunnable.run();
					btn.mDoRunFlag = true;
					if(btn.mPendingPressed)
						btn.mWorkHandler.sendEmptyMessageDelayed(100, 100);
				}
			}
		}
	}
}
