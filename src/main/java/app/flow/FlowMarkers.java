/*
 * Holds three shared marker constants, each built with its own name string.
 */
package app.flow;

import kotlinx.coroutines.internal.z_2;

public final class FlowMarkers {
    public static final z_2 NULL = new z_2("NULL");
    public static final z_2 UNINITIALIZED = new z_2("UNINITIALIZED");
    public static final z_2 DONE = new z_2("DONE");
}
