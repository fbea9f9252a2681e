/*
 * Handler bound to a given Looper that passes each message to a callback held only weakly, so
 * queued messages do not keep it alive; after collection, messages are dropped.
 */
package lib.common.wr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MHandler extends Handler {

	WeakReference<IHandleMessage> callbackRef;
	
	public MHandler(Looper looper, IHandleMessage callback) {
		super(looper);
		callbackRef = new WeakReference<IHandleMessage>(callback);
	}

	@Override
	public void handleMessage(Message msg) {
		final IHandleMessage callback = callbackRef != null ? callbackRef.get() : null;
		if (callback != null) {
			callback.handMessage(msg);
		}
	}
	
	public static interface IHandleMessage extends IRunnableOK{
		void handMessage(Message msg);
	}
}
