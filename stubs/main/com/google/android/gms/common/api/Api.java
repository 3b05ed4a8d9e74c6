// Stand-in for Google Play services (play-services-base): Api, the token of a service API
// (Wearable.API, Fitness.HISTORY_API, LocationServices.API) added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
