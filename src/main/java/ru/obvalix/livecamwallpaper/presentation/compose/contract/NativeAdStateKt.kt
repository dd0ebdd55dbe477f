/*
 * Rebuilds the home catalog so it holds at most one native ad entry, chosen by the ad state and
 * placed by the requested position.
 */
@file:JvmName("NativeAdStateKt")

package ru.obvalix.livecamwallpaper.presentation.compose.contract

import ru.obvalix.livecamwallpaper.domain.nativeads.NativePosition

// Removes any previous native placeholders and inserts one matching the current ad state.
fun homeCatalogWithNative(
    items: List<HomeCatalogItem>,
    state: NativeAdState,
    position: NativePosition = NativePosition.Last,
): List<HomeCatalogItem> {
    val filtered = items.filter { it !is HomeCatalogItem.NativeSlot && it != HomeCatalogItem.NativeLoading }
    // Empty lists and lists without any ModeCard get no native entry.
    if (filtered.isEmpty()) return filtered
    if (filtered.none { it is HomeCatalogItem.ModeCard }) return filtered
    // Only Loading and Ready add an item; Disabled, Idle and Unavailable return the list with
    // placeholders removed.
    val item = when (state) {
        NativeAdState.Loading -> HomeCatalogItem.NativeLoading
        is NativeAdState.Ready -> HomeCatalogItem.NativeSlot(state.handle)
        else -> return filtered
    }
    val modeIndices = filtered.indices.filter { filtered[it] is HomeCatalogItem.ModeCard }
    val insertAt = when (position) {
        // Example: ModeCards at indices 0 and 2 put the ad at index 2, just before the second
        // card; with a single card it goes to the end.
        NativePosition.BetweenWallpapers -> modeIndices.getOrNull(1) ?: filtered.size
        else -> filtered.size
    }
    val result = filtered.toMutableList()
    result.add(insertAt, item)
    return result
}
