/*
 * Holds one public string constant that other code refers to by name.
 */
package braletro.app;

public class DataLoaderAction {

    public static final String ACTION_LOAD_BOOK_LIST = "";
}
