// Stand-in for Google Play services (play-services-fitness): DataPoint, one step total of a data
// set (FIELD_STEPS is its only field).
package com.google.android.gms.fitness.data;

public final class DataPoint {

    private final int steps;

    public DataPoint(int steps) {
        this.steps = steps;
    }

    public Value getValue(Field field) {
        return new Value(steps);
    }
}
