/*
 * Stores app settings and ad-scheduling state in one Preferences DataStore, exposing suspend
 * writes and Flow reads. Native-ad participation and the interstitial state each use
 * check-then-write logic inside a single datastore.edit transaction, so the check and the write
 * see the same snapshot. Results are rebuilt from the preferences that edit returns. An
 * interstitial is registered with a token and mode, then either settled, which clears it, or put
 * into recovery, which stores a window that expireInterstitialRecovery clears once it has passed.
 * The per-mode ad dates serve as cooldowns and also supply the history's last exposure.
 */
package ru.obvalix.livecamwallpaper.data.repository

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.map
import ru.obvalix.livecamwallpaper.domain.models.AdAttempt
import ru.obvalix.livecamwallpaper.domain.models.InterstitialHistory
import ru.obvalix.livecamwallpaper.domain.models.PendingInterstitial
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEnrollment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeParticipation
import ru.obvalix.livecamwallpaper.domain.repository.IPreferencesRepository

private const val DATA_STORE_NAME = "livecamwallpaper_pref"
/**
 * The delegate creates the store lazily and reuses it for this name, so every repository built
 * from a Context shares one file.
 */
val Context.datastore by preferencesDataStore(name = DATA_STORE_NAME)

class PreferencesRepository(private val datastore: DataStore<Preferences>) : IPreferencesRepository {
    constructor(context: Context) : this(context.datastore)

    private val nativeVariant = stringPreferencesKey("NATIVE_POSITION_V1_VARIANT")
    private val nativeExposure = longPreferencesKey("NATIVE_POSITION_V1_EXPOSURE")
    private val nativeEnded = booleanPreferencesKey("NATIVE_POSITION_V1_ENDED")
    // Returns null when no variant is stored. A variant other than "A" or "B" throws
    // IllegalArgumentException, and a variant with no exposure time throws IllegalStateException.
    // A missing ended flag reads as not ended.
    internal fun participation(pref: Preferences) = pref[nativeVariant]?.also {
        require(it == "A" || it == "B")
    }?.let { NativeParticipation(it, checkNotNull(pref[nativeExposure]), pref[nativeEnded] == true) }
    override suspend fun readNativeParticipation(): NativeParticipation? = participation(datastore.data.first())
    // The first enrollment wins. If a participation already exists, the candidate is ignored and
    // created stays false. For example, if calls with A and then B race, both return A, and only
    // the first reports created.
    override suspend fun enrollNativeParticipation(candidate: NativeParticipation): NativeEnrollment {
        var created = false
        val pref = datastore.edit { pref ->
            val current = participation(pref)
            if (current == null) {
                pref[nativeVariant] = candidate.variant
                pref[nativeExposure] = candidate.exposureAtMs
                pref[nativeEnded] = false
                created = true
            }
        }
        // edit returns the committed preferences, so the participation is present here whether or
        // not this call wrote it.
        return NativeEnrollment(checkNotNull(participation(pref)), created)
    }
    override suspend fun endNativeParticipation(): NativeParticipation? {
        // The ended flag is set only for an existing participation. With none stored, nothing is
        // written and null is returned.
        val pref = datastore.edit { pref -> if (participation(pref) != null) pref[nativeEnded] = true }
        return participation(pref)
    }

    // These keys are internal because the settleInterstitial extension removes them directly.
    internal val pendingToken = stringPreferencesKey("ADS_PENDING_TOKEN")
    internal val pendingMode = stringPreferencesKey("ADS_PENDING_MODE")
    internal val recoveryStarted = longPreferencesKey("ADS_RECOVERY_STARTED")
    internal val recoveryUntil = longPreferencesKey("ADS_RECOVERY_UNTIL")

    // The last exposure is the later of the two per-mode ad dates.
    private fun history(pref: Preferences) = InterstitialHistory(
        pref[pendingToken]?.let {
            // A missing or unrecognised stored mode falls back to Transparent instead of failing.
            PendingInterstitial(
                it,
                WallpaperPreferences.Mode.entries.firstOrNull { mode -> mode.name == pref[pendingMode] }
                    ?: WallpaperPreferences.Mode.Transparent,
            )
        },
        pref[recoveryStarted],
        pref[recoveryUntil],
        maxOf(
            pref[longPreferencesKey("ADS_MIRROR_DATE")] ?: 0L,
            pref[longPreferencesKey("ADS_TRANSPARENT_DATE")] ?: 0L,
        ),
    )

    override suspend fun readInterstitialHistory(): InterstitialHistory = history(datastore.data.first())

