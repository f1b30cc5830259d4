// Stand-in for the sign-in SDK's request error: the message the in-memory Graph server gave.
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) { this.message = message; }

	public String getErrorMessage() { return message; }

	@Override
	public String toString() { return "{FacebookRequestError: " + message + "}"; }
}
