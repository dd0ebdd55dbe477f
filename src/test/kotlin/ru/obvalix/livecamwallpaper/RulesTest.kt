/*
 * Exercises decision rules directly: interstitial attempts and the daily limit, a legacy show date
 * and out-of-order settlements, how remote values choose the native position, native eligibility
 * and load policy, placement of the native item in the home catalog, consent gating of ad
 * measurement, and decoding of impression revenue JSON. Stateful tests use a repository over a
 * file in a fresh temp directory, so no state passes between tests. Time is injected as a lambda
 * over a local variable, so a cooldown is crossed by adding to it.
 */
package ru.obvalix.livecamwallpaper

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import java.nio.file.Files
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.obvalix.livecamwallpaper.data.repository.PreferencesRepository
import ru.obvalix.livecamwallpaper.domain.FeatureChecker
import ru.obvalix.livecamwallpaper.domain.FeatureToggle
import ru.obvalix.livecamwallpaper.domain.interactors.AdsInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.INTERSTITIAL_DAY_MS
import ru.obvalix.livecamwallpaper.domain.interactors.InterstitialHistoryWriter
import ru.obvalix.livecamwallpaper.domain.interactors.InterstitialPreparation
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.RevenuePrecision
import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.models.AppAnalytics
import ru.obvalix.livecamwallpaper.domain.models.AttemptHistorySource
import ru.obvalix.livecamwallpaper.domain.models.ImpressionRevenue
import ru.obvalix.livecamwallpaper.domain.models.InterstitialReason
import ru.obvalix.livecamwallpaper.domain.models.PendingInterstitial
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdMode
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdPolicy
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAssignmentSource
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEligibility
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHomeContext
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHostPhase
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePosition
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePositionConfiguration
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeStore
import ru.obvalix.livecamwallpaper.domain.nativeads.nativeEligibility
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeCatalogItem
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle
import ru.obvalix.livecamwallpaper.presentation.compose.contract.defaultModeCards
import ru.obvalix.livecamwallpaper.presentation.compose.contract.homeCatalogWithNative
import ru.obvalix.livecamwallpaper.presentation.compose.host.decodeYandexImpression
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdsConfiguration

/** The rules the jobs rest on, checked on the JVM with the app's own classes and a real DataStore. */
class RulesTest {
    /**
     * Each call creates a new temporary directory, so every repository starts with an empty store.
     */
    private fun repository() = PreferencesRepository(
        PreferenceDataStoreFactory.create { Files.createTempDirectory("store").resolve("test.preferences_pb").toFile() },
    )

    @Test
    fun interstitialDecisionFollowsAttemptsToggleSettlementAndDailyLimit() = runBlocking {
        // The writer and the interactor read time through lambdas over this variable, so assigning
        // it moves their clock.
        var clock = 1_000_000_000L
        // isEnabled returns this variable on every call, so a single attempt can see the toggle
        // off.
        var adsOn = true
        val repository = repository()
        val history = InterstitialHistoryWriter(repository, { clock })
        val ads = AdsInteractor(repository, object : FeatureChecker {
            override fun isEnabled(featureToggle: FeatureToggle) = adsOn
        }, history) { clock }
        // Trace: attempt 1 is FirstAttempt, attempt 2 with the toggle off is Disabled, and attempt
        // 3 is Eligible with observedIndex 3, so a disabled attempt still counts toward the index.
        assertEquals(InterstitialReason.FirstAttempt, ads.acceptAttempt().reason)
        adsOn = false
        assertEquals(InterstitialReason.Disabled, ads.acceptAttempt().reason)
        adsOn = true
        val eligible = ads.acceptAttempt()
        assertEquals(InterstitialReason.Eligible, eligible.reason)
        assertEquals(3L, eligible.attempt?.observedIndex)
        // A prepared interstitial that is not settled yet holds the next decision back.
        val pending = PendingInterstitial("operation", Mode.Mirror)
        // The order is prepare, then handoff, then shown; handoff returns true for the show that
        // was just prepared.
        assertEquals(InterstitialPreparation.Ready, history.prepare(pending))
        assertEquals(InterstitialReason.PendingSettlement, ads.acceptAttempt().reason)
        assertTrue(history.handoff(pending))
        history.shown(pending)
        // The settlement after shown is awaited by polling every 10 ms until nothing is pending
        // and latestShownAt equals the current clock.
        while (repository.readInterstitialHistory().let { it.pending != null || it.latestShownAt != clock }) delay(10)
        // A show at the current clock gives DailyLimit; adding INTERSTITIAL_DAY_MS to the clock
        // makes the next attempt Eligible again.
        assertEquals(InterstitialReason.DailyLimit, ads.acceptAttempt().reason)
        clock += INTERSTITIAL_DAY_MS
        assertEquals(InterstitialReason.Eligible, ads.acceptAttempt().reason)
    }