    // Registration fails while a token is pending or a recovery window is recorded. In that case
    // it returns false and keeps the existing token.
    override suspend fun registerInterstitial(pending: PendingInterstitial): Boolean {
        var registered = false
        datastore.edit { pref ->
            if (pref[pendingToken] == null && pref[recoveryUntil] == null) {
                pref[pendingToken] = pending.token
                pref[pendingMode] = pending.mode.name
                registered = true
            }
        }
        return registered
    }

    override suspend fun settleInterstitial(pending: PendingInterstitial, shownAt: Long?) {
        // The extension receives this repository only to reach the internal keys.
        datastore.edit { pref -> pref.settleInterstitial(this, shownAt, pending) }
    }

    // Only a pending interstitial that is not already in recovery gets a window. A repeat call
    // keeps the first window and still returns the current history.
    override suspend fun recoverInterstitial(startedAt: Long, until: Long): InterstitialHistory {
        val pref = datastore.edit { pref ->
            if (pref[pendingToken] != null && pref[recoveryUntil] == null) {
                pref[recoveryStarted] = startedAt
                pref[recoveryUntil] = until
            }
        }
        return history(pref)
    }

    // Clears the pending interstitial once the recovery window has passed.
    override suspend fun expireInterstitialRecovery(now: Long) {
        datastore.edit { pref ->
            val started = pref[recoveryStarted]
            val deadline = pref[recoveryUntil]
            // Both times must be reached. With started 1000 and until 5000, a now of 4000 keeps
            // the state and 5000 clears it; a now before started also keeps it.
            if (started != null && deadline != null && now >= started && now >= deadline) {
                pref.remove(pendingToken)
                pref.remove(pendingMode)
                pref.remove(recoveryStarted)
                pref.remove(recoveryUntil)
            }
        }
    }

    override suspend fun observeInstallAttempt(): AdAttempt {
        val result = Ref.ObjectRef<AdAttempt>()
        datastore.edit { pref -> ObserveInstallAttemptEditor(result, this)(pref) }
        // The editor assigns the result inside the edit block, so it is set once edit returns.
        return result.element
    }

    // Reads 0 until a rating has been saved.
    override fun getRating(): Flow<Int> = datastore.data.map { pref ->
        pref[intPreferencesKey("rating")] ?: 0
    }

    override suspend fun saveRating(rating: Int) {
        datastore.edit { pref ->
            pref[intPreferencesKey("rating")] = rating
        }
    }

    override fun getWallpaperPreferences(mode: WallpaperPreferences.Mode): Flow<WallpaperPreferences> =
        WallpaperPreferencesMapFlow(datastore.data, mode, this)

    override suspend fun saveWallpaperPreferences(preferences: WallpaperPreferences) {
        datastore.edit { pref ->
            pref[getBooleanKey(preferences.mode, "FOCUS")] = preferences.isFocus
            // A null value leaves any previously stored triple-click setting unchanged.
            preferences.isTripleClickToPhoto?.let {
                pref[getBooleanKey(preferences.mode, "TRIPLE_CLICK_PHOTO")] = it
            }
        }
    }

    override fun isPrivacyPoliceAccept(): Flow<Boolean> = PrivacyPoliceAcceptMapFlow(datastore.data)

    override suspend fun setPrivacyPolice(isAccept: Boolean) {
        datastore.edit { pref -> pref.setPrivacyPolice(isAccept) }
    }

    // These are the same keys that history takes the maximum of and that settleInterstitial
    // updates.
    override fun getLastAdsTransparentDate(): Flow<Long> = datastore.data.map { pref ->
        pref[longPreferencesKey("ADS_TRANSPARENT_DATE")] ?: 0L
    }

    // This is a plain overwrite that can move the date backwards, unlike settleInterstitial, which
    // keeps the later time.
    override suspend fun setLastAdsTransparentDate(date: Long) {
        datastore.edit { pref -> pref[longPreferencesKey("ADS_TRANSPARENT_DATE")] = date }
    }

    override fun getLastAdsMirrorDate(): Flow<Long> = datastore.data.map { pref ->
        pref[longPreferencesKey("ADS_MIRROR_DATE")] ?: 0L
    }

    // This is a plain overwrite, just like the Transparent date setter.
    override suspend fun setLastAdsMirrorDate(date: Long) {
        datastore.edit { pref -> pref[longPreferencesKey("ADS_MIRROR_DATE")] = date }
    }

    // Keys are prefixed by mode; for example, Mirror with "FOCUS" gives "mirror_FOCUS".
    internal fun getBooleanKey(mode: WallpaperPreferences.Mode, param: String) = when (mode) {
        WallpaperPreferences.Mode.Transparent -> booleanPreferencesKey("transparent_$param")
        WallpaperPreferences.Mode.Mirror -> booleanPreferencesKey("mirror_$param")
    }
}
