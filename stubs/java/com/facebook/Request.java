/*
 * Stand-in for the Facebook SDK's Request (a sign-in service, not rebuilt here): Facebook cannot
 * be reached, so every request answers with an error.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

	private final String graphPath;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.graphPath = graphPath;
	}

	public Response executeAndWait() {
		return new Response(null, new FacebookRequestError("Facebook cannot be reached: " + graphPath));
	}
}
