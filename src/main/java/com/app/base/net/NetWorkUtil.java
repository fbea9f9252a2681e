package com.app.base.net;

import android.content.Context;
import android.content.IntentFilter;

import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.libs.net.OkHttpClientManager;
import com.milevia.xw.ui.NetStateBroadcastReceiver;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Synchronous page fetches over the shared OkHttpClient, for the content fetchers (call them off
 * the main thread). A 404 throws NetErrorResourceNotFoundException; a timeout, an unknown host or
 * any other failure throws NetErrorTimeoutException. The text is decoded with the charset of the
 * Content-Type header, else the page's meta charset, else UTF-8.
 */
public class NetWorkUtil {
    private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]*charset\\s*=\\s*[\"']?\\s*([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

    private static NetStateBroadcastReceiver sNetStateReceiver;

    public static String getNetString(String url) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * The values are sent as given (callers encode them), joined as k=v&k=v in map order.
     */
    public static String postNetString(String url, String contentType, Map<String, Object> params) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), body.toString().getBytes(StandardCharsets.UTF_8));
        return execute(new Request.Builder().url(url).post(requestBody).build());
    }

    private static String execute(Request request) throws NetErrorResourceNotFoundException, NetErrorTimeoutException {
        try (Response response = OkHttpClientManager.getClient().newCall(request).execute()) {
            if (response.code() == 404) {
                throw new NetErrorResourceNotFoundException();
            }
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new NetErrorTimeoutException();
            }
            byte[] bytes = body.bytes();
            MediaType type = body.contentType();
            Charset charset = type != null ? type.charset(null) : null;
            if (charset == null) {
                charset = metaCharset(bytes);
            }
            return new String(bytes, charset != null ? charset : StandardCharsets.UTF_8);
        } catch (IOException e) {
            // SocketTimeoutException, UnknownHostException, ConnectException ...
            throw new NetErrorTimeoutException();
        }
    }

    /**
     * The charset named by a meta tag in the page head; gb2312 pages are read as GBK, its superset.
     */
    private static Charset metaCharset(byte[] bytes) {
        String head = new String(bytes, 0, Math.min(bytes.length, 4096), StandardCharsets.ISO_8859_1);
        Matcher matcher = META_CHARSET.matcher(head);
        if (!matcher.find()) {
            return null;
        }
        String name = matcher.group(1);
        if ("gb2312".equalsIgnoreCase(name)) {
            name = "GBK";
        }
        try {
            return Charset.forName(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers the app's connectivity receiver once; it posts the network state on EventBus.
     */
    public static synchronized void registerNetStateChangeReceiver(Context context) {
        if (sNetStateReceiver != null) {
            return;
        }
        sNetStateReceiver = new NetStateBroadcastReceiver();
        context.registerReceiver(sNetStateReceiver, new IntentFilter(NetStateBroadcastReceiver.NET_CHANGE_ACTION));
    }

    public static synchronized void unRegisterNetStateChangeReceiver(Context context) {
        if (sNetStateReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(sNetStateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        sNetStateReceiver = null;
    }
}
