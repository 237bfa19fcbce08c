/*
 * Posts a protobuf request as a gzip-compressed body to one fixed URL and reports the outcome back
 * to the request. upload opens a connection wrapped for Firebase Performance monitoring, writes
 * the request through a GZIPOutputStream and reads the whole response into bytes. It then calls
 * req.onResponse once with the status code, the URL, the body and any IOException.
 */
package heap.android.tracking;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.heapanalytics.__shaded__.com.google.protobuf.n0_2;

import events.HeapException;
import events.ProtobufRequest;
import events.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

/**
 * Sends Protocol Buffer requests over HTTP and hands the responses back to the request.
 */
public final class HttpUploader<REQ extends n0_2,RES extends n0_2> {

  private final URL url;
  private final int connectTimeout;
  private final int readTimeout;
  private final Tracker compression;

  public HttpUploader(URL url, int connectTimeout, int readTimeout) throws HeapException {
    this.url = url;
    // A value of -1 selects the 120000 ms default. Any other value, including 0, goes to the
    // connection unchanged, and HttpURLConnection treats 0 as no timeout.
    this.connectTimeout = connectTimeout == -1 ? /* default */120 * 1000 : connectTimeout;
    this.readTimeout = readTimeout == -1 ? /* default */120 * 1000 : readTimeout;
    this.compression = Tracker.create();
  }

  public void upload(ProtobufRequest<REQ, RES> req) {
    HttpURLConnection con = null;
    // Stays -1 if the failure happens before a status code is read, and the request then receives
    // -1.
    int responseCode = -1;
    // Stays null unless the whole body was read.
    byte[] response = null;
    // Set once a connection error has been passed to the request, so it is not reported twice.
    boolean reported = false;

    try {
      con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
      con.setConnectTimeout(connectTimeout);
      con.setReadTimeout(readTimeout);
      con.setInstanceFollowRedirects(true);
      con.setRequestProperty("Content-Type", "application/x-protobuf");
      con.setRequestProperty("Content-Encoding", "gzip");
      Objects.requireNonNull(compression);
      con.setDoOutput(true);

      // Closing the GZIPOutputStream at the end of this block writes the gzip trailer and closes
      // the connection's output. This has to happen before getResponseCode is called.
      try (
        OutputStream stream = new GZIPOutputStream(con.getOutputStream());
      ) {
        req.writeTo(stream);
      }

      responseCode = con.getResponseCode();
      // getInputStream throws IOException for error statuses such as 404 or 500. Those cases reach
      // the catch with responseCode already set and response still null.
      try (
        InputStream in = con.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream()
      ) {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
          bytes.write(buffer, 0, n);
        }
        response = bytes.toByteArray();
      }
    } catch (IOException e) {
      Log.w("Heap", "Error connecting to " + url + ": " + e);
      reported = true;
      req.onResponse(responseCode, url, response, e);
      // The return still runs the finally block, which skips a second report because reported is
      // true and then disconnects.
      return;
    } finally {
      // Also reached when a RuntimeException escapes the try, so the request is told with a null
      // error before the exception propagates.
      if (!reported) {
        req.onResponse(responseCode, url, response, null);
      }
      // con is null only if openConnection or instrument failed.
      if (con != null) {
        con.disconnect();
      }
    }
  }

}
