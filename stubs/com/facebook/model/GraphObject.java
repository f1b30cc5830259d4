// Stand-in for the sign-in SDK's GraphObject: wraps one JSON object of a Graph answer.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) { this.json = json; }

	public JSONObject getInnerJSONObject() { return json; }

	@Override
	public String toString() { return "GraphObject" + json; }
}
