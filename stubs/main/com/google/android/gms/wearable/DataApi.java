// Stand-in for Google Play services (play-services-wearable): DataApi, the Wearable data layer.
// Each put reaches the watch's end here: the items are kept in arrival order (path, DataMap,
// assets), so a test or run reads what the watch received.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class DataApi {

    private static final List<PutDataRequest> received = new ArrayList<>();

    DataApi() {
    }

    public static class DataItemResult {

        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        received.add(request);
        return new PendingResult<>(new DataItemResult(Status.RESULT_SUCCESS));
    }

    /** The items the watch received, oldest first (the live list: a test may clear it). */
    public static List<PutDataRequest> getReceivedItems() {
        return received;
    }
}
