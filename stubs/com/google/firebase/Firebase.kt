// Stand-in for Firebase (not served by the registries here): the entry object the app's
// `Firebase.analytics` and `Firebase.remoteConfig` extensions hang on.
package com.google.firebase

object Firebase
