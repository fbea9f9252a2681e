/*
 * Checked exception with an optional error message that is passed on to Exception.
 */
package lib.common.exception;

public class NetErrorTimeoutException extends Exception {
    public NetErrorTimeoutException(String errorMessage) {
        super(errorMessage);
    }

    public NetErrorTimeoutException() {
        super();
    }
}
