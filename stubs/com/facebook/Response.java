// Stand-in for the sign-in SDK's Response: a graph object or an error from the in-memory Graph
// server in Request.
package com.facebook;

import com.facebook.model.GraphObject;
import org.json.JSONObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	// json null means failure with the given message.
	Response(JSONObject json, String message) {
		graphObject = json == null ? null : new GraphObject(json);
		error = json == null ? new FacebookRequestError(message) : null;
	}

	public FacebookRequestError getError() { return error; }

	public GraphObject getGraphObject() { return graphObject; }

	@Override
	public String toString() {
		return "{Response: " + (error != null ? error : graphObject.getInnerJSONObject()) + "}";
	}
}
