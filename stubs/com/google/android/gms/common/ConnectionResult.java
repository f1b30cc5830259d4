// Stand-in for Play services' ConnectionResult (the sign-in service can't be had here): an error code.
package com.google.android.gms.common;

public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

	@Override
	public String toString() { return "ConnectionResult{errorCode=" + errorCode + "}"; }
}
