// Stand-in for Firebase Storage, which the Maven registry does not serve: only the members the app
// calls. The bucket is a folder on this machine: the system property firebase.storage.dir when it
// is set, else "firebase-storage" in the app's files folder. An upload copies the file there.
package com.google.firebase.storage

import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(private val bucket: File) {

    /** The bucket's root. */
    val reference: StorageReference
        get() = StorageReference(bucket, "")

    companion object {
        @Volatile
        private var instance: FirebaseStorage? = null

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance ?: synchronized(this) {
            instance ?: FirebaseStorage(
                System.getProperty("firebase.storage.dir")?.let { File(it) }
                    ?: File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage")
            ).also { instance = it }
        }
    }
}
