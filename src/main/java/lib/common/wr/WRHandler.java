/*
 * Abstract Handler base that holds its target weakly; getWRObj returns null once the target is
 * collected.
 */
package lib.common.wr;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WRHandler<T> extends Handler {
	
	public WeakReference<T> wr;
	
	public WRHandler(T obj, Looper looper) {
		super(looper);
		wr = new WeakReference<T>(obj);
	}
	

	public T getWRObj() {
		return wr != null ? wr.get() : null;
	}
}
