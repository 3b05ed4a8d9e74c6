// Stand-in for Google Play services (play-services-fitness): Field, a field of a fitness data
// point.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_STEPS = new Field();

    private Field() {
    }
}
