/*
 * Telecom ConnectionService that answers connection requests for the app. Its single dependency is
 * injected in onCreate from the application's AppComponent, and both outgoing callbacks need that
 * injection to have happened. Incoming requests are always refused with a failed connection.
 * Outgoing creation and outgoing failure are both handed to TelecomManagerWrapper, which supplies
 * the Connection object returned to Telecom.
 */
package net.evvotec.anymeeting.data.datasource.calls;

import android.content.Intent;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;

import g.s.c.Intrinsics;

import net.evvotec.anymeeting.MeetingApp;
import net.evvotec.anymeeting.di.AppComponent;

public final class CallConnectionService extends ConnectionService {
    /**
     * Assigned by inject in onCreate; while it is null, neither outgoing callback returns
     * normally.
     */
    public TelecomManagerWrapper telecomManagerWrapper;

    @Override
    public void onCreate() {
        super.onCreate();
        ((AppComponent) MeetingApp.getAppComponent()).inject(this);
        j.a.a.a("Init ConnectionService success");
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle phoneAccountHandle,
            ConnectionRequest connectionRequest) {
        j.a.a.a("request: " + (connectionRequest != null ? connectionRequest.getAddress() : null));
        // Every incoming request, whatever its account or address, gets a failed connection with
        // cause ERROR and the reason "Not supported".
        Connection createFailedConnection =
                Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR,
                        "Not supported"));
        Intrinsics.d(createFailedConnection, "Connection.createFailedC\u2026.ERROR, \"Not supported\"))");
        return createFailedConnection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle phoneAccountHandle,
            ConnectionRequest connectionRequest) {
        j.a.a.a("request failed: " + (connectionRequest != null ? connectionRequest.getAddress() : null));
        super.onCreateIncomingConnectionFailed(phoneAccountHandle, connectionRequest);
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle phoneAccountHandle,
            ConnectionRequest connectionRequest) {
        j.a.a.a("request: " + (connectionRequest != null ? connectionRequest.getAddress() : null));
        TelecomManagerWrapper telecomManagerWrapper = this.telecomManagerWrapper;
        if (telecomManagerWrapper != null) {
            // The returned Connection comes entirely from the wrapper; the request is passed on
            // unchanged, even when null.
            return telecomManagerWrapper.createOutgoingConnection(connectionRequest);
        }
        // When the field was never injected, the method ends by throwing instead of handing
        // Telecom a null connection.
        Intrinsics.k("telecomManagerWrapper");
        throw null;
    }

    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle phoneAccountHandle,
            ConnectionRequest connectionRequest) {
        j.a.a.a("request failed: " + (connectionRequest != null ? connectionRequest.getAddress() : null));
        super.onCreateOutgoingConnectionFailed(phoneAccountHandle, connectionRequest);
        TelecomManagerWrapper telecomManagerWrapper = this.telecomManagerWrapper;
        if (telecomManagerWrapper != null) {
            // The wrapper is told of the failure only after the superclass has handled it.
            telecomManagerWrapper.onOutgoingConnectionFailed();
        } else {
            Intrinsics.k("telecomManagerWrapper");
            throw null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        j.a.a.a("onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        j.a.a.a("onTaskRemoved");
    }
}
