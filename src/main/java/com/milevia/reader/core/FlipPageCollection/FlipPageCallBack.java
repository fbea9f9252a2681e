/*
 * Events a flip page sends back to whoever set the callback.
 */
package com.milevia.reader.core.FlipPageCollection;

public interface FlipPageCallBack {

	public void callBackRepaint();

	public void backPage();

	public void onAnimationOver();

}
