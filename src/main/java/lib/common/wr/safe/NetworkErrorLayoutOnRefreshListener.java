/*
 * Refresh listener for NetworkErrorLayout that holds its callback weakly and forwards refresh
 * requests only while the callback still exists.
 */
package lib.common.wr.safe;

import java.lang.ref.WeakReference;

import lib.common.widget.NetworkErrorLayout;
import lib.common.wr.IRunnableOK;

public class NetworkErrorLayoutOnRefreshListener implements NetworkErrorLayout.OnRefreshListener {

	WeakReference<OnNetErrorRefreshCallback> callbackRef;
	
	private OnNetErrorRefreshCallback getListener(){
		return callbackRef != null ? callbackRef.get() : null;
	}
	
	public NetworkErrorLayoutOnRefreshListener(OnNetErrorRefreshCallback callback){
		callbackRef = new WeakReference<OnNetErrorRefreshCallback>(callback);
	}
	
	@Override
	public void onRefresh() {
		final OnNetErrorRefreshCallback callback = getListener();
		// A collected callback, or one whose isOk is false, turns the refresh into a silent no-op.
		if(callback != null && callback.isOk()){
			callback.onRefresh();
		}
		
	}
	
	public static interface OnNetErrorRefreshCallback extends IRunnableOK{

		void onRefresh();
	}

}
