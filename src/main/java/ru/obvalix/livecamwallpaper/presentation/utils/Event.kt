/*
 * Hands out the wrapped value once; every later getValue call returns null.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

class Event<T>(private val value: T) {
    private var _handled = false

    fun getValue(): T? {
        if (_handled) return null
        _handled = true
        return value
    }
}
