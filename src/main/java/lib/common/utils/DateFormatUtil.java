package lib.common.utils;

/**
 * The other version's name for com.app.base.utils.DateFormatUtil (formatDate).
 */
public class DateFormatUtil extends com.app.base.utils.DateFormatUtil {
}
