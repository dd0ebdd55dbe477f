/*
 * Maps a boolean to VISIBLE or GONE, so hidden views take no layout space.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

import android.view.View

fun View.setVisibility(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
