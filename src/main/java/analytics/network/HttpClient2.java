/*
 * Sends analytics requests through lazily built OkHttp clients held in two slots, chosen by a
 * boolean flag, with one shared HttpClient2 instance per slot. Both slots share the static
 * interceptor lists. Changing those lists drops both built clients, so the next request rebuilds
 * them with the new lists. Every request runs synchronously, and its outcome, including network
 * failures, comes back as an HttpResponse rather than an exception.
 */
package analytics.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.network.http.HttpResponse;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The analytics SDK's HTTP client: POSTs bytes and GETs, on one of two OkHttp clients chosen by
 * the flag its callers pass, with the interceptors the app adds.
 */
public final class HttpClient2 {
    private static final List<Interceptor> interceptors = new ArrayList<>();
    private static final List<Interceptor> networkInterceptors = new ArrayList<>();
    /**
     * Index 0 holds the client for flag false and index 1 the client for true; a slot is null
     * until first use and again after any interceptor change.
     */
    private static final OkHttpClient[] clients = new OkHttpClient[2];
    private static final HttpClient2[] instances = {new HttpClient2(false), new HttpClient2(true)};

    private final boolean flag;

    private HttpClient2(boolean flag) {
        this.flag = flag;
    }

    public static HttpClient2 getInstance(boolean flag) {
        return instances[flag ? 1 : 0];
    }

    public static HttpClient2 create(boolean flag) {
        return getInstance(flag);
    }

    public static HttpClient2 getHttpClient(boolean flag) {
        return getInstance(flag);
    }

    public static synchronized OkHttpClient getClient(boolean flag) {
        int i = flag ? 1 : 0;
        if (clients[i] == null) {
            // Both slots get the same timeouts. toServerSetting is added first, so the app's
            // interceptors already see the rewritten host.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(HttpClient2::toServerSetting);
            for (Interceptor it : interceptors) {
                builder.addInterceptor(it);
            }
            for (Interceptor it : networkInterceptors) {
                builder.addNetworkInterceptor(it);
            }
            clients[i] = builder.build();
        }
        return clients[i];
    }

    /**
     * The analytics, GID and AB hosts (under ".example") are reached at the server that the
     * "dalvovia.server" setting names, when it is set; the path stays.
     */
    static Response toServerSetting(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty("dalvovia.server");
        // For example, a request to a host ending in .example, with the property set to a server
        // URL, keeps its path and query but takes that server's scheme, host and port; a property
        // that does not parse leaves the request unchanged.
        if (server != null && !server.isEmpty() && request.url().host().endsWith(".example")) {
            HttpUrl base = HttpUrl.parse(server);
            if (base != null) {
                HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                request = request.newBuilder().url(url).build();
            }
        }
        return chain.proceed(request);
    }

    private static synchronized void reset() {
        clients[0] = null;
        clients[1] = null;
    }

    public static void addInterceptors(Interceptor... list) {
        synchronized (HttpClient2.class) {
            interceptors.addAll(Arrays.asList(list));
        }
        // A client built between the list change and reset is dropped again, so every client built
        // after this call returns uses the new list.
        reset();
    }

    public static void addNetworkInterceptors(Interceptor... list) {
        synchronized (HttpClient2.class) {
            networkInterceptors.addAll(Arrays.asList(list));
        }
        reset();
    }

    public static void removeInterceptors(Interceptor... list) {
        synchronized (HttpClient2.class) {
            interceptors.removeAll(Arrays.asList(list));
        }
        reset();
    }

    public static void removeNetworkInterceptors(Interceptor... list) {
        synchronized (HttpClient2.class) {
            networkInterceptors.removeAll(Arrays.asList(list));
        }
        reset();
    }

    public static void clearInterceptors() {
        synchronized (HttpClient2.class) {
            interceptors.clear();
            networkInterceptors.clear();
        }
        reset();
    }

    public HttpResponse post(String url, byte[] data) {
        // A null body is sent as an empty octet-stream body.
        RequestBody body = RequestBody.create(data == null ? new byte[0] : data,
                MediaType.parse("application/octet-stream"));
        return execute(new Request.Builder().url(url).post(body).build());
    }

    public HttpResponse get(String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    private HttpResponse execute(Request request) {
        try (Response response = getClient(flag).newCall(request).execute()) {
            // The body is read in full while the response is open, and try-with-resources then
            // closes it. Any HTTP status, 4xx and 5xx included, counts as ERROR_NONE.
            byte[] bytes = response.body() == null ? null : response.body().bytes();
            return new HttpResponse(response.code(), bytes, response.headers().toMultimap(), HttpResponse.ERROR_NONE, null);
        } catch (ConnectException | UnknownHostException e) {
            return new HttpResponse(0, null, null, HttpResponse.ERROR_CONNECT, e);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException extends InterruptedIOException, so it has to be caught first
            // to be reported as a read timeout; any other interrupted I/O counts as a connect
            // error.
            return new HttpResponse(0, null, null, HttpResponse.ERROR_READ_TIMEOUT, e);
        } catch (InterruptedIOException e) {
            return new HttpResponse(0, null, null, HttpResponse.ERROR_CONNECT, e);
        } catch (IOException | RuntimeException e) {
            // RuntimeExceptions raised during the call also become ERROR_OTHER.
            return new HttpResponse(0, null, null, HttpResponse.ERROR_OTHER, e);
        }
    }
}
