/*
 * A single readiness check, which the refresh listener consults before it forwards a refresh.
 */
package lib.common.wr;

/**
 * 当前对象是否可操作
 */
public interface IRunnableOK {
	boolean isOk();
}
