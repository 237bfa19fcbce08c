/*
 * Measures network throughput against a host by timing HTTPS transfers, and reports the result in
 * kilobits per second through the CountRepository interface. Each test runs two transfers of
 * different sizes one after the other, then divides the difference in bytes by the difference in
 * elapsed time, so costs both transfers share cancel out. Downloads fetch two files and drain
 * their bodies; uploads POST payloads of 100 and 100,000 bytes. Network work runs on the IO
 * dispatcher, and a null host or any failure yields -1.
 */
package app.network2

import app.meeting.session.CountRepository
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import net.evvotec.logger.LoggerFactory

class SpeedTest : CountRepository {

    private val logger = LoggerFactory.createLogger("SpeedTest", "Meeting connection")

    private data class Result(val time: Long, val bytes: Int)

    /**
     * Returns kilobits per second, or -1 when url is null or when anything in either transfer
     * throws, because the catch covers every Throwable.
     */
    private suspend fun doTest(url: String?, download: Boolean): Int {
        logger.d("Starting ${if(download) "download" else "upload"} speed test")
        val title = (if (download) "download" else "upload")

        return try {
            if (url == null) {
                -1
            } else {
                val longUrl = if (url.contains("://")) url else "https://$url"
                val testResult: Result = if (download) {
                    val d1 = downloadUrl("$longUrl/speedtest0.png?n=20")
                    val d2 = downloadUrl("$longUrl/speedtest.jpg?n=20")
                    // Subtracting the smaller transfer removes per-request overhead such as
                    // latency and server setup, which both requests pay.
                    Result(d2.time - d1.time, d2.bytes - d1.bytes)
                } else {
                    val d1 = uploadToUrl("$longUrl/speedtest.bin?n=20", 100)
                    val d2 = uploadToUrl("$longUrl/speedtest.bin?n=20", 100_000)
                    Result(d2.time - d1.time, d2.bytes - d1.bytes)
                }

                // Throughput in kilobits per second
                val dbytes = max(0, (testResult.bytes * 8 / 1024.0 / (testResult.time / 1000.0)).toInt())
                // Example: a difference of 512,000 bytes over 2,000 ms gives 512000 * 8 / 1024 =
                // 4000 kilobits, divided by 2.0 seconds, for 2000; the max clamps a negative
                // result to 0.
                logger.d("$title speed test result = $dbytes")
                dbytes
            }
        } catch (e: Throwable) {
            logger.w("Error during $title speed test", e)
            -1
        }
    }

    /**
     * Returns the milliseconds spent reading the body and the number of body bytes counted.
     */
    private suspend fun downloadUrl(urlString: String): Result =
        withContext(Dispatchers.IO) {
            val url = URL(urlString)
            var conn: HttpsURLConnection? = null
            try {
                conn = FirebasePerfUrlConnection.instrument(url.openConnection())
                    as HttpsURLConnection?
                if (conn == null) throw NullPointerException("Empty url")
                conn.readTimeout = 20000
                conn.connectTimeout = 10000
                conn.requestMethod = "GET"
                conn.doInput = true

                conn.connect()

                // Any status other than 200 throws, which makes doTest return -1.
                if (conn.responseCode != HttpsURLConnection.HTTP_OK) {
                    throw IOException("HTTP error code: ${conn.responseCode}")
                }

                // The clock starts after the connection and status check, so connection setup is
                // not part of the timed span.
                val time = System.currentTimeMillis()

                // Drain the response body, counting its bytes
                val stream = conn.inputStream ?: throw IOException("Empty stream")

                // If reading takes longer than 20 seconds, the timeout cancels the read. The
                // cancellation is seen between buffer reads through ensureActive in countBytes,
                // and the exception reaches doTest.
                val dbytes = withTimeout(20 * 1000) {
                    countBytes(stream)
                }

                val time1 = System.currentTimeMillis() - time
                return@withContext Result(time1, dbytes)
            } finally {
                // Runs on success and on failure, so the stream is closed and the connection
                // released either way.
                conn?.inputStream?.close()
                conn?.disconnect()
            }
        }

    /**
     * The timed span covers writing the payload and draining the response. The reported byte count
     * is the payload size, not the size of the response.
     */
    private suspend fun uploadToUrl(urlString: String, bytesToUpload: Int): Result =
        withContext(Dispatchers.IO) {
            val url = URL(urlString)
            var conn: HttpsURLConnection? = null
            try {
                conn = FirebasePerfUrlConnection.instrument(url.openConnection())
                    as HttpsURLConnection?
                if (conn == null) throw NullPointerException("Empty url")
                conn.readTimeout = 20000
                conn.connectTimeout = 10000
                conn.requestMethod = "POST"
                conn.doOutput = true

                val bytes = ByteArray(bytesToUpload)

                for (i in 0 until bytesToUpload) {
                    bytes[i] = (Math.random().toInt()).toByte()
                }

                val timeBegin = System.currentTimeMillis()

                conn.outputStream?.write(bytes)
                conn.outputStream?.flush()

                // Drain the response body, counting its bytes
                val stream = conn.inputStream

                if (stream != null) {
                    withTimeout(20 * 1000) {
                        countBytes(stream)
                    }
                }

                val time = System.currentTimeMillis() - timeBegin
                return@withContext Result(time, bytesToUpload)
            } finally {
                conn?.inputStream?.close()
                conn?.disconnect()
            }
        }

    /**
     * Reads the stream in 8 KB chunks until read returns -1, and checks for cancellation before
     * each read.
     */
    private suspend fun countBytes(stream: InputStream): Int =
        withContext(Dispatchers.IO) {
            val buffer = ByteArray(8192)
            var totalBytes = 0
            var bytesRead = 0

            while (bytesRead >= 0) {
                ensureActive()
                bytesRead = stream.read(buffer)
                totalBytes += bytesRead
            }

            return@withContext totalBytes
        }

    /**
     * Runs the upload test against the given host.
     */
    override suspend fun fetchAttendeeCount(streamId: String?): Int {
        return doTest(streamId, false)
    }

    /**
     * Runs the download test against the given host.
     */
    override suspend fun fetchQuestionCount(streamId: String?): Int {
        return doTest(streamId, true)
    }

}
