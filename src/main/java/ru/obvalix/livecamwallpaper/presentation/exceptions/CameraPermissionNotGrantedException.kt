/*
 * An unchecked exception that carries only a message, with no cause.
 */
package ru.obvalix.livecamwallpaper.presentation.exceptions

class CameraPermissionNotGrantedException(message: String) : RuntimeException(message)
