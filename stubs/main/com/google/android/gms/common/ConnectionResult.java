// Stand-in for Google Play services (play-services-base): ConnectionResult, the cause a
// GoogleApiClient connection failed with.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
