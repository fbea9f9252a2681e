/*
 * Callbacks to cancel a page flip, finish its animation, or repaint.
 */
package lib.common.flyer.reader.reader.FlipPageCollection;

public interface FlipPageCallBack {

	// 取消当前页
	public void backPage();

	// 完成本次动画
	public void finish();

	// 重绘
	public void callBackRepaint();

}
