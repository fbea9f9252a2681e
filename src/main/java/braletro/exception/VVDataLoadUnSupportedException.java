/*
 * Checked exception with an optional message and no other fields.
 */
package braletro.exception;

public class VVDataLoadUnSupportedException extends Exception {
    public VVDataLoadUnSupportedException() {
    }

    public VVDataLoadUnSupportedException(String message) {
        super(message);
    }
}
