// Stand-in for the Personagraph agent: only what the SDK calls.
package com.personagraph.api;

public enum PGSensorState {
    SENSOR_STATE_ENABLED,
    SENSOR_STATE_DISABLED
}
