/*
 * Uploads a trace log to Firebase Storage as a zipped JSON document through WorkManager.
 * enqueueRequest packs the trace path and the meeting, user and settings values into the work
 * input, then queues the work behind earlier uploads. doWork reads these values back and wraps the
 * trace lines with a header in a new file. It zips that file, deletes the unzipped copy and
 * uploads the archive. The output name is chosen so that it clashes with neither a local file nor
 * an archive already on the server, and every failure except two kinds of upload error ends the
 * work as successful.
 */
package net.evvotec.logger.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.ktx.storage
import net.evvotec.logger.Analytics
import net.evvotec.logger.createLogUploadFile
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.net.UnknownHostException
import org.json.JSONObject

class LogsUploadWorker(
    private val appContext: Context,
    workParams: WorkerParameters
) : Worker(appContext, workParams) {

    /**
     * Looks up the archive name this candidate would be uploaded under, which is its name up to
     * the last dot plus .zip (a.b.json checks a.b.zip), and blocks until the metadata request
     * finishes.
     */
    private fun checkFileExists(file: File): Boolean {
        val logFileName = "${file.name.substring(0, file.name.lastIndexOf('.'))}.zip"
        val serverLogRef = Firebase.storage.reference.child("$FIREBASE_LOGS_DIR/$logFileName")
        return try {
            Tasks.await(serverLogRef.metadata)
            // File exists
            true
        } catch (ex: Exception) {
            // When the cause is not a StorageException, error is null and the comparison is true,
            // so that failure also counts as an existing file.
            val error = ex.cause as? StorageException
            // Any error other than "not found" is treated as an existing file
            error?.errorCode != StorageException.ERROR_OBJECT_NOT_FOUND
        }
    }

    /**
     * Blocks on the upload and removes the local archive whether or not the upload worked; only an
     * unknown host or the storage error code tested below returns retry, and anything else returns
     * success.
     */
    private fun doUploadFile(file: File): Result {
        val serverLogRef = Firebase.storage.reference.child("$FIREBASE_LOGS_DIR/${file.name}")
        return try {
            Tasks.await(serverLogRef.putFile(Uri.fromFile(file)))
            file.safeDelete()
            Result.success()
        } catch (ex: Exception) {
            file.safeDelete()
            when {
                ex is UnknownHostException -> Result.retry()
                (ex.cause as? StorageException)?.errorCode == -13031 -> Result.retry()
                else -> Result.success()
            }
        }
    }

    /**
     * Returns the trace file only when the input path names a regular, non-empty file; a missing
     * path becomes an empty File, which fails the isFile check.
     */
    private fun getFile(): File? {
        val path = inputData.getString(ARG_FILE)
        val ref = File(path ?: "")
        return if (ref.isFile && ref.length() > 0) {
            ref
        } else {
            null
        }
    }

    /**
     * Absent string inputs are read back as null, and JSONObject.put with a null value leaves that
     * key out, so those keys simply do not appear.
     */
    private fun getLogsHeader(): JSONObject {
        val root = JSONObject()
        val info = JSONObject().apply {
            put("platform", "android")
            put("device", "[${Build.MANUFACTURER}, ${Build.MODEL}, ${Build.DEVICE}]")
            put("os_version", Build.VERSION.SDK_INT)
            put("configuration", inputData.getString(ARG_CONFIG_STRING))
            put("app_name", inputData.getString(ARG_APP_NAME))
            put("debug", false)
            put("version", inputData.getString(ARG_APP_VERSION))
            put("device_id", inputData.getLong(ARG_DEVICE_ID, 0L))
        }
        root.put("logs_info", info)
        val meeting_info = JSONObject().apply {
            put("code", inputData.getString(ARG_CODE))
            put("email", inputData.getString(ARG_EMAIL))
            put("name", inputData.getString(ARG_NAME))
            val attendee_id = inputData.getLong(ARG_ATTENDEE_ID, 0L)
            // Zero is both the read default and the marker for no attendee, so attendee_id is left
            // out when none was given.
            if (attendee_id != 0L) {
                put("attendee_id", attendee_id)
            }
        }
        root.put("meeting_info", meeting_info)
        val user_permissions = JSONObject()
        // Checked on every run, so the states show the permissions at upload time rather than when
        // the work was queued.
        LOGGED_PERMISSIONS.forEach { permission ->
            val granted = ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
            val state = when {
                granted -> "granted"
                else -> "declined"
            }
            user_permissions.put(permission, state)
        }
        root.put("user_permissions", user_permissions)
        val general_settings = JSONObject().apply {
            // The defaults here apply when no boolean was stored for the key, so a null enableDscp
            // is written as true.
            put("enable_dscp", inputData.getBoolean(ARG_ENABLE_DSCP, true))
            put("ice_transports_relay", inputData.getBoolean(ARG_ICE_TRANSPORTS_RELAY, false))
            put("video_quality_cellular", inputData.getString(ARG_VIDEO_QUALITY_CELLULAR))
            put("video_quality_wifi", inputData.getString(ARG_VIDEO_QUALITY_WIFI))
        }
        root.put("general_settings", general_settings)
        // Security settings appear only when is_host was stored as true.
        if (inputData.getBoolean(ARG_IS_HOST, false)) {
            val security_settings = JSONObject().apply {
                put("can_mute_others", inputData.getBoolean(ARG_CAN_MUTE_OTHERS, true))
                put("auto_lock_meeting", inputData.getBoolean(ARG_AUTO_LOCK_MEETING, false))
                put("can_unmute_audio", inputData.getBoolean(ARG_CAN_UNMUTE_AUDIO, true))
                put("can_share_screen_or_video", inputData.getBoolean(ARG_CAN_SHARE_SCREEN_OR_VIDEO, true))
                put("can_unmute_webcam", inputData.getBoolean(ARG_CAN_UNMUTE_WEBCAM, true))
            }
            root.put("security_settings", security_settings)
        }
        return root
    }

    private fun getOutputFile(): File? {
        // An email of 150 characters keeps its first 100; a missing email and code give the base
        // name unknown_000-000-000.
        val email: String = (inputData.getString(ARG_EMAIL) ?: "unknown").let {
            if (it.length > MAX_EMAIL_LENGTH) it.substring(0, MAX_EMAIL_LENGTH) else it
        }
        val meetingCode = inputData.getString(ARG_CODE) ?: "000-000-000"
        // The lambda treats a candidate as taken when it exists locally or when its zip name
        // already exists on the server.
        return appContext.createLogUploadFile("${email}_$meetingCode") {
            it.exists() || checkFileExists(it)
        }
    }

    /**
     * Writes an object holding info and a log array, copying trace lines verbatim and joining them
     * with commas, so the output is valid JSON only when each line is a JSON value; any exception
     * yields null.
     */
    private fun writeUploadFile(traceFile: File): File? = try {
        getOutputFile()?.also {
            BufferedWriter(OutputStreamWriter(FileOutputStream(it), Charsets.UTF_8), 8 * 1024).apply {
                write("{\n\"info\": ${getLogsHeader()},\n\"log\": [\n")
                var isFirst = true
                traceFile.forEachLine { line ->
                    if (!isFirst) {
                        write(",\n")
                    } else {
                        isFirst = false
                    }
                    write(line)
                }
                write("\n]\n}")
                flush()
            }
        }
    } catch (ex: Exception) {
        null
    }

    override fun doWork(): Result {
        val traceFile = getFile()
        // Integer division: a 3000-byte trace gives 2, and anything under 1024 bytes gives 0,
        // which logs no event.
        val uploadFileSize = (traceFile?.length() ?: 0L) / 1024
        if (uploadFileSize > 0) {
            Analytics.logEvent("Mobile App - Logs file upload") {
                putLong("size", uploadFileSize)
            }
        }
        // A null at any step, such as no trace file or a failed write, ends in success, so the
        // work is not retried.
        return traceFile
            ?.let { writeUploadFile(it) }
            ?.let { uploadFile ->
                val archiveName = "${uploadFile.name.substring(0, uploadFile.name.lastIndexOf('.'))}.zip"
                // The archive name is cut at the last dot, so x_a.b.json becomes x_a.b.zip, which
                // matches checkFileExists; the unzipped copy is deleted only when the archive was
                // made.
                uploadFile.createArchive(archiveName)
                    ?.also { uploadFile.safeDelete() }
                    .let { archiveFile ->
                        when (archiveFile) {
                            null -> Result.success()
                            else -> doUploadFile(archiveFile)
                        }
                    }
            }
            ?: Result.success()
    }

    companion object {

        private const val ARG_FILE = "file"
        private const val ARG_EMAIL = "email"
        private const val ARG_CODE = "code"
        private const val ARG_NAME = "name"
        private const val ARG_ATTENDEE_ID = "attendee_id"
        private const val ARG_ENABLE_DSCP = "enable_dscp"
        private const val ARG_ICE_TRANSPORTS_RELAY = "ice_transports_relay"
        private const val ARG_VIDEO_QUALITY_CELLULAR = "video_quality_cellular"
        private const val ARG_VIDEO_QUALITY_WIFI = "video_quality_wifi"
        private const val ARG_CAN_MUTE_OTHERS = "can_mute_others"
        private const val ARG_AUTO_LOCK_MEETING = "auto_lock_meeting"
        private const val ARG_CAN_UNMUTE_AUDIO = "can_unmute_audio"
        private const val ARG_CAN_SHARE_SCREEN_OR_VIDEO = "can_share_screen_or_video"
        private const val ARG_CAN_UNMUTE_WEBCAM = "can_unmute_webcam"
        private const val ARG_APP_NAME = "app_name"
        private const val ARG_CONFIG_STRING = "configuration_string"
        private const val ARG_APP_VERSION = "app_version"
        private const val ARG_IS_HOST = "is_host"
        private const val ARG_DEVICE_ID = "device_id"

        /**
         * Used by both the existence check and the upload, so both refer to the same folder.
         */
        private const val FIREBASE_LOGS_DIR = "logs_v2/Android"

        private const val MAX_EMAIL_LENGTH = 100

        /**
         * Each permission is reported as granted or declined under its full permission name in
         * user_permissions.
         */
        private val LOGGED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
        )

        /**
         * Only the absolute path is stored, so the trace file must still be in place when the work
         * runs, which waits for a connected network.
         */
        @JvmStatic
        fun enqueueRequest(
            appContext: Context,
            file: File,
            email: String?,
            name: String?,
            code: String?,
            attendeeId: Long?,
            enableDscp: Boolean?,
            enableIceTransportsRelay: Boolean?,
            videoQualityCellular: String,
            videoQualityWifi: String,
            canMuteOthers: Boolean?,
            autoLockMeeting: Boolean?,
            canUnmuteAudio: Boolean?,
            canShareScreenOrVideo: Boolean?,
            canUnmuteWebcam: Boolean?,
            isHost: Boolean?,
            appName: String,
            configurationString: String,
            appVersion: String,
            deviceId: Long
        ) {
            val builder = OneTimeWorkRequest.Builder(LogsUploadWorker::class.java).apply {
                setConstraints(Constraints.Builder().apply {
                    setRequiredNetworkType(NetworkType.CONNECTED)
                }.build())
                setInputData(
                    workDataOf(
                        ARG_FILE to file.absolutePath,
                        ARG_EMAIL to email,
                        ARG_CODE to code,
                        ARG_NAME to name,
                        ARG_ATTENDEE_ID to attendeeId,
                        ARG_ENABLE_DSCP to enableDscp,
                        ARG_ICE_TRANSPORTS_RELAY to enableIceTransportsRelay,
                        ARG_VIDEO_QUALITY_CELLULAR to videoQualityCellular,
                        ARG_VIDEO_QUALITY_WIFI to videoQualityWifi,
                        ARG_CAN_MUTE_OTHERS to canMuteOthers,
                        ARG_AUTO_LOCK_MEETING to autoLockMeeting,
                        ARG_CAN_UNMUTE_AUDIO to canUnmuteAudio,
                        ARG_CAN_SHARE_SCREEN_OR_VIDEO to canShareScreenOrVideo,
                        ARG_CAN_UNMUTE_WEBCAM to canUnmuteWebcam,
                        ARG_IS_HOST to isHost,
                        ARG_APP_NAME to appName,
                        ARG_CONFIG_STRING to configurationString,
                        ARG_APP_VERSION to appVersion,
                        ARG_DEVICE_ID to deviceId
                    )
                )
            }
            // Every call uses one unique name with APPEND, so uploads run one after another in the
            // order they were queued instead of replacing each other.
            WorkManager.getInstance(appContext).enqueueUniqueWork(
                "upload_logs_file",
                ExistingWorkPolicy.APPEND,
                listOf(builder.build())
            )
        }
    }
}
