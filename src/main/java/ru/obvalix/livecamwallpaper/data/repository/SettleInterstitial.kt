package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey

import kotlin.math.max

import ru.obvalix.livecamwallpaper.domain.models.PendingInterstitial
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

// Keeps the latest show time for the mode's cooldown, and clears the pending
// state only while it still belongs to the given interstitial.
internal suspend fun MutablePreferences.settleInterstitial(repository: PreferencesRepository, shownAt: Long?, pending: PendingInterstitial) {
    // A null shownAt leaves the cooldown untouched. max keeps an older show time from moving it
    // backwards, and a missing value counts as 0.
    if (shownAt != null) {
        // Every mode other than Mirror shares the transparent cooldown key.
        val cooldownKey = longPreferencesKey(if (pending.mode == WallpaperPreferences.Mode.Mirror) "ADS_MIRROR_DATE" else "ADS_TRANSPARENT_DATE")
        set(cooldownKey, max(get(cooldownKey) ?: 0L, shownAt))
    }
    // If a newer pending interstitial replaced this token, its state is left intact.
    if (get(repository.pendingToken) == pending.token) {
        remove(repository.pendingToken)
        remove(repository.pendingMode)
        remove(repository.recoveryStarted)
        remove(repository.recoveryUntil)
    }
}
