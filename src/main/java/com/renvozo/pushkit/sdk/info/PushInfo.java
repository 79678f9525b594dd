/*
 * Holds one received push message as public fields, and is serializable and cloneable so it can be
 * handed between components. isLightPush decides whether the message targets another app, and
 * toString gives a short form for logging.
 */
package com.renvozo.pushkit.sdk.info;

import android.text.TextUtils;

import app.lib.push.PushEnvironment;

import java.io.Serializable;

/**
 * 推送消息对象实体类<br>
 *
 */
public class PushInfo implements Serializable, Cloneable {

	/**
	 * Keep this value unchanged so that previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -4867779046804605439L;

	//消息类型
	public String taskType;
	/**push的uri*/
	public String sdk_uri;
	/**检查是不是轻推协议,有scheme并且存在pkg,并且pkg与当前pkg不相等，那么认为这是个轻推消息*/
	public String scheme;
	/**包名**/
	public String pkg;
	/** push id*/
	public String id;
	/**push携带的uri*/
	public String uri;
	/**透传内容*/
	public String payload;
	/**透传内容*/
	public String extra;
	/**标题*/
	public String title;
	/**描述*/
	public String desc;
	/**大图地址*/
	public String bigPicture;
	/**铃声*/
	public String sound;
	/**Pop交互信息对象*/
	public PopInfo popInfo;
	/**url*/
	public String url;
	/**附加字段*/
	public String attachment;
	/**渠道id*/
	public String channelId;
	/**过期时间*/
	public long expire;

	public boolean isLightPush() {
		// A missing scheme or package means the message is handled by this app.
		// PushEnvironment.context must be set before this call, because the package comparison
		// dereferences it.
		if(TextUtils.isEmpty(scheme)) {
			return false;
		}
		if(TextUtils.isEmpty(pkg)) {
			return false;
		}
		// The comparison ignores case, so a pkg that differs from this app's package only in
		// letter case is not treated as a light push.
		return !pkg.equalsIgnoreCase(PushEnvironment.context.getPackageName());
	}

	@Override
	public String toString() {
		// Payload wins when present. Otherwise only the non-empty id, uri and scheme are joined:
		// for example, id "7" and scheme "s" give "id=7 scheme=s".
		if (!TextUtils.isEmpty(payload)) {
			return payload;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(TextUtils.isEmpty(id) ? "" : "id=" + id);
		sb.append(TextUtils.isEmpty(uri) ? "" : " uri=" + uri);
		sb.append(TextUtils.isEmpty(scheme) ? "" : " scheme=" + scheme);
		sb.append(TextUtils.isEmpty(payload) ? "" : " payload=" + payload);
		return sb.toString();
	}

	@Override
	public PushInfo clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the clone shares the same PopInfo instance.
		return (PushInfo) super.clone();
	}
}
