// Stand-in for Google Play services (play-services-fitness): Fitness, the entry to Google Fit.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {

    public static final Api HISTORY_API = new Api();

    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
