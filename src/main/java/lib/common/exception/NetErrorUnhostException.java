/*
 * Checked exception that can only be built with an error message.
 */
package lib.common.exception;

public class NetErrorUnhostException extends Exception {
    public NetErrorUnhostException(String errorMessage) {
        super(errorMessage);
    }
}
