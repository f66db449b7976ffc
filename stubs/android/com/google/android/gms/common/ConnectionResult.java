// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the result
// code of a Play services check. The stand-in client always connects, so only SUCCESS is used.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
