/*
 * Checked exception with no message, cause or extra fields of its own.
 */
package lib.common.exception;

public class DiskNotEnoughException extends Exception {
    public DiskNotEnoughException() {
        super();
    }
}
