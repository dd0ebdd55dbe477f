/*
 * Persists app preferences and ad bookkeeping: privacy consent, rating, last mirror and
 * transparent ad times, per-mode wallpaper settings, interstitial history and native-ad experiment
 * participation. Values that can change are read as Flows, while writes and one-shot reads
 * suspend. Pending interstitials pass through register and settle, with recovery and expiry taking
 * timestamps, while native participation is enrolled, read and ended.
 */
package ru.obvalix.livecamwallpaper.domain.repository

import kotlinx.coroutines.flow.Flow

import ru.obvalix.livecamwallpaper.domain.models.AdAttempt
import ru.obvalix.livecamwallpaper.domain.models.InterstitialHistory
import ru.obvalix.livecamwallpaper.domain.models.PendingInterstitial
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEnrollment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeParticipation

interface IPreferencesRepository {
    fun isPrivacyPoliceAccept(): Flow<Boolean>
    fun getRating(): Flow<Int>
    fun getLastAdsMirrorDate(): Flow<Long>
    fun getLastAdsTransparentDate(): Flow<Long>
    /**
     * Preferences are kept separately for each WallpaperPreferences.Mode.
     */
    fun getWallpaperPreferences(mode: WallpaperPreferences.Mode): Flow<WallpaperPreferences>

    suspend fun setPrivacyPolice(isAccept: Boolean)
    suspend fun setLastAdsMirrorDate(date: Long)
    suspend fun setLastAdsTransparentDate(date: Long)
    suspend fun saveRating(rating: Int)
    suspend fun saveWallpaperPreferences(preferences: WallpaperPreferences)
    suspend fun observeInstallAttempt(): AdAttempt
    suspend fun expireInterstitialRecovery(now: Long)
    /**
     * Like recoverInterstitial, this always returns a history; an empty store gives the defaults.
     */
    suspend fun readInterstitialHistory(): InterstitialHistory
    suspend fun recoverInterstitial(startedAt: Long, until: Long): InterstitialHistory
    suspend fun registerInterstitial(pending: PendingInterstitial): Boolean
    suspend fun settleInterstitial(pending: PendingInterstitial, shownAt: Long?)
    suspend fun enrollNativeParticipation(candidate: NativeParticipation): NativeEnrollment
    suspend fun readNativeParticipation(): NativeParticipation?
    suspend fun endNativeParticipation(): NativeParticipation?
}
