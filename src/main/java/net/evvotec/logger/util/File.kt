/*
 * Builds flat zip archives and deletes files by renaming them first; createArchive clears any
 * earlier archive of the same name with safeDelete before writing it.
 */
package net.evvotec.logger.util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Returns null if this file is missing or the archive cannot be created; the zip is placed in the
 * parent directory, and for a directory only its direct children are added, each named by its bare
 * file name.
 */
fun File.createArchive(archiveName: String): File? {
    if (!exists()) return null
    val files = if (isDirectory) listFiles() else arrayOf(this)
    val newArchive = File(parent, archiveName).apply {
        safeDelete()
    }
    val created = newArchive.createNewFile()
    if (!created) return null

    ZipOutputStream(BufferedOutputStream(FileOutputStream(newArchive))).use { output ->

        for (file in files) {
            // Don't add empty files to an archive
            if (!file.exists() || file.length() <= 0) continue

            BufferedInputStream(FileInputStream(file), 8192).use { input ->
                val entry = ZipEntry(file.name)
                output.putNextEntry(entry)
                val data = ByteArray(8192)
                var count = input.read(data)
                while (count >= 0) {
                    output.write(data, 0, count)
                    count = input.read(data)
                }
            }
        }
        // Returning inside use still closes the stream first, so the zip is complete when it is
        // handed back.
        return newArchive
    }
}

fun File.safeDelete(): Boolean {
    try {
        if (exists()) {
            if (isDirectory) {
                listFiles()?.forEach { file -> file.safeDelete() }
            }
            // If the delete fails after the rename, the file stays under the _deleted name rather
            // than its old path; a missing file, a failed rename or an exception all return false.
            val renamedFile = File("${path}_deleted")
            if (renameTo(renamedFile)) {
                return renamedFile.delete()
            }
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    return false
}
