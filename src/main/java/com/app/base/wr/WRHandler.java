/*
 * Looper-bound Handler that holds its target only weakly; getWRObj returns null once the target is
 * collected.
 */
package com.app.base.wr;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WRHandler<T> extends Handler {
	
	public WeakReference<T> wr;
	
	public WRHandler(T wr, Looper looper) {
		super(looper);
		this.wr = new WeakReference<>(wr);
	}
	
	public T getWRObj() {
		return (wr != null) ? wr.get() : null;
	}
	
}
