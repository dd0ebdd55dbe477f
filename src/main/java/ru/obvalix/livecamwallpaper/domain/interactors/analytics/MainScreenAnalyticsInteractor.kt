/*
 * Records main-screen wallpaper install events through the analytics repository, tagging each one
 * with the wallpaper mode and whether ads were involved. The four public event methods all pass
 * into one private log helper, which builds the shared params and picks plain or typed logging. A
 * RuntimeException from the repository is swallowed, so analytics failures never reach the caller.
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository

class MainScreenAnalyticsInteractor(private val repository: IAnalyticsRepository) {

    fun logInstallWallpaperClick(
        mode: WallpaperPreferences.Mode,
        withAds: Boolean,
        additional: Map<String, AnalyticsValue> = emptyMap(),
    ) {
        log("install_wallpaper_click", mode, withAds, additional)
    }

    fun logIntentChangeWallpaperSuccess(
        mode: WallpaperPreferences.Mode,
        withAds: Boolean,
        additional: Map<String, AnalyticsValue> = emptyMap(),
    ) {
        log("intent_change_wallpaper_success", mode, withAds, additional)
    }

    fun logIntentPickerWallpaperSuccess(
        mode: WallpaperPreferences.Mode,
        withAds: Boolean,
        additional: Map<String, AnalyticsValue> = emptyMap(),
    ) {
        log("intent_picker_wallpaper_success", mode, withAds, additional)
    }

    fun logInstallWallpaperError(
        mode: WallpaperPreferences.Mode,
        withAds: Boolean,
        additional: Map<String, AnalyticsValue> = emptyMap(),
    ) {
        log("install_wallpaper_error", mode, withAds, additional)
    }

    private fun log(
        name: String,
        mode: WallpaperPreferences.Mode,
        withAds: Boolean,
        additional: Map<String, AnalyticsValue>,
    ) {
        // Both values are strings: the enum constant name and "true" or "false".
        val params = mapOf(
            "mode" to mode.name,
            "with_ads" to withAds.toString()
        )

        try {
            // With no extra params the plain string map goes to logEvent; otherwise the strings
            // are wrapped as AnalyticsValue.Text and sent through logTypedEvent.
            if (additional.isEmpty()) {
                repository.logEvent(name, params)
            } else {
                // Map plus map lets the right side win, so a caller's own "mode" or "with_ads"
                // entry is replaced by the fixed values.
                repository.logTypedEvent(
                    name,
                    additional + params.mapValues { (_, value) ->
                        AnalyticsValue.Text(value)
                    },
                )
            }
        } catch (e: RuntimeException) {
            // Analytics failures are ignored
        }
    }

    /**
     * Sends only the event name, with the same swallowing of RuntimeException as log.
     */
    fun logAppLaunch() {
        try {
            repository.logEvent("app_launch")
        } catch (e: RuntimeException) {
            // Analytics failures are ignored
        }
    }
}
