/*
 * Turns each main-screen event into either a command for the command handlers or news for the
 * screen, and never changes state. UI events start the privacy check or the ad-cooldown check. The
 * events those checks send back are turned into news.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen

import ru.tinkoff.kotea.core.dsl.DslUpdate

class MainScreenUpdate : DslUpdate<MainScreenState, MainScreenEvent, MainScreenCommand, MainScreenNews>() {


    override fun NextBuilder.update(event: MainScreenEvent) {
        when (event) {
            is MainScreenUiEvent -> handleOnUiEvent(this, event)
            is MainScreenEvent.OnPrivacyLoaded -> handleOnPrivacyStateLoaded(this, event)
            is MainScreenEvent.OnCheckCooldownAdsToInstallWallpaper -> handleOnCheckCooldownAdsToInstallWallpaper(this, event)
        }
    }

    /**
     * The cooldown result passes straight through as news. The news takes the mode first, while
     * the event is built with the eligibility flag first.
     */
    private fun handleOnCheckCooldownAdsToInstallWallpaper(builder: NextBuilder, event: MainScreenEvent.OnCheckCooldownAdsToInstallWallpaper) {
        builder.news(
            MainScreenNews.InstallWallpaper(
                event.mode,
                event.isFinishCooldown,
                event.decision
            )
        )
    }

    private fun handleOnPrivacyStateLoaded(builder: NextBuilder, event: MainScreenEvent.OnPrivacyLoaded) {
        // News goes out only when privacy is not accepted; an accepted policy produces no output.
        if (!event.isPrivacyAccepted) {
            builder.news(MainScreenNews.ShowPrivacyPolice(false))
        }

    }

    private fun handleOnUiEvent(builder: NextBuilder, event: MainScreenUiEvent) {
        when (event) {
            // OnInit only asks for the privacy check, whose answer comes back as OnPrivacyLoaded.
            MainScreenUiEvent.OnInit -> builder.commands(MainScreenCommand.CheckPrivacyPolice)
            is MainScreenUiEvent.OnInstallWallpaperClick -> {
                // The chosen mode travels inside the command so it can return with the cooldown
                // result.
                builder.commands(MainScreenCommand.CheckAdsCooldownForInstallWallpaper(event.mode))
            }
            is MainScreenUiEvent.OnAdsShowed -> {

            }
        }
    }
}
