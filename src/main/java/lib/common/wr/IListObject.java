/*
 * Positional item access and an item count, plus the inherited isOk readiness check.
 */
package lib.common.wr;

public interface IListObject extends IRunnableOK{
	Object getItem(int position);

	int getItemCount();
}
