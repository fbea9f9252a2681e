// Stand-in for javabase64's it.sauronsoftware.base64.Base64 (a libs/ jar that no registry serves),
// handed on to android.util.Base64: encode gives one unwrapped line, decode skips line breaks.
package it.sauronsoftware.base64;

public class Base64 {

    public static byte[] encode(byte[] bytes) {
        return android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] bytes) {
        return android.util.Base64.decode(bytes, android.util.Base64.DEFAULT);
    }
}
