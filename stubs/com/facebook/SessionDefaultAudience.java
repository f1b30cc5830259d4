// Stand-in for the sign-in SDK's audience for new publish permissions (kept, not used).
package com.facebook;

public enum SessionDefaultAudience { EVERYONE }
