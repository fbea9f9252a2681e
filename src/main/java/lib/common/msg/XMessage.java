/*
 * A mutable message with one code, two int arguments and one object payload, all filled in through
 * static obtain factories.
 */
package lib.common.msg;

public class XMessage {
    public int what;

    public int arg1;

    public int arg2;

    public Object obj;

    /**
     * Each obtain overload creates a new instance, and any field it does not set stays at 0 or
     * null.
     */
    public static XMessage obtain() {
        return new XMessage();
    }

    public static XMessage obtain(int what) {
        XMessage msg = new XMessage();
        msg.what = what;
        return msg;
    }

    public static XMessage obtain(int what, int arg1, int arg2, Object obj) {
        XMessage msg = obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }
}
