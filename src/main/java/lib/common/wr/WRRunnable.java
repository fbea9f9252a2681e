/*
 * Abstract Runnable holding its target weakly; getWRObj returns null after collection.
 */
package lib.common.wr;

import java.lang.ref.WeakReference;

public abstract class WRRunnable<T> implements Runnable {
	
	public WeakReference<T> wr;
	
	public WRRunnable(T obj) {
		wr = new WeakReference<T>(obj);
	}
	
	public T getWRObj(){
		return wr != null ? wr.get() : null;
	}
}
