/*
 * Checked exception with an optional error message that is passed straight to Exception.
 */
package lib.common.exception;

public class NetErrorResourceNotFoundException extends Exception {
    public NetErrorResourceNotFoundException(String errorMessage) {
        super(errorMessage);
    }

    public NetErrorResourceNotFoundException() {
        super();
    }
}
