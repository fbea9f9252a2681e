/*
 * Gives types that record reading a common way to report their read time.
 */
package lib.common.bean;

public interface IReaded {
    public long getReadTime();
}
