// Stand-in for Google Play services (play-services-fitness): HistoryApi, Google Fit's store of
// step samples. recordSteps feeds it, as the phone's sensors feed the real service;
// readDailyTotal answers the sum of today's samples.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryApi {

    /** Step samples as {time in ms, steps}. */
    private static final List<long[]> stepSamples = new ArrayList<>();

    HistoryApi() {
    }

    /** Records a step count delta taken at the given time. */
    public static synchronized void recordSteps(long timeMillis, int steps) {
        stepSamples.add(new long[]{timeMillis, steps});
    }

    /**
     * The total from local midnight to now. As with Google Fit, a day without samples gives an
     * empty data set. TYPE_STEP_COUNT_DELTA is the only type held.
     */
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        boolean any = false;
        int total = 0;
        synchronized (HistoryApi.class) {
            for (long[] sample : stepSamples) {
                if (sample[0] >= midnight.getTimeInMillis() && sample[0] <= now) {
                    any = true;
                    total += (int) sample[1];
                }
            }
        }
        List<DataPoint> points = new ArrayList<>();
        if (any) {
            points.add(new DataPoint(total));
        }
        return new PendingResult<>(new DailyTotalResult(Status.RESULT_SUCCESS, new DataSet(points)));
    }
}
