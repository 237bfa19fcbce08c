/*
 * Serves as an empty HTTP response body: it reports zero length, a text/plain media type, and a
 * new empty Buffer as its source, so any read ends at once.
 */
package net.evvotec.anymeeting.common.data.model;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public final class NoContentResponseBody extends ResponseBody {
    @Override // okhttp3.ResponseBody
    public long contentLength() {
        return 0L;
    }

    @Override // okhttp3.ResponseBody
    public MediaType contentType() {
        return MediaType.Companion.parse("text/plain");
    }

    @Override // okhttp3.ResponseBody
    public BufferedSource source() {
        return new Buffer();
    }
}
