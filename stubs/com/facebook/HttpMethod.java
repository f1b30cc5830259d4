// Stand-in for the sign-in SDK's request methods.
package com.facebook;

public enum HttpMethod { GET, POST, DELETE }
