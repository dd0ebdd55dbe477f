/*
 * A loaded ad that is shown in an activity and reports to an optional listener.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.app.Activity

interface MainAd {
    fun setListener(listener: MainAdListener?)
    fun show(activity: Activity)
}
