// Stand-in for the sign-in SDK's session states (the sign-in service can't be had here).
package com.facebook;

public enum SessionState { CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED }
