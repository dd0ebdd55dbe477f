// Stand-in for Firebase Realtime Database (not served here): values set under push() keys are kept
// in this process, in insertion order, and logged under the tag "FirebaseDatabase".
package com.google.firebase.database

import android.util.Log
import java.util.UUID

class FirebaseDatabase private constructor() {
    internal val values = linkedMapOf<String, Any?>()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path)

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: String) {
    val key: String get() = path.substringAfterLast('/')

    /** A child under a new unique key, so no earlier value is overwritten. */
    fun push(): DatabaseReference = DatabaseReference(database, "$path/${UUID.randomUUID()}")

    fun setValue(value: Any?) {
        synchronized(database) { database.values[path] = value }
        Log.i("FirebaseDatabase", "$path = $value")
    }
}
