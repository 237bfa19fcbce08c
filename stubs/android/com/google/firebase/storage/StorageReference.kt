// Stand-in for Firebase Storage's object reference (see FirebaseStorage): a path in the bucket
// folder on this machine.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException

class StorageReference internal constructor(private val bucket: File, val path: String) {

    private val file: File
        get() = File(bucket, path)

    fun child(pathString: String): StorageReference =
        StorageReference(bucket, listOf(path, pathString).flatMap { it.split('/') }.filter { it.isNotEmpty() }.joinToString("/"))

    /** Fails with ERROR_OBJECT_NOT_FOUND when nothing is stored at this path. */
    val metadata: Task<StorageMetadata>
        get() = if (file.isFile) {
            Tasks.forResult(StorageMetadata(file.name, file.length()))
        } else {
            Tasks.forException(StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location."))
        }

    /** Copies the local file named by [uri] to this path. */
    fun putFile(uri: Uri): Task<StorageMetadata> = try {
        // Any uri's path is read as a file and copied at once; Firebase also reads content uris
        // and uploads in the background.
        val source = File(requireNotNull(uri.path) { "Not a file uri: $uri" })
        file.parentFile?.mkdirs()
        source.copyTo(file, overwrite = true)
        Tasks.forResult(StorageMetadata(file.name, file.length()))
    } catch (ex: IOException) {
        Tasks.forException(StorageException(StorageException.ERROR_UNKNOWN, ex.message ?: "Upload failed", ex))
    } catch (ex: IllegalArgumentException) {
        Tasks.forException(StorageException(StorageException.ERROR_UNKNOWN, ex.message ?: "Upload failed", ex))
    }
}
