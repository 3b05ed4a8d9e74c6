// Stand-in for Google Play services (play-services-fitness): DataType, the kind of fitness data
// read.
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType();

    private DataType() {
    }
}
