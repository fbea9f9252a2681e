/*
 * Checked exception offering just a no-argument constructor and no message.
 */
package braletro.exception;

public class VVViewDataLoadException extends Exception {
    public VVViewDataLoadException() {

    }
}
