// Stand-in for the Sina Weibo SDK (sign-in and sharing are not rebuilt): a posted status.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
	public String created_at;
	public String id;
	public String text;

	/** null if the JSON is not a status. */
	public static Status parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			Status status = new Status();
			status.created_at = object.getString("created_at");
			status.id = object.optString("id");
			status.text = object.optString("text");
			return status;
		} catch (JSONException e) {
			return null;
		}
	}
}
