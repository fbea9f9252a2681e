package lib.common.client;

/**
 * The other version's name for com.app.base.IDUtil: the same shortID, so both versions key their
 * rows and cache files alike.
 */
public class IDUtil extends com.app.base.IDUtil {
}
