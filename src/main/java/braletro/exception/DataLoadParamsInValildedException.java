/*
 * Checked exception with an optional message and no further data.
 */
package braletro.exception;

public class DataLoadParamsInValildedException extends Exception {
    public DataLoadParamsInValildedException() {
    }

    public DataLoadParamsInValildedException(String message) {
        super(message);
    }
}
