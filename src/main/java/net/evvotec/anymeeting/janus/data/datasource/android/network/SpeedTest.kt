/*
 * Measures upload or download throughput in kilobits per second against a given server. Each test
 * makes two transfers of different sizes and subtracts the smaller transfer's time and byte count
 * from the larger one's, so costs shared by both requests drop out. The download test reads two
 * files in full, and the upload test POSTs 100 and then 100000 bytes. A null server or any thrown
 * error gives -1.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.network

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import util.PermissionUtils
import speedtest.SpeedTester
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.l0_2
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import net.evvotec.logger.LoggerFactory

class SpeedTest : SpeedTester {
    /**
     * Elapsed milliseconds and byte count of one transfer, or the difference between two
     * transfers.
     */
    internal data class Result2(val time: Long, val bytes: Int) {
        override fun toString(): String = "Result(time=$time, bytes=$bytes)"
    }

    private val logger = LoggerFactory.createLogger("SpeedTest", "Meeting connection")

    override suspend fun testUploadSpeed(server: String?): Int = doTest(server, false)

    override suspend fun testDownloadSpeed(server: String?): Int = doTest(server, true)

    private suspend fun doTest(server: String?, download: Boolean): Int {
        val type = if (download) "download" else "upload"
        return runCatching {
            logger.d("Starting $type speed test")
            // This return leaves doTest itself before any request is made, not just the
            // runCatching block.
            if (server == null) return -1
            val url = if (server.contains("://")) server else "https://$server"
            val result = if (download) {
                // The random query value gives every request a distinct URL.
                val result1 = downloadUrl("$url/speedtest0.png?n=${PermissionUtils.randomString(20)}")
                val result2 = downloadUrl("$url/speedtest.jpg?n=${PermissionUtils.randomString(20)}")
                Result2(result2.time - result1.time, result2.bytes - result1.bytes)
            } else {
                val result1 = uploadToUrl("$url/speedtest.bin?n=${PermissionUtils.randomString(20)}", 100)
                val result2 = uploadToUrl("$url/speedtest.bin?n=${PermissionUtils.randomString(20)}", 100000)
                Result2(result2.time - result1.time, result2.bytes - result1.bytes)
            }
            // Example: 99900 bytes in 500 ms gives 99900*8/1024 = 780.47 kbit, divided by 0.5 s,
            // which is 1560.9 and truncates to 1560.
            val kbps = (result.bytes * 8 / 1024.0 / (result.time / 1000.0)).toInt()
            // If the larger transfer was faster, the time difference is negative, so the rate is
            // negative and is clamped to 0 here.
            val speed = maxOf(0, kbps)
            logger.d("$type speed test result = $speed")
            speed
        }.getOrElse { error ->
            logger.w("Error during $type speed test", error)
            -1
        }
    }

    /**
     * The apply block closes the stream and disconnects whether or not the block failed, then
     * getOrThrow rethrows any failure to doTest.
     */
    private suspend fun downloadUrl(url: String): Result2 = withContext(l0_2.b()) {
        var connection: HttpsURLConnection? = null
        runCatching {
            connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpsURLConnection?
                ?: throw NullPointerException("Empty url")
            connection.readTimeout = 20000
            connection.connectTimeout = 10000
            connection.requestMethod = "GET"
            connection.doInput = true
            connection.connect()
            if (connection.responseCode != HttpsURLConnection.HTTP_OK) {
                throw IOException("HTTP error code: ${connection.responseCode}")
            }
            // Timing starts after the response code is read, so connecting and waiting for headers
            // are not counted.
            val time = System.currentTimeMillis()
            val stream = connection?.inputStream ?: throw IOException("Empty stream")
            // Reading the body is cancelled with an exception if it takes longer than 20 seconds.
            val bytes = withTimeout(20000L) { countBytes(stream) }
            Result2(System.currentTimeMillis() - time, bytes)
        }.apply { connection?.inputStream?.close(); connection?.disconnect() }.getOrThrow()
    }

    private suspend fun uploadToUrl(url: String, bytesCount: Int): Result2 = withContext(l0_2.b()) {
        var connection: HttpsURLConnection? = null
        runCatching {
            connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpsURLConnection?
                ?: throw NullPointerException("Empty url")

            connection.readTimeout = 20000
            connection.connectTimeout = 10000
            connection.requestMethod = "POST"
            connection.doOutput = true

            val randomData = ByteArray(bytesCount) { Math.random().toInt().toByte() }
            // Upload timing covers writing the body and reading the whole response.
            val time = System.currentTimeMillis()

            connection?.outputStream?.write(randomData)
            connection?.outputStream?.flush()

            connection?.inputStream?.let { stream ->
                withTimeout(20000L) { countBytes(stream) }
            }

            // The reported size is the payload length; the count of response bytes is discarded.
            Result2(System.currentTimeMillis() - time, bytesCount)
        }.apply { connection?.inputStream?.close(); connection?.disconnect() }.getOrThrow()
    }

    private companion object {
        // Reads the stream to its end; the final -1 of read() is added to the sum too.
        private suspend fun countBytes(inputStream: InputStream) = withContext(l0_2.b()) {
            val byteArray = ByteArray(8192)
            var readBytes = 0
            var bytesLeft = 0
            while (readBytes >= 0) {
                // Lets the withTimeout above cancel the loop between reads.
                ensureActive()
                readBytes = inputStream.read(byteArray)
                bytesLeft += readBytes
            }
            bytesLeft
        }
    }
}