    @Test
    fun legacyShowDateCountsAsHistoryAndSettlementKeepsTheLatestShow() = runBlocking {
        // The store is seeded with only ADS_TRANSPARENT_DATE = 5000 before the repository wraps
        // it.
        val store = PreferenceDataStoreFactory.create { Files.createTempDirectory("store").resolve("legacy.preferences_pb").toFile() }
        store.edit { it[longPreferencesKey("ADS_TRANSPARENT_DATE")] = 5_000L }
        val repository = PreferencesRepository(store)
        // That date alone makes a prior attempt, sourced as LegacyAdDate with latestShownAt 5000.
        val attempt = repository.observeInstallAttempt()
        assertTrue(attempt.hadPriorAttempt)
        assertEquals(AttemptHistorySource.LegacyAdDate, attempt.historySource)
        assertEquals(5_000L, attempt.latestShownAt)

        val first = PendingInterstitial("first", Mode.Transparent)
        val second = PendingInterstitial("second", Mode.Transparent)
        // first is settled with a null show time, and only after that is second registered.
        assertTrue(repository.registerInterstitial(first))
        repository.settleInterstitial(first, null)
        assertTrue(repository.registerInterstitial(second))
        // A late show of the first still counts, never moves the date back and leaves the newer
        // pending show in place.
        repository.settleInterstitial(first, 12_000L)
        // Worked: 12000 raises latestShownAt from 5000, and the later 7000 is lower, so 12000
        // stays and second is still pending.
        repository.settleInterstitial(first, 7_000L)
        val history = repository.readInterstitialHistory()
        assertEquals(12_000L, history.latestShownAt)
        assertEquals(second, history.pending)
    }

    @Test
    fun nativePositionFollowsOnlyRemoteValuesThatAgree() {
        // A remote between_wallpapers position with a remote B marker yields that position, the
        // RemoteMarker source and variant B.
        val marker = NativePositionConfiguration.fromActivated("between_wallpapers", true, "native_position_v1:B", true)
        assertEquals(NativePosition.BetweenWallpapers, marker.position)
        assertEquals(NativeAssignmentSource.RemoteMarker, marker.source)
        assertEquals("B", marker.variant)
        // An empty remote marker beside a remote position gives the RemoteConfig source and marks
        // the experiment ended.
        val ended = NativePositionConfiguration.fromActivated("between_wallpapers", true, "", true)
        assertEquals(NativeAssignmentSource.RemoteConfig, ended.source)
        assertTrue(ended.experimentEnded)
        // A marker for the other position, a local marker or a local position give the defaults.
        assertEquals(NativePositionConfiguration(), NativePositionConfiguration.fromActivated("last", true, "native_position_v1:B", true))
        assertEquals(NativePositionConfiguration(), NativePositionConfiguration.fromActivated("last", true, "native_position_v1:A", false))
        assertEquals(NativePositionConfiguration(), NativePositionConfiguration.fromActivated("between_wallpapers", false, null, false))
    }

