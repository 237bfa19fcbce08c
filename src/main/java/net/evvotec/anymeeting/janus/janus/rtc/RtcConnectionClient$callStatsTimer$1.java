/*
 * Supplies a CallStatsTimer with the connections of its enclosing RtcConnectionClient and passes
 * each stats report the timer produces on to that client's stats listener. getConnectionsList
 * reads the client's audio field, outgoing video field, single incoming video field and every
 * value of its incoming video map afresh on each call. Connections set, added or removed between
 * calls are therefore picked up without any registration step.
 */
package net.evvotec.anymeeting.janus.janus.rtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import g.s.c.k;
import kotlinx.coroutines.d0;

import net.evvotec.anymeeting.janus.data.common.CoroutineScopeProvider;
import net.evvotec.anymeeting.janus.data.model.stats.ConnectionStatsReport;
import net.evvotec.anymeeting.janus.janus.rtc.connection.AudioConnection;
import net.evvotec.anymeeting.janus.janus.rtc.connection.ConnectionStats;
import net.evvotec.anymeeting.janus.janus.rtc.connection.VideoConnection;
import net.evvotec.anymeeting.janus.janus.rtc.connection.VideoInConnection;
import net.evvotec.anymeeting.janus.janus.rtc.timers.CallStatsTimer;

public final class RtcConnectionClient$callStatsTimer$1 extends CallStatsTimer {
    final RtcConnectionClient client;

    /**
     * The client reference is what ties this timer to the client's connections and listener; scope
     * and scopeProvider are handed straight to CallStatsTimer.
     */
    RtcConnectionClient$callStatsTimer$1(RtcConnectionClient outer, d0 scope, CoroutineScopeProvider scopeProvider) {
        super(scope, scopeProvider);
        this.client = outer;
    }

    @Override // net.evvotec.anymeeting.janus.janus.rtc.timers.CallStatsTimer
    public List<ConnectionStats> getConnectionsList() {
        AudioConnection audioConnection;
        VideoConnection videoConnection;
        VideoInConnection videoInConnection;
        // A new list is built on each call, so callers can keep or change it without affecting the
        // client; null connection fields are skipped rather than added.
        List<ConnectionStats> list = new ArrayList<>();
        audioConnection = this.client.audioConnection;
        if (audioConnection != null) {
            list.add(audioConnection);
        }
        videoConnection = this.client.videoConnection;
        if (videoConnection != null) {
            list.add(videoConnection);
        }
        videoInConnection = this.client.videoInConnection;
        if (videoInConnection != null) {
            list.add(videoInConnection);
        }
        // Map values come after the three fields, so a client with audio, no outgoing video and
        // two map entries yields audio first, then the two map values in the map's iteration
        // order.
        Iterator it = this.client.getVideoInConnections().values().iterator();
        while (it.hasNext()) {
            VideoInConnection connection = (VideoInConnection) it.next();
            k.d(connection, "it");
            list.add(connection);
        }
        return list;
    }

    @Override // net.evvotec.anymeeting.janus.janus.rtc.timers.CallStatsTimer
    public void onMediaStatsUpdated(ConnectionStatsReport report) {
        k.e(report, "stats");
        // The listener is looked up on the client at each report rather than cached here, and the
        // report is passed on unchanged.
        this.client.getStatsListener().onStatsUpdated(report);
    }
}
