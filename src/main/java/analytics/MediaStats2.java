package analytics;

import json.JsonArray;

/**
 * Holds the current and previous report alongside byte, packet and loss counters.
 */
public abstract class MediaStats2 implements MediaStat {

    public abstract long getBytes();

    public abstract long getPackets();

    public abstract int getPacketsLost();

    public abstract JsonArray getReport();

    public abstract JsonArray getPreviousReport();
}
