package com.renvozo.library.httpencrypt.list;

import androidx.annotation.Keep;

import java.util.List;

/** Which parts of a listed request are encrypted: the query, the body and the named headers. */
@Keep
public class UrlEncryptField {
    private boolean query;
    private boolean body;
    private List<String> headers;

    public UrlEncryptField() {
    }

    public UrlEncryptField(boolean query, boolean body, List<String> headers) {
        this.query = query;
        this.body = body;
        this.headers = headers;
    }

    public boolean getQuery() {
        return query;
    }

    public boolean getBody() {
        return body;
    }

    public List<String> getHeaders() {
        return headers;
    }
}
