// Stand-in for Firebase Storage's Kotlin extension (not served; see FirebaseStorage).
@file:JvmName("StorageKt")
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage.getInstance()
