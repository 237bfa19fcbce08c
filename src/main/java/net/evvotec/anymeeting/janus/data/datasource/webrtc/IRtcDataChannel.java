/*
 * Abstracts a data channel: sends byte arrays and exposes its state, incoming string messages and
 * buffered amount.
 */
package net.evvotec.anymeeting.janus.data.datasource.webrtc;

import kotlinx.coroutines.flow.d;

public interface IRtcDataChannel {

    public enum State {
        CONNECTING,
        OPEN,
        CLOSED
    }

    long bufferedAmount();

    d<State> getState();

    d<String> incomingMessages();

    void send(byte[] bytes);
}
