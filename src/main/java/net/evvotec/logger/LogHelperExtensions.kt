package net.evvotec.logger

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

private const val LOGS_DIRECTORY_NAME = "appLogs"
private const val LOGS_MAX_SIZE = 5 * 1024 * 1024
private const val LOGS_MIN_FILE_COUNT = 1
/**
 * Removes path separators and shell or JSON special characters so a caller-supplied name cannot
 * escape the upload directory.
 */
private val INVALID_FILENAME_SYMBOLS = "[/?%*\\\\\"'<>|!#$^&{}`~\\[\\]:;,]".toRegex()

/**
 * Get file for saving logs with name log_[System.currentTimeMillis()].txt
 * @prefix if you will put any not null string value it will append it to beginning of file name
 * */
fun Context.createLogFile(prefix: String? = null): File {
    // Names are unique per millisecond only; two calls in the same millisecond with the same
    // prefix give the same file.
    val name = StringBuilder().append(prefix ?: "")
        .append("log_")
        .append(System.currentTimeMillis())
        .append(".txt")
        .toString()
    return File(getLogsDirectory(), name)
}

/**
 * Create file for upload logs with name {name}.json
 * if file with such name already exists it will create file with name
 * {name}_1.json and so on until name will be free.
 * Invalid file name symbols are removed from the name.
 * Also it will automatically create new file, see [File.createNewFile] to see possible errors.
 * @name name of the file to create
 * @checkExists predicate, if file already exists try next name candidate.
 * */
@Throws(IOException::class)
fun Context.createLogUploadFile(name: String, checkExists: (File) -> Boolean): File? {
    val file = getNotExistingFile(
        dir = getLogsDirectory("upload_"),
        name = INVALID_FILENAME_SYMBOLS.replace(name, ""),
        extension = "json",
        exists = checkExists,
    )
    // The result of createNewFile is ignored; a file created by someone else between the check and
    // this call is still returned.
    file?.createNewFile()
    return file
}

/**
 * Remove the oldest log files from app directory while their total size exceeds the limit,
 * keeping at least the minimal number of files.
 * Operation is performed on [Dispatchers.IO]
 * */
suspend fun Context.cleanUpLogFiles() = withContext(Dispatchers.IO) {
    val files: MutableList<File> = getLogsDirectory().listFiles()?.toMutableList()
        ?: mutableListOf()
    var dirSize = files.sumOf { it.length() }
    // Stops once the total falls below 5 MiB or a single file remains, so the newest file is never
    // removed even if it alone exceeds the limit.
    while (dirSize >= LOGS_MAX_SIZE && files.size > LOGS_MIN_FILE_COUNT) {
        val oldestFile = files.minByOrNull { it.lastModified() } ?: break
        if (files.remove(oldestFile)) {
            // Size is read before deletion; length() of a deleted file is 0, which would leave the
            // loop running too long.
            dirSize -= oldestFile.length()
            oldestFile.safeDelete()
        } else break
    }
}

/**
 * Get directory for log files, it is created if missing
 * */
fun Context.getLogsDirectory(prefix: String? = null): File {
    return File(
        filesDir,
        "${prefix ?: ""}$LOGS_DIRECTORY_NAME"
    )
        .apply { mkdirs() }
}

private fun File.safeDelete(): Boolean {
    return try {
        if (exists()) {
            if (isDirectory) listFiles()?.forEach { it.safeDelete() }
            // Renaming first frees the original path at once, so a new file with the same name can
            // be created even while the delete is still in progress.
            val deleted = File(path + "_deleted")
            if (renameTo(deleted)) {
                return deleted.delete()
            }
        }
        false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * Get not existing file by name, creates name candidates by add numbers starting from 1 with prefix "_"
 * */
private fun getNotExistingFile(dir: File, name: String, extension: String, exists: (File) -> Boolean): File? {
    var candidate = File(dir, "$name.$extension")
    var i = 1
    // Candidates go name.json, name_1.json up to name_49.json; after that null is returned instead
    // of looping forever.
    while (exists(candidate)) {
        candidate = File(dir, "${name}_${i++}.$extension")
        if (i > 50) return null
    }
    return candidate
}
