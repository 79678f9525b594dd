package net.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request of the account HTTP client: the address, headers, query parameters and form
 * fields. A request with form fields is sent as a form POST, one without as a GET.
 */
public class HttpRequest {
    private String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, String> urlParams = new LinkedHashMap<>();
    final Map<String, String> forms = new LinkedHashMap<>();
    final Map<String, File> files = new LinkedHashMap<>();
    ProgressListener progressListener;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public void addUrlParam(String name, String value) {
        urlParams.put(name, value == null ? "" : value);
    }

    public void addForm(String name, String value) {
        forms.put(name, value == null ? "" : value);
    }

    /** A form field, as {@link #addForm}. */
    public void addParam(String name, String value) {
        addForm(name, value);
    }

    /** A file part; a request with files is sent as a multipart form with its form fields. */
    public void addFile(String name, File file) {
        if (name != null && file != null) {
            files.put(name, file);
        }
    }

    /** Told as the body is sent. */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }
}
