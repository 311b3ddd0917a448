// Stand-in for Play services' ConnectionResult: the real availability check needs the Play services app, missing on this host.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
