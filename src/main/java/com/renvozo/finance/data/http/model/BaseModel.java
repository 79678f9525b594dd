package com.renvozo.finance.data.http.model;

import java.io.Serializable;

/**
 * Base of the finance server's response models.
 */
public class BaseModel implements Serializable {
}
