/*
 * Where an assignment came from, each with a fixed string value.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativeAssignmentSource(val value: String) {
    Fallback("fallback"),
    RemoteConfig("remote_config"),
    RemoteMarker("remote_marker"),
}
