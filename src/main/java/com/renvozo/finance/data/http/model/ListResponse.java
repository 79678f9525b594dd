package com.renvozo.finance.data.http.model;

import java.io.Serializable;

/**
 * The "data" of a list result ({@link BaseListResponse}); no caller reads its fields.
 */
public class ListResponse<T> implements Serializable {
}
