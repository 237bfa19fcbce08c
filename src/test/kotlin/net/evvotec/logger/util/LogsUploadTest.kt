/*
 * Enqueues a log upload through the worker's own helper and takes that request's stored input out
 * of WorkManager's database. It then runs the worker directly on the same single-thread executor.
 * The storage bucket is a cache folder named by a system property, so the uploaded zip can be
 * opened and its JSON checked for the meeting code, the attendee and the trace lines.
 */
package net.evvotec.logger.util

import android.app.Application
import androidx.work.Configuration
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogsUploadTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun uploadsTheZippedLogWithItsHeaderToTheStorageBucket() {
        // The storage stand-in's bucket is a folder on this machine.
        val bucket = File(context.cacheDir, "bucket").apply { deleteRecursively() }
        // The folder is named through a system property, which is set before the worker runs.
        System.setProperty("firebase.storage.dir", bucket.path)
        // One thread serves as WorkManager's executor, as its task executor and as the worker's,
        // so work and database reads happen one after another.
        val executor = Executors.newSingleThreadExecutor()
        // WorkManager is initialised by hand with that executor before the enqueue and getInstance
        // below.
        WorkManager.initialize(context, Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build())

        // The trace file to upload holds 100 identical JSON lines.
        val trace = File(context.filesDir, "trace.txt").apply { writeText("{\"msg\":\"joined\"}\n".repeat(100)) }
        LogsUploadWorker.enqueueRequest(
            context, trace, "user@example.org", "User", "123-456-789", 7L, true, false, "720p", "1080p",
            null, null, null, null, null, false, "app", "config", "1.0", 99L
        )

        // The request WorkManager holds; its worker is run here (no device scheduler under the test).
        val workManager = WorkManager.getInstance(context)
        // single() asserts exactly one request under the unique name upload_logs_file.
        val request = workManager.getWorkInfosForUniqueWork("upload_logs_file").get().single()
        // The DAO query runs on the executor thread instead of the test's thread.
        val input = executor.submit(Callable {
            (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(request.id.toString())!!.input
        }).get()
        // Cancelled so that WorkManager does not run the request itself; the worker below runs
        // once with the same input.
        workManager.cancelUniqueWork("upload_logs_file")
        // Run attempt 0 with no tags; the progress and foreground updaters return futures that
        // never complete.
        val params = WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> SettableFuture.create<Void>() },
            ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>() }
        )
        // doWork runs on the executor thread, and get() blocks the test until it returns.
        val result = executor.submit(Callable { LogsUploadWorker(context, params).doWork() }).get()

        assertEquals(ListenableWorker.Result.success(), result)
        // single() asserts that exactly one archive was uploaded under logs_v2/Android.
        val archive = File(bucket, "logs_v2/Android").listFiles()!!.single()
        assertEquals("user@example.org_123-456-789.zip", archive.name)
        // Reads only the first entry of the archive.
        val json = ZipFile(archive).use { zip -> zip.getInputStream(zip.entries().nextElement()).reader().readText() }
        assertTrue(json, json.contains("\"code\":\"123-456-789\"") && json.contains("\"attendee_id\":7"))
        assertTrue(json, json.contains("{\"msg\":\"joined\"}"))
    }
}
