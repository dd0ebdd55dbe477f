/*
 * Builds the main screen store by delegating every Store member to a KoteaStore. The store starts
 * from an empty state and queues the privacy check as its initial command. Commands go to a single
 * CommandHandlers built from the three dependencies and debugAds, which defaults to false.
 * MainScreenUpdate turns events into commands and news.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen

import ru.obvalix.livecamwallpaper.domain.FeatureChecker
import ru.obvalix.livecamwallpaper.domain.interactors.AdsInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.PrivacyInteractor
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.command_handlers.CommandHandlers
import ru.tinkoff.kotea.core.KoteaStore
import ru.tinkoff.kotea.core.Store

class MainScreenStore(
    private val privacyInteractor: PrivacyInteractor,
    private val adsInteractor: AdsInteractor,
    private val featureChecker: FeatureChecker,
    debugAds: Boolean = false
) : Store<MainScreenState, MainScreenEvent, MainScreenNews> by KoteaStore(
    initialState = MainScreenState(),
    initialCommands = listOf(MainScreenCommand.CheckPrivacyPolice),
    commandHandlers = listOf(CommandHandlers(privacyInteractor, adsInteractor, featureChecker, debugAds)),
    update = MainScreenUpdate()
)
