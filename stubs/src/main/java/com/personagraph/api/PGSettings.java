// Stand-in for the Personagraph agent: only what the SDK calls.
package com.personagraph.api;

public class PGSettings {

    private static final PGSettings INSTANCE = new PGSettings();

    public PGSensorState appSensorState = PGSensorState.SENSOR_STATE_DISABLED;
    public int sensors;

    public static PGSettings getInstance() {
        return INSTANCE;
    }
}
