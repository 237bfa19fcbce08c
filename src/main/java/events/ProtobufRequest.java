/*
 * Pairs an outgoing request message with an optional reply callback and parser. writeTo writes the
 * request out through its a method. When the response arrives, onResponse passes the response
 * bytes to the parser's a method and hands that result and any error to the callback.
 */
package events;

import android.util.Log;

import com.heapanalytics.__shaded__.com.google.protobuf.n0_2;
import com.heapanalytics.__shaded__.com.google.protobuf.v0_2;
import com.heapanalytics.__shaded__.com.google.protobuf.x;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public final class ProtobufRequest<REQ extends n0_2, RES extends n0_2> {
    private final REQ request;
    private final ResponseCallback<RES> callback;
    private final v0_2<RES> parser;

    public ProtobufRequest(REQ request, ResponseCallback<RES> callback, v0_2<RES> parser) {
        this.request = request;
        this.callback = callback;
        this.parser = parser;
    }

    /**
     * Does nothing when there is no callback. The parser is used only when no exception came in
     * and both parser and bytes are present; otherwise the callback gets null. An x thrown by the
     * parser is logged with the URL and response code and is passed on as the exception.
     */
    public final void onResponse(int responseCode, URL finalURL, byte[] responseBytes, Exception exception) {
        ResponseCallback<RES> responseCallback = this.callback;
        if (responseCallback != null) {
            Object parsed = null;

            try {
                if (exception == null) {
                    v0_2<RES> parser = this.parser;
                    if (parser != null && responseBytes != null) {
                        parsed = parser.a(responseBytes);
                    }
                }
            } catch (x e2) {
                StringBuilder message = new StringBuilder();
                message.append("Failed to parse response for ");
                message.append(finalURL);
                message.append(" (response code = ");
                message.append(responseCode);
                message.append(").");
                Log.e("HeapProtobufRequest", message.toString());
                exception = e2;
            } finally {
                // Runs in finally, so the callback fires once even when the parser throws
                // something other than x, which still propagates afterwards.
                responseCallback.onResult(responseCode, finalURL, (RES) parsed, exception);
            }
        }
    }

    public final void writeTo(OutputStream outputStream) throws IOException {
        this.request.a(outputStream);
    }

    public interface ResponseCallback<RES extends n0_2> {
        void onResult(int i, URL url, RES res, Exception exc);
    }
}
