/*
 * Models the entries of the home catalog list, each exposing a key and a content type string for
 * list rendering.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

/**
 * Keys need to differ within one list; the prefixes keep preview ids apart from mode names, as in
 * future:x versus mode:Mirror.
 */
sealed interface HomeCatalogItem {
    val key: String
    val contentType: String

    data class FuturePreviewItem(
        val id: String,
    ) : HomeCatalogItem {
        override val key: String get() = "future:$id"
        override val contentType: String get() = "future"
    }

    data class ModeCard(
        val mode: WallpaperPreferences.Mode,
    ) : HomeCatalogItem {
        override val key: String get() = "mode:${mode.name}"
        override val contentType: String get() = "mode"
    }

    /**
     * Shares the key native:home with NativeSlot, so replacing the placeholder with a loaded slot
     * keeps the same item identity, but listing both at once would duplicate a key.
     */
    data object NativeLoading : HomeCatalogItem {
        override val key: String get() = "native:home"
        override val contentType: String get() = "native"
    }

    data class NativeSlot(
        val handle: NativeHandle,
    ) : HomeCatalogItem {
        override val key: String get() = "native:home"
        override val contentType: String get() = "native"
    }
}
