/*
 * Turns main-screen commands into events by running them against the privacy and ads interactors.
 * Commands are switched with flatMapLatest, so a new command cancels the flow still running for
 * the previous one. The privacy check maps every value of the interactor's flow, while the ads
 * check emits exactly one event.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.command_handlers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import ru.obvalix.livecamwallpaper.domain.FeatureChecker
import ru.obvalix.livecamwallpaper.domain.interactors.AdsInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.PrivacyInteractor
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenCommand
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenEvent
import ru.tinkoff.kotea.core.CommandsFlowHandler

class CommandHandlers(
    private val privacyPoliceInteractor: PrivacyInteractor,
    private val adsInteractor: AdsInteractor,
    private val featureChecker: FeatureChecker,
    private val debugAds: Boolean = false,
    ) : CommandsFlowHandler<MainScreenCommand, MainScreenEvent> {


    override fun handle(commands: Flow<MainScreenCommand>): Flow<MainScreenEvent> {

        // A CheckAdsCooldownForInstallWallpaper arriving after CheckPrivacyPolice stops any
        // further privacy updates from that earlier flow.
        return commands.flatMapLatest { command ->
            when (command) {
                MainScreenCommand.CheckPrivacyPolice -> {
                    // Each value the interactor flow emits becomes its own OnPrivacyLoaded event.
                    privacyPoliceInteractor.isPrivacyPoliceAccept().map { MainScreenEvent.OnPrivacyLoaded(it) }
                }

                is MainScreenCommand.CheckAdsCooldownForInstallWallpaper -> {
                    return@flatMapLatest flow<MainScreenEvent> {
                        val decision = if (debugAds) null else adsInteractor.acceptAttempt()
                        // With debugAds set, the flag is true and the decision is null. Otherwise
                        // the flag is true only when decision.eligible is true, so a null decision
                        // counts as not eligible.
                        emit(
                            MainScreenEvent.OnCheckCooldownAdsToInstallWallpaper(
                                (debugAds || (decision?.eligible == true)),
                                command.mode,
                                decision
                            )
                        )
                    }
                }
            }

        }

    }
}
