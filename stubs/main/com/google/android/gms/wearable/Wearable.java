// Stand-in for Google Play services (play-services-wearable): Wearable, the entry to the
// Wearable data layer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
