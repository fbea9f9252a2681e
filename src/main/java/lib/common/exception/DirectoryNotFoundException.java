/*
 * Checked exception, optionally with the message "bookId:" followed by the given id.
 */
package lib.common.exception;

public class DirectoryNotFoundException extends Exception {
    public DirectoryNotFoundException(String bookId) {
        super("bookId:" + bookId);
    }

    public DirectoryNotFoundException() {
        super();
    }

}
