/*
 * Gives this package network calls that fail with this package's exception types. Text fetches go
 * through the base NetWorkUtil, and its two failure exceptions are thrown again as local ones
 * carrying only the URL. Downloads run a GET on the shared OkHttp client directly and write the
 * whole body to the given path. Registering and unregistering the state receiver pass straight
 * through to the base class.
 */
package lib.common.net;

import android.content.Context;

import com.app.base.libs.net.OkHttpClientManager;

import java.io.IOException;

import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.utils.FileHelper;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * This version's network calls, done by com.app.base.net.NetWorkUtil and the shared OkHttpClient,
 * with the failures reported as this version's exceptions.
 */
public class NetWorkUtil {

    public static String getNetString(String url) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        try {
            return com.app.base.net.NetWorkUtil.getNetString(url);
        } catch (com.app.base.exception.NetErrorResourceNotFoundException e) {
            throw new NetErrorResourceNotFoundException(url);
        } catch (com.app.base.exception.NetErrorTimeoutException e) {
            throw new NetErrorTimeoutException(url);
        }
    }

    /**
     * Saves the body at url to the file at path.
     */
    public static boolean downloadFile(String url, String path) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response, and so releases its connection, on every path,
        // including the throws inside.
        try (Response response = OkHttpClientManager.getClient().newCall(request).execute()) {
            // A 404 is checked before isSuccessful, so it is reported as not found instead of
            // falling into the generic failure below.
            if (response.code() == 404) {
                throw new NetErrorResourceNotFoundException(url);
            }
            ResponseBody body = response.body();
            // Any other non-2xx status or a missing body is reported as a timeout, the same as an
            // I/O error.
            if (!response.isSuccessful() || body == null) {
                throw new NetErrorTimeoutException(url);
            }
            // body.bytes() reads the whole file into memory before writing. The boolean is
            // whatever FileHelper reports for the write.
            return FileHelper.writeFromBuffer(path, body.bytes());
        } catch (IOException e) {
            throw new NetErrorTimeoutException(url);
        }
    }

    public static void registerNetStateChangeReceiver(Context context) {
        com.app.base.net.NetWorkUtil.registerNetStateChangeReceiver(context);
    }

    public static void unRegisterNetStateChangeReceiver(Context context) {
        com.app.base.net.NetWorkUtil.unRegisterNetStateChangeReceiver(context);
    }
}
