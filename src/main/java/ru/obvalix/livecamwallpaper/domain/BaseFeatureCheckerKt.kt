/*
 * Remote Config minimum fetch interval: 600 seconds, which is ten minutes.
 */
package ru.obvalix.livecamwallpaper.domain

internal const val FETCH_INTERVAL_SEC = 600L

private const val FETCH_INTERVAL_DEBUG_SEC = 0L
