// Stand-in for Google's com.google.android.gms.common.ConnectionResult, for running the app here
// without Google Play services: only the result codes the app reads, with Google's public values.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
    public static final int SERVICE_MISSING_PERMISSION = 19;
}
