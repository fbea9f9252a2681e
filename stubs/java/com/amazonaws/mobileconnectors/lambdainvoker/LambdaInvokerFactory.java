// Stand-in for the AWS Android SDK's lambdainvoker module (com.amazonaws:aws-android-sdk-lambda is
// not served). build(Class) returns a java.lang.reflect.Proxy whose @LambdaFunction methods call the
// AWS Lambda Invoke REST API: POST https://lambda.<region>.<domain>/2015-03-31/functions/<name>/invocations
// with the Gson-serialised argument as the JSON payload, signed with the served SDK core's
// AWS4Signer and the given credentials provider, sent through HttpURLConnection (so the JVM/Android
// proxy settings apply). The JSON answer is deserialised with Gson to the method's return type. An
// HTTP error is thrown as AmazonServiceException, an error raised by the function itself
// (X-Amz-Function-Error) or an I/O failure as AmazonClientException.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class LambdaInvokerFactory {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SERVICE = "lambda";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;
    private final Context context;
    private final Gson gson = new Gson();

    private LambdaInvokerFactory(Builder builder) {
        this.region = builder.region;
        this.credentialsProvider = builder.credentialsProvider;
        this.context = builder.context;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A proxy of the interface whose @LambdaFunction methods invoke Lambda functions. */
    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> interfaceClass) {
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return objectMethod(proxy, method, args);
                        }
                        LambdaFunction function = method.getAnnotation(LambdaFunction.class);
                        if (function == null) {
                            throw new UnsupportedOperationException(method.getName() + " is not a @LambdaFunction");
                        }
                        if (args != null && args.length > 1) {
                            throw new IllegalArgumentException(method.getName() + " takes more than one argument");
                        }
                        String name = function.functionName().isEmpty() ? method.getName() : function.functionName();
                        String payload = args == null || args.length == 0 ? "" : gson.toJson(args[0]);
                        String answer = invokeFunction(name, payload);
                        if (method.getReturnType() == void.class || answer.isEmpty()) {
                            return null;
                        }
                        return gson.fromJson(answer, method.getGenericReturnType());
                    }
                });
    }

    private Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "LambdaInvoker proxy (" + region.getName() + ")";
        }
    }

    /** Sends one RequestResponse invocation and returns the function's JSON answer. */
    private String invokeFunction(String functionName, String payload) {
        String regionName = region.getName();
        URI endpoint = URI.create("https://" + SERVICE + "." + regionName + "." + Region.getRegion(region).getDomain());
        String path = "/2015-03-31/functions/" + functionName + "/invocations";
        byte[] body = payload.getBytes(UTF8);

        DefaultRequest<Void> request = new DefaultRequest<>("AWSLambda");
        request.setEndpoint(endpoint);
        request.setResourcePath(path);
        request.setHttpMethod(HttpMethodName.POST);
        request.setContent(new ByteArrayInputStream(body));
        request.addHeader("Content-Type", "application/json");
        // Every call here is a synchronous RequestResponse invocation with no log tail, unlike the
        // SDK, where the @LambdaFunction annotation can also choose an Event or DryRun invocation
        // and a Tail log type.
        request.addHeader("X-Amz-Invocation-Type", "RequestResponse");
        request.addHeader("X-Amz-Log-Type", "None");
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName(SERVICE);
        signer.setRegionName(regionName);
        signer.sign(request, credentialsProvider.getCredentials());

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint.toString() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("User-Agent", "lambda-invoker (" + context.getPackageName() + ")");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (!"Host".equalsIgnoreCase(header.getKey())) {
                    // the connection sends the URL's host, which is the one signed
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String answer = in == null ? "" : read(in);
            if (status >= 300) {
                AmazonServiceException e = new AmazonServiceException(answer);
                e.setStatusCode(status);
                e.setServiceName("AWSLambda");
                e.setErrorCode(connection.getHeaderField("x-amzn-ErrorType"));
                e.setRequestId(connection.getHeaderField("x-amzn-RequestId"));
                throw e;
            }
            String functionError = connection.getHeaderField("X-Amz-Function-Error");
            if (functionError != null) {
                // An error raised inside the function comes out as a plain AmazonClientException
                // in this stub, while the SDK throws its LambdaFunctionException subclass for this
                // case, so code that catches that subclass never sees it here.
                throw new AmazonClientException("Lambda function " + functionName + " failed (" + functionError + "): " + answer);
            }
            return answer;
        } catch (IOException e) {
            throw new AmazonClientException("Lambda invocation of " + functionName + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), UTF8).trim();
        } finally {
            in.close();
        }
    }

    public static final class Builder {
        private Regions region;
        private AWSCredentialsProvider credentialsProvider;
        private Context context;

        public Builder region(Regions region) {
            this.region = region;
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public LambdaInvokerFactory build() {
            if (region == null || credentialsProvider == null || context == null) {
                throw new IllegalArgumentException("region, credentialsProvider and context are required");
            }
            return new LambdaInvokerFactory(this);
        }
    }
}