    @Test
    fun nativeAdsLoadOnlyForACommercialUnitWithConsentOnAResumedVisibleHome() {
        // The environment arguments are a flag and a store; the flag set to true gives Disabled,
        // while the demo-native unit id or an Unsupported store gives Unconfigured.
        val release = NativeAdsConfiguration(true, "R-M-1", NativeAdMode.Commercial).environment(false, NativeStore.GooglePlay)
        assertEquals(NativeEligibility.Allowed, nativeEligibility(release))
        assertEquals(NativeEligibility.Unconfigured, nativeEligibility(NativeAdsConfiguration(true, "demo-native", NativeAdMode.Commercial).environment(false, NativeStore.GooglePlay)))
        assertEquals(NativeEligibility.Unconfigured, nativeEligibility(NativeAdsConfiguration(true, "R-M-1", NativeAdMode.Commercial).environment(false, NativeStore.Unsupported)))
        assertEquals(NativeEligibility.Disabled, nativeEligibility(NativeAdsConfiguration(true, "R-M-1", NativeAdMode.Commercial).environment(true, NativeStore.GooglePlay)))
        val policy = NativeAdPolicy()
        // Starting from a home that can load, each copy changes one condition: unknown consent, a
        // paused host or runtimeDisabled, and each of these alone stops loading.
        val home = NativeHomeContext(release, NativeConsent.Accepted, homeVisible = true, phase = NativeHostPhase.Resumed)
        assertTrue(policy.canLoad(home))
        assertFalse(policy.canLoad(home.copy(consent = NativeConsent.Unknown)))
        assertFalse(policy.canLoad(home.copy(phase = NativeHostPhase.Paused)))
        assertFalse(policy.canLoad(home.copy(runtimeDisabled = true)))
    }

    @Test
    fun homeCatalogPlacesOneNativeItemByPositionAndState() {
        // The expected lists show that defaultModeCards has two cards. Ready appends one slot
        // after them. BetweenWallpapers yields card 0, loading, card 1, replacing the slot already
        // in the input. Unavailable removes the loading item.
        val cards = defaultModeCards()
        val handle = NativeHandle("owner", "ad")
        assertEquals(cards + HomeCatalogItem.NativeSlot(handle), homeCatalogWithNative(cards, NativeAdState.Ready(handle)))
        assertEquals(
            listOf(cards[0], HomeCatalogItem.NativeLoading, cards[1]),
            homeCatalogWithNative(cards + HomeCatalogItem.NativeSlot(handle), NativeAdState.Loading, NativePosition.BetweenWallpapers),
        )
        assertEquals(cards, homeCatalogWithNative(cards + HomeCatalogItem.NativeLoading, NativeAdState.Unavailable))
    }

    @Test
    fun measurementLogsOnlyWithConsentAndDropsContextsOfARevokedConsent() {
        // The fake repository records only typed events, so events lists exactly what the
        // measurement passed on.
        val events = mutableListOf<String>()
        val measurement = AdvertisingMeasurement(object : IAnalyticsRepository {
            override fun logEvent(name: String, params: Map<String, String>) = Unit
            override fun logTypedEvent(name: String, params: Map<String, AnalyticsValue>) { events += name }
            override fun sendSimpleRating(appAnalytics: AppAnalytics) = Unit
            override fun sendImportantRating(appAnalytics: AppAnalytics) = Unit
        }, "google_play", "commercial")
        // Sent before any consent, this event is dropped.
        measurement.event("before_consent", emptyMap())
        measurement.consent(true)
        // The context is captured under the current consent; after revoking and granting again it
        // is stale, so the event sent with it is dropped, while the one sent before revoking was
        // kept.
        val context = measurement.capture()
        measurement.event("accepted", emptyMap(), context)
        measurement.consent(false)
        measurement.consent(true)
        measurement.event("stale", emptyMap(), context)
        assertEquals(listOf("accepted"), events)
    }

    @Test
    fun impressionRevenueIsDecodedOrMarkedMalformed() {
        // revenueUSD gives 0.25 USD while revenue and currency are not used; the precision string
        // maps to Estimated, and this named network gives the source mediated_unknown.
        val mediated = decodeYandexImpression("""{"revenueUSD":"0.25","revenue":"20","currency":"RUB","precision":"estimated","network":{"name":"AdMob"}}""")
        assertEquals(ImpressionRevenue.Available(0.25, "USD"), mediated.revenue)
        assertEquals(RevenuePrecision.Estimated, mediated.precision)
        assertEquals("mediated_unknown", mediated.source)
        // A comma decimal or the currency code XXX is Malformed, and a null payload is Missing.
        assertEquals(ImpressionRevenue.Malformed, decodeYandexImpression("""{"revenue":"1,5","currency":"RUB"}""").revenue)
        assertEquals(ImpressionRevenue.Malformed, decodeYandexImpression("""{"revenue":"1.5","currency":"XXX"}""").revenue)
        assertEquals(ImpressionRevenue.Missing, decodeYandexImpression(null).revenue)
    }
}
