/*
 * Keeps the last three characters of the given id, computed lazily, while both log overloads
 * accept their input and do nothing.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

import ru.obvalix.livecamwallpaper.presentation.wallpapers.model.CameraStreamStatus

class Logger(
    classHashId: String
) {

    private val classId by lazy {
        classHashId.takeLast(3)
    }

    // Logging is disabled.
    fun log(msg: String, isError: Boolean = false) {
    }

    // Logging is disabled.
    fun log(result: CameraStreamStatus.Error) {
    }
}
