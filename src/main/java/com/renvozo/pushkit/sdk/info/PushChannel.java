/*
 * Maps each push channel to a fixed integer id and answers questions about ids and token channels.
 * Lookup by id scans values() and falls back to NONE. The predicate methods compare ids rather
 * than constants, so each check relies on the ids staying unique.
 */
package com.renvozo.pushkit.sdk.info;

/**
 * Push渠道的枚举类<br>
 */
public enum PushChannel {
	/**未知，尚未初始化Push*/
	NONE(0),
	/**个推渠道*/
	GE_TUI(1),
	/**小米推送*/
	XIAO_MI(2),
	/**苹果推送*/
	APNS(3),
	/**FCM推送*/
	FCM(4),
	/**私有推送*/
	MT_PUSH(5),
	/**华为推送*/
	HUA_WEI(6),
	/**魅族推送*/
	MEI_ZU(7),
	/**oppo推送*/
	OPPO(8),
	/**vivo推送*/
	VIVO(9),
    /**荣耀推送*/
    HONOR(10);

	/**Push渠道id*/
	public final int channelId;

	PushChannel(int channelId) {
		this.channelId = channelId;
	}

	/**获取当前Push渠道id*/
	public int getPushChannelId() {
		return channelId;
	}

	/**根据id获取向对应的PushChannel，找不到时返回NONE*/
	public static PushChannel getPushChannel(int pushChannelId){
		// Linear scan over all constants; an id with no match, such as 42 or -1, yields NONE
		// rather than null.
		for(PushChannel c:PushChannel.values()){
			if(c.channelId == pushChannelId){
				return c;
			}
		}
		return NONE;
	}
	
	/**是否为拥有华为，小米，Oppo，Vivo，魅族，荣耀推送能力手机*/
	public static boolean isManufacturer(TokenInfo tokenInfo){
		// A null token or a null channel both count as false, so callers need no null checks of
		// their own.
		if(tokenInfo != null && tokenInfo.pushChannel != null){
			return isManufacturer(tokenInfo.pushChannel);
		}
		return false;
	}

	/**是否为拥有华为，小米，Oppo，Vivo，魅族，荣耀推送能力手机*/
	private static boolean isManufacturer(PushChannel pushChannel){
		if(pushChannel == null)
			return false;
		final int channelId = pushChannel.getPushChannelId();
		// True only for ids 2, 6, 7, 8, 9 and 10; ids 1, 3, 4 and 5 fall outside this set.
		return channelId == XIAO_MI.getPushChannelId()
				|| channelId == HUA_WEI.getPushChannelId()
				|| channelId == MEI_ZU.getPushChannelId()
				|| channelId == OPPO.getPushChannelId()
				|| channelId == HONOR.getPushChannelId()
				|| channelId == VIVO.getPushChannelId();
	}

	/**是否为私有推送*/
	public static boolean isMeitu(TokenInfo tokenInfo){
		if(tokenInfo != null && tokenInfo.pushChannel != null){
			// True only when the token's channel id is 5, the id of MT_PUSH.
			return tokenInfo.pushChannel.getPushChannelId() == MT_PUSH.getPushChannelId();
		}
		return false;
	}

	/**
	 * 是否为有效的pushChannelId
	 */
	public static boolean isValid(int pushChannelId) {
		// Accepts ids 1 to 10 except 3: for example 0 and 11 fail the range test, and 3 fails the
		// explicit exclusion. The upper bound is HONOR's id, so a new channel with a higher id
		// must move that bound.
		return pushChannelId > NONE.getPushChannelId() && pushChannelId <= HONOR.getPushChannelId() && pushChannelId != APNS.getPushChannelId();
	}
}
