/*
 * Creates a home host for an activity; the result may be null.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import android.app.Activity

internal fun interface NativeHomeHostFactory {
    fun create(activity: Activity): NativeHomeHost?
}
