package com.renvozo.pushkit.sdk.info;

/**
 * A push token and the channel that issued it.
 */
public class TokenInfo {
	public final String deviceToken;
	public final PushChannel pushChannel;

	public TokenInfo(String deviceToken, PushChannel pushChannel) {
		this.deviceToken = deviceToken;
		this.pushChannel = pushChannel;
	}
}
