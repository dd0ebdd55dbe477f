// Stand-in for Firebase (see Firebase.kt): keeps the application context that the real SDK
// gets from its start-up provider.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        @Volatile
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            FirebaseApp(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(): FirebaseApp = checkNotNull(instance) { "FirebaseApp is not initialized" }
    }
}
