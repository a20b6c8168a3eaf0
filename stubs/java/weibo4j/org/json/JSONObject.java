/*
 * Stand-in for weibo4j's bundled weibo4j.org.json.JSONObject: Android's org.json does the work.
 */
package weibo4j.org.json;

import org.json.JSONException;

public class JSONObject extends org.json.JSONObject {

	public JSONObject(String json) throws JSONException {
		super(json);
	}
}
