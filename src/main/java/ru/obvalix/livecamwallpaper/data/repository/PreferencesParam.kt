/*
 * Gathers string constants used as key names. The two PREFIX_ values end in an underscore and
 * serve as the start of a key. The other constants are whole keys.
 */
package ru.obvalix.livecamwallpaper.data.repository

object PreferencesParam {
    const val PREFIX_TRANSPARENT = "transparent_"
    const val PREFIX_MIRROR = "mirror_"
    const val RATING = "rating"
    const val PRIVACY_POLICE = "PRIVACY_POLICE"
    const val TRIPLE_CLICK_PHOTO = "TRIPLE_CLICK_PHOTO"
    const val FOCUS = "FOCUS"
    const val ADS_OBSERVED_ATTEMPTS = "ADS_OBSERVED_ATTEMPTS"
    const val ADS_PENDING_TOKEN = "ADS_PENDING_TOKEN"
    const val ADS_PENDING_MODE = "ADS_PENDING_MODE"
    const val ADS_RECOVERY_STARTED = "ADS_RECOVERY_STARTED"
    const val ADS_RECOVERY_UNTIL = "ADS_RECOVERY_UNTIL"
    const val ADS_ATTEMPT_OBSERVED = "ADS_ATTEMPT_OBSERVED"
    const val ADS_ATTEMPT_LEGACY = "ADS_ATTEMPT_LEGACY"
    const val ADS_MIRROR_DATE = "ADS_MIRROR_DATE"
    const val ADS_TRANSPARENT_DATE = "ADS_TRANSPARENT_DATE"
    /**
     * The constant names leave out the V1 found in the stored strings. Renaming a constant keeps
     * its key, but changing a string gives a new key.
     */
    const val NATIVE_POSITION_EXPOSURE = "NATIVE_POSITION_V1_EXPOSURE"
    const val NATIVE_POSITION_VARIANT = "NATIVE_POSITION_V1_VARIANT"
    const val NATIVE_POSITION_ENDED = "NATIVE_POSITION_V1_ENDED"
}
