/*
 * Checked exception with no message, cause or extra fields of its own.
 */
package lib.common.exception;

public class FormatUnsupportedException extends Exception {
    public FormatUnsupportedException() {
        super();
    }
}
