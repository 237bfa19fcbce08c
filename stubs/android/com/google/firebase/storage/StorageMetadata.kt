// Stand-in for Firebase Storage's object metadata (see FirebaseStorage): the stored file's name and size.
package com.google.firebase.storage

class StorageMetadata internal constructor(val name: String, val sizeBytes: Long)
