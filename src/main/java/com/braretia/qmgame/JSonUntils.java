package com.braretia.qmgame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON object for a Lua callback; keys keep the order they were added in.
 */
public class JSonUntils {

	private JSONObject m_json = new JSONObject();

	public void addJsonKeyValue(String key, String value) {
		try {
			m_json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getJsonString() {
		return m_json.toString();
	}
}
