/*
 * String action IDs that ActionHelper.newActionParams writes under the "action" key and that
 * getActionID reads back. Every value equals its constant's name except the shelf-reading one, so
 * code should match on these constants rather than rebuild the strings.
 */
package braletro.page;

public class ActionID {
    public final static String action_back_action = "action_back_action";
    public final static String action_open_web = "action_open_web";
    public final static String action_open_search = "action_open_search";
    public final static String action_open_booklist = "action_open_booklist";
    public final static String action_open_tag = "action_open_tag";
    public final static String action_open_bookinfo = "action_open_bookinfo";
    /**
     * The value is action_read_book_shelf, without "from", so it differs from the constant's name.
     */
    public final static String action_read_book_from_shelf = "action_read_book_shelf";
    public final static String action_read_book_from_dir = "action_read_book_from_dir";
    public final static String action_open_dir = "action_open_dir";
    public final static String action_open_list_act = "action_open_list_act";
    public final static String action_open_vv_page = "action_open_vv_page";
    public final static String action_open_store_home = "action_open_store_home";
    public final static String action_open_unkown = "action_open_unkown";
    public final static String action_goto_shelf = "action_goto_shelf";
    public final static String action_do_triggle_brief = "action_do_triggle_brief";
    public final static String action_do_triggle_favbook = "action_do_triggle_favbook";
    public final static String action_reportbook_error = "action_reportbook_error";
}
