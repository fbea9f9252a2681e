/*
 * Checked exception with only a no-argument constructor, so it carries no message.
 */
package braletro.exception;

public class VVPageDataLoadException extends Exception {
    public VVPageDataLoadException() {

    }
}
