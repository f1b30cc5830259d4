// Stand-in for the sign-in SDK's exception: a plain RuntimeException with a message.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) { super(message); }
}
