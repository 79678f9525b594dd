/*
 * Fetches remote config by POSTing a JSON body over HTTP and parsing the JSON reply. fetch opens
 * the connection and configures timeouts and headers. The headers carry the last entity tag, the
 * custom headers and the joined A/B codes. It then writes the body in fixed-length mode and
 * rejects any status other than 200. From a good response it reads the A/B result header, the ETag
 * and the body. A body without changes yields a no-change response stamped with fetchTime.
 * Otherwise the configs are parsed together with the A/B result and returned with the new tag.
 */
package app.remoteconfig.http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import remote.app.AppConfig;
import app.device2.AppIdentity;
import app.device2.UserAgent;
import app.abtest.AbTestClient.AbInfo;

import com.renvozo.remote.config.RemoteConfigClientException;
import com.renvozo.remote.config.RemoteConfigException;
import com.renvozo.remote.config.RemoteConfigServerException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the remote config from the backend over HTTP.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HttpConfigFetcher extends ConfigFetcher {

    /**
     * Built once at class load by appending a config suffix to the shared user-agent string.
     */
    public static final String userAgent = UserAgent.getUserAgent() + " ; Config/1.0";

    public HttpConfigFetcher(@NonNull Context context,
                             @NonNull AppConfig appConfig,
                             @NonNull String appNamespace,
                             long requestTimeoutSeconds,
                             long fetchTimeoutSeconds) {
        super(context, appConfig, appNamespace, requestTimeoutSeconds, fetchTimeoutSeconds);
    }

    @NonNull
    @Override
    public DirectController.FetchResponse fetch(@Nullable String appInstanceId,
                                                  @Nullable Map<String, String> params,
                                                  @Nullable AbInfo abInfo,
                                                  @NonNull String appVersion,
                                                  @NonNull String lastTag,
                                                  @NonNull Map<String, String> lastDataMap,
                                                  @NonNull Date fetchTime)
            throws RemoteConfigException {
        HttpURLConnection connection = createConnection();
        // Headers and timeouts must be set before writeBody opens the output stream, because
        // HttpURLConnection rejects request properties once connected.
        configureRequest(connection, lastTag, lastDataMap, abInfo);
        JSONObject result = null;
        String responseTag = null;
        String abResponse = null;
        try {
            JSONObject body = createRequestBody(appInstanceId, appVersion, params);
            // The body is encoded as UTF-8 here, so its byte length is the exact value given to
            // fixed-length streaming mode.
            byte[] bodyData = body.toString().getBytes("utf-8");
            writeBody(connection, bodyData);
            connection.connect();

            int responseCode = connection.getResponseCode();

            // Only 200 continues; any other status, including 304 after If-None-Match, is raised
            // with its code and message.
            if (responseCode != 200) {
                throw new RemoteConfigServerException(responseCode, connection.getResponseMessage());
            }

            // Both headers may be null when absent, and they are passed on as they are.
            abResponse = connection.getHeaderField("X-Meitu-Abt-Res");
            responseTag = connection.getHeaderField("ETag");
            result = readResponseJson(connection);
        } catch (IOException | JSONException e) {
            // IO and JSON failures are wrapped as client errors with the cause kept.
            throw new RemoteConfigClientException("The client had an error while calling the backend!", e);
        } finally {
            // Runs on success and on failure; an IOException from closing the input stream is
            // ignored.
            connection.disconnect();
            try {
                connection.getInputStream().close();
            } catch (IOException ignored) {

            }
        }

        // On no change, the ETag and A/B result read above are not used.
        if (!hasChanges(result)) {
            return DirectController.FetchResponse.noChange(fetchTime);
        }

        return DirectController.FetchResponse.withUpdates(ConfigFetcher.parseConfigs(result, fetchTime, abResponse), responseTag);
    }

    public final HttpURLConnection createConnection() throws RemoteConfigException {
        try {
            // url comes from the base class; the cast assumes an http or https address.
            return (HttpURLConnection) new URL(this.url)
                    .openConnection();
        } catch (IOException e) {
            // Keeps only the message of the IOException.
            throw new RemoteConfigException(e.getMessage());
        }
    }

    public final JSONObject readResponseJson(@NonNull URLConnection connection) throws IOException, JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
        StringBuilder payloadBuff = new StringBuilder();
        int next;
        // Reads one char at a time through the buffer, so the whole body is held in memory before
        // parsing.
        while ((next = reader.read()) != -1) {
            char data = (char) next;
            payloadBuff.append(data);
        }

        return new JSONObject(payloadBuff.toString());
    }

    public final void setDefaultHeaders(@NonNull HttpURLConnection connection) {
        connection.setRequestProperty("User-Agent", userAgent);
        // The package name and signing-certificate hash identify the calling app to the backend.
        connection.setRequestProperty("X-Android-Package", AppIdentity.getPackageName(context));
        connection.setRequestProperty("X-Android-Cert", AppIdentity.getSignatureHash(context));
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
    }

    public final void setCustomHeaders(@NonNull HttpURLConnection connection, @NonNull Map<String, String> customHeaders) {
        Set<Map.Entry<String, String>> entries = customHeaders.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // These run after the defaults, and setRequestProperty replaces an existing value, so
            // a custom entry with the same name overrides a default header.
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    public final void writeBody(@NonNull HttpURLConnection connection,
                           @NonNull byte[] bodyData) throws IOException {
        // Sets Content-Length up front and streams without buffering the body; this must come
        // before getOutputStream.
        connection.setFixedLengthStreamingMode(bodyData.length);

        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
        os.write(bodyData);
        os.flush();
        os.close();
    }

    public final void configureRequest(@NonNull HttpURLConnection connection,
                                  @NonNull String lastTag,
                                  @NonNull Map<String, String> lastDataMap,
                                  @Nullable AbInfo abInfo) {
        connection.setDoOutput(true);
        // Converts seconds to milliseconds and casts to int, so 60 seconds gives 60000 ms.
        connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(connectTimeoutSeconds));
        connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(readTimeoutSeconds));
        // Sends the last stored tag so the backend can compare it with its current version.
        connection.setRequestProperty("If-None-Match", lastTag);

        setDefaultHeaders(connection);
        setCustomHeaders(connection, lastDataMap);
        if (abInfo != null) {
            // Codes 3 and 7 are sent as "3,7"; an AbInfo with no codes passes null from joinCodes.
            connection.setRequestProperty("X-Meitu-Abt-Req", abInfo.joinCodes());
        }
    }
}
