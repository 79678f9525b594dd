package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

/**
 * What a push shows in its notification.
 */
public class PopInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String desc;
}
