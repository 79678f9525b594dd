/*
 * Parses an upload token made of three colon-separated parts, returning the shared EMPTY instance
 * whenever the token is malformed.
 */
package upload.form;

import app.upload.service.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadToken {

	public final String token;
	public static UploadToken EMPTY = new UploadToken("", "", "");


	public UploadToken(String accessUrl, String token, String accessKey) {
		this.token = token;
	}

	public static UploadToken parse(String token) {
		String[] split;
		try {
			// A null token makes split throw, which is caught and mapped to EMPTY.
			split = token.split(":");
		} catch (Exception e) {
			return EMPTY;
		}

		if (split.length != 3) {
			return EMPTY;
		}

		byte[] decode = ByteUtils.decode(split[2]);

		JSONObject json = null;
		try {
			json = new JSONObject(new String(decode));
		} catch (JSONException e) {
			return EMPTY;
		}

		// The decoded third part must be JSON with a non-empty scope and a nonzero deadline.
		String scope = json.optString("scope");
		if (scope.equals("")) {
			return EMPTY;
		}

		int deadline = json.optInt("deadline");
		if (deadline == 0) {
			return EMPTY;
		}

		return new UploadToken(json.optString("returnUrl"), token, split[0]);
	}

	@Override
	public String toString() {
		return token;
	}
}
