package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdConfig
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdEnvironment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdMode
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeStore

class NativeAdsConfiguration(
    val enabled: Boolean = false,
    private val unitId: String = "",
    private val mode: NativeAdMode = NativeAdMode.Commercial,
) {
    /**
     * Returns the trimmed id, or null if it is blank, starts with `demo-` in any case, or has
     * inner whitespace. For example, " demo-1 " gives null.
     */
    internal fun commercialUnit(): String? = unitId.trim()
        .takeIf { it.isNotEmpty() && !it.startsWith("demo-", ignoreCase = true) && it.none(Char::isWhitespace) }

    /**
     * The other two combinations, debug with Commercial and release with Demo, always yield null.
     */
    internal fun requestUnit(isDebug: Boolean): String? = when {
        // Commercial release builds use only a real unit; a `demo-` unit is never a fallback.
        mode == NativeAdMode.Commercial && !isDebug -> commercialUnit()
        // Debug builds in demo mode accept only `demo-` units.
        mode == NativeAdMode.Demo && isDebug -> unitId.trim()
            .takeIf { it.startsWith("demo-", ignoreCase = true) && it.none(Char::isWhitespace) }

        else -> null
    }

    fun environment(isDebug: Boolean, store: NativeStore): NativeAdEnvironment {
        // Loading needs both a usable unit and a supported store. Otherwise stores is empty
        // even when enabled is true.
        val loadable = requestUnit(isDebug) != null && store != NativeStore.Unsupported
        return NativeAdEnvironment(
            isDebug = isDebug,
            store = store,
            config = NativeAdConfig(
                enabled = enabled,
                configured = loadable,
                stores = if (loadable) setOf(store) else emptySet(),
                mode = mode,
            ),
        )
    }
}
