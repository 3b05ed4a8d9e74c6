// Stand-in for Google Play services (play-services-location): LocationServices, of which the
// code only adds the API to its client.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    private LocationServices() {
    }
}
