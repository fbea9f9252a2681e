package lib.common.core.activity;

import android.content.DialogInterface;

/**
 * Contract for a screen that hosts one wait dialog. The showLoading overloads differ only in which
 * of message, cancelable flag, cancel listener and key listener they take.
 */
public interface IActivity {
	 	// return true after showing new wait dialog
		boolean isShowingLoading();
	    
	    // show a wait dialog with message, cancelable and cancel listener	
	    void showLoading(String statusText, boolean cancelable, DialogInterface.OnCancelListener cancelListener);
	    
	    // show a wait dialog with message and cancelable
	    void showLoading(String statusText, boolean cancelable);
	    
	    // show a wait dialog with message
	    void showLoading(String statusText);
	    
	    // show a wait dialog
	    void showLoading();
	    
	    // hide the wait dialog
	    void dismissLoading();
	    
	    //update wait dialog message
	    void setLoadingMessage(String newMsg);
	    
	    //show a wait dialog 
	    void showLoading(String message, boolean cancelable, DialogInterface.OnKeyListener keyListener);

	    //show a wait dialog with cancelable, cancel listener, key listener.
	    void showLoading(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
	        DialogInterface.OnKeyListener keyListener);
}
