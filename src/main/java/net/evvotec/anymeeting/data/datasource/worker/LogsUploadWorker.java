/*
 * Background work that takes a log file path and meeting details from its input data, wraps the
 * log in a JSON document and uploads it to Firebase Storage under logs/Android/. doWork reports
 * the file size to analytics. Then, only when the "uploadFireStoreLogs" debug flag is on, it
 * writes a new file holding the info object from buildInfoJson and the log lines as array items.
 * createLogFile picks a name by checking local files and storage metadata. The compiled file is
 * deleted after the upload attempt; the work succeeds on upload, retries on two storage error
 * codes and otherwise fails.
 */
package net.evvotec.anymeeting.data.datasource.worker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.ktx.StorageKt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import net.evvotec.anymeeting.AppConfig;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.janus.data.model.MeetingPermissions;
import net.evvotec.anymeeting.janus.util.DebugValueFormatter;
import net.evvotec.anymeeting.ui.util.helpers.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.helpers.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker that uploads log files to Firebase cloud storage.
 */
public final class LogsUploadWorker extends Worker {

    /**
     * Permissions whose grant state goes into the user_permissions section of the info JSON.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE
    };

    private final Context appContext;

    /**
     * @param appContext The application {@link Context}.
     * @param workParams Parameters to setup the internal state of this worker.
     */
    @SuppressWarnings("WeakerAccess") // Exposed as Worker constructor.
    public LogsUploadWorker(@NonNull final Context appContext,
        @NonNull final WorkerParameters workParams) {
        super(appContext, workParams);
        this.appContext = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final File file = new File(getInputData().getString("file"));
        // An empty or non-regular file counts as absent, so no upload happens and the work fails.
        final File logFile = file.isFile() && file.length() > 0L
            ? file
            : null;
        // Whole kilobytes by integer division: 1500 bytes gives 1, and files under 1024 bytes are
        // not tracked.
        long kb = (logFile != null ? logFile.length() : 0L) / 1024;
        if (kb > 0) {
            AnalyticsTracker.INSTANCE.trackEvent("Mobile App - Logs file upload", new Function1<Bundle, Unit>() {
                @Override
                public Unit invoke(Bundle bundle) {
                    Bundle receiver = bundle;
                    receiver.putLong("size", kb);
                    return Unit.INSTANCE;
                }
            });
        }
        if (logFile != null && DebugValueFormatter.isEnabled("uploadFireStoreLogs")) {
            File processed = null;
            try {
                // A null result skips writing, leaves processed null and leads to failure.
                processed = createLogFile();
                if (processed != null) {
                    final BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(processed), Charsets.UTF_8));
                    // Log lines are copied verbatim as array items, so the output is valid JSON
                    // only when each line is itself a JSON value.
                    writer.write("{\n"
                        + "\"info\": " + buildInfoJson() + ",\n"
                        + "\"log\": [\n");
                    // The Ref holder lets the callback change the flag; a comma goes before every
                    // line except the first, so the array has no trailing comma.
                    final Ref.BooleanRef firstLine = new Ref.BooleanRef();
                    firstLine.element = true;
                    // Writes the log lines as JSON array items separated by commas.
                    FilesKt.forEachLine(logFile, Charsets.UTF_8, new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String s) {
                            String line = s;
                            try {
                                if (!firstLine.element) {
                                    writer.write(",\n");
                                }
                                firstLine.element = false;
                                writer.write(line);
                            } catch (IOException e) {
                                // The callback cannot throw checked exceptions, so the IOException
                                // is wrapped and then caught by the outer catch.
                                throw new RuntimeException(e);
                            }
                            return Unit.INSTANCE;
                        }
                    });
                    writer.write("\n]\n}");
                    writer.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while creating or writing discards the file reference, so the upload
                // is skipped and the work fails.
                processed = null;
            }
            if (processed != null) {
                // Uses the same path prefix as the existence check in createLogFile, so a name
                // found free there maps to a free path here.
                final StorageReference reference = StorageKt.getStorage(Firebase.INSTANCE)
                    .getReference().child("logs/Android/" + processed.getName());
                try {
                    UploadTask.TaskSnapshot result =
                        Tasks.await(reference.putFile(Uri.fromFile(processed)));
                    j.a.a.a(
                        "Log upload finished: " + reference.getPath() + " " + result.getBytesTransferred()
                    );
                    CallsHelper.deleteFile(processed);
                    return ListenableWorker.Result.success();
                } catch (Exception e) {
                    e.printStackTrace();
                    CallsHelper.deleteFile(processed);
                    // Only a StorageException cause carries an error code; any other cause gives
                    // null and ends in failure.
                    Integer errorCode = e.getCause() instanceof StorageException
                        ? ((StorageException) e.getCause()).getErrorCode()
                        : null;
                    // Only these two codes request a retry, which rebuilds the compiled file from
                    // the original log because this one was just deleted.
                    if(errorCode != null && (errorCode == -13030 || errorCode == -13031)){
                        return ListenableWorker.Result.retry();
                    }
                }
            }
        }
        // Reached when the log is missing or empty, the debug flag is off, the compiled file could
        // not be made, or the upload failed with a non-retry error.
        return ListenableWorker.Result.failure();
    }

    /**
     * Creates the file for the compiled JSON log, named after the meeting email and code,
     * with a name that is taken neither locally nor in cloud storage.
     *
     * @return Created file or null.
     */
    @Nullable
    private File createLogFile() throws IOException {
        // A missing email becomes "unknown" and is cut to 100 characters to bound the file name
        // length.
        String email = getInputData().getString("email");
        email = email == null ? "unknown" : email;
        email = email.length() > 100
            ? email.substring(0, 100)
            : email;
        final String code = getInputData().getString("code");
        // The base name is email_code, with a fixed placeholder when code is absent; the callback
        // answers true when a candidate is already in use, locally or in storage.
        return FileUtils.createUniqueFile(appContext, email + "_" + (code != null ? code : "000-000-000"),
            new Function1<File, Boolean>() {
                @Override
                public Boolean invoke(File file) {
                    File file1 = file;
                    boolean fileExists = file1.exists();
                    // Check if this file already exists on server.
                    if (!fileExists) {
                        // The name is assumed taken until storage proves otherwise, so a
                        // successful metadata fetch keeps it marked as existing.
                        fileExists = true;
                        StorageReference reference = StorageKt.getStorage(Firebase.INSTANCE)
                            .getReference().child("logs/Android/" + file1.getName());
                        try {
                            Tasks.await(reference.getMetadata());
                        } catch (Exception e) {
                            Integer errorCode = e.getCause() instanceof StorageException
                                ? ((StorageException) e.getCause()).getErrorCode()
                                : null;
                            // Only a StorageException with code -13010 marks the name free; any
                            // other error code or a non-storage cause keeps it taken.
                            fileExists = errorCode == null || errorCode != -13010;
                        }
                    }
                    return fileExists;
                }
            });
    }

    /**
     * Generate App info json.
     *
     * @return the app info JSONObject.
     */
    @NonNull
    private JSONObject buildInfoJson() throws JSONException {
        // The top-level object holds logs_info, meeting_info, user_permissions, general_settings
        // and, for hosts only, security_settings.
        JSONObject str = new JSONObject();
        JSONObject infoLogs = new JSONObject();
        infoLogs.put("platform", "android");
        infoLogs.put("device", "[" + Build.MANUFACTURER + ", " + Build.MODEL
            + ", " + Build.DEVICE + "]");
        infoLogs.put("os_version", Build.VERSION.SDK_INT);
        infoLogs.put("configuration", AppConfig.getConfiguration());
        infoLogs.put("app_name", "OnlineMeeting");
        infoLogs.put("debug", false);
        infoLogs.put("version", "1.221.0");
        str.put("logs_info", infoLogs);

        JSONObject info = new JSONObject();
        // org.json drops a key whose value is null, so input strings that are absent are left out
        // of meeting_info.
        info.put("code", getInputData().getString("code"));
        info.put("email", getInputData().getString("email"));
        info.put("name", getInputData().getString("name"));
        info.put("attendee_id", getInputData().getString("attendee_id"));
        str.put("meeting_info", info);

        JSONObject permissions = new JSONObject();
        for (String permission : REQUIRED_PERMISSIONS) {
            boolean granted = ContextCompat.checkSelfPermission(appContext, permission)
                == PackageManager.PERMISSION_GRANTED;
            permissions.put(permission, granted ? "granted" : "declined");
        }
        str.put("user_permissions", permissions);

        JSONObject settings = new JSONObject();
        // Booleans fall back to the given defaults when absent, but absent quality strings are
        // omitted.
        settings.put(
            "enable_dscp",
            getInputData().getBoolean("enable_dscp", true)
        );
        settings.put(
            "ice_transports_relay",
            getInputData().getBoolean("ice_transports_relay", false)
        );
        settings.put(
            "video_quality_cellular",
            getInputData().getString("video_quality_cellular")
        );
        settings.put(
            "video_quality_wifi",
            getInputData().getString("video_quality_wifi")
        );
        str.put("general_settings", settings);

        // Each host flag takes its default from a fresh MeetingPermissions when the key is absent
        // from the input data.
        boolean isHost = getInputData().getBoolean("is_host", false);
        if (isHost) {
            JSONObject perms = new JSONObject();
            perms.put("can_mute_others",
                getInputData().getBoolean("can_mute_others", new MeetingPermissions().getCanMuteOthers()));
            perms.put("auto_lock_meeting",
                getInputData().getBoolean("auto_lock_meeting", new MeetingPermissions().getAutoLockMeeting()));
            perms.put("can_unmute_audio",
                getInputData().getBoolean("can_unmute_audio", new MeetingPermissions().getCanUnmuteAudio()));
            perms.put("can_share_screen_or_video",
                getInputData().getBoolean("can_share_screen_or_video",
                    new MeetingPermissions().getCanShareScreenOrVideo()));
            perms.put("can_unmute_webcam",
                getInputData().getBoolean("can_unmute_webcam", new MeetingPermissions().getCanUnmuteWebcam()));
            str.put("security_settings", perms);
        }
        return str;
    }
}
