/*
 * Runnable that holds its target weakly; getWRObj yields null once that target is collected.
 */
package com.app.base.wr;

import java.lang.ref.WeakReference;

public abstract class WRRunnable<T> implements Runnable {
	
	public WeakReference<T> wr;
	
	public WRRunnable(T wr) {
		this.wr = new WeakReference<>(wr);
	}
	
	public T getWRObj() {
		return (wr != null) ? wr.get() : null;
	}
	
}
