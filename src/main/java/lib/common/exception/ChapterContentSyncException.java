/*
 * Checked exception that keeps the given title and also uses it as its message.
 */
package lib.common.exception;

public class ChapterContentSyncException extends Exception {
    private String title;

    public ChapterContentSyncException(String title) {
        super(title);
        this.title = title;
    }
}
