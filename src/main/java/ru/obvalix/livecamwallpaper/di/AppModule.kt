/*
 * Declares the Koin dependency graph for the app. Firebase Remote Config and Analytics, the
 * preferences and analytics repositories, the interstitial history writer and the advertising
 * measurement are `single` bindings, so one instance is shared. Interactors, the main screen store
 * and the ad factories are `factory` bindings and are built fresh on each request. Activity-bound
 * pieces are exposed as factory functions that take an Activity, so the gateway and the native
 * home host are built only when a screen passes its activity in. View models resolve their
 * constructor arguments by type from this same graph, so a new constructor parameter needs a
 * matching binding here.
 */
package ru.obvalix.livecamwallpaper.di

import android.os.Build
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.remoteconfig.remoteConfig
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.obvalix.livecamwallpaper.BuildConfig
import ru.obvalix.livecamwallpaper.data.repository.AnalyticsRepository
import ru.obvalix.livecamwallpaper.data.repository.FirebaseNativeRuntimeGate
import ru.obvalix.livecamwallpaper.data.repository.PreferencesRepository
import ru.obvalix.livecamwallpaper.domain.interactors.AdsInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.InterstitialHistoryWriter
import ru.obvalix.livecamwallpaper.domain.interactors.NativePositionInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.PrivacyInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.MainScreenAnalyticsInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.RatingAnalyticsInteractor
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdPolicy
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeRuntimeGate
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository
import ru.obvalix.livecamwallpaper.domain.repository.IPreferencesRepository
import ru.obvalix.livecamwallpaper.presentation.compose.host.AndroidMainGateway
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainGatewayFactory
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostViewModel
import ru.obvalix.livecamwallpaper.presentation.compose.host.createBuildMainAdLoader
import ru.obvalix.livecamwallpaper.presentation.compose.host.createBuildNativeHomeHost
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.DisabledNativeAdController
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdControllerFactory
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeHostFactory
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.defaultNativeAdEnvironment
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.defaultNativeAdsConfiguration
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex.createYandexNativeHomeHost
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenStore
import ru.obvalix.livecamwallpaper.presentation.screens.wallpapers.WallpaperDetailViewModel
import ru.obvalix.livecamwallpaper.presentation.screens.wallpapers.WallpapersViewModel

val AppModule =
    module {
        single { Firebase.remoteConfig }
        // Bound to the `NativeRuntimeGate` interface, so anything that asks for the interface gets
        // this one Firebase-backed instance.
        single<NativeRuntimeGate> { FirebaseNativeRuntimeGate(get()) }
        single { Firebase.analytics }
        // `androidContext()` works only if the Android context was registered when Koin was
        // started. Otherwise resolving this binding throws.
        single<IPreferencesRepository> { PreferencesRepository(androidContext()) }
        single<IAnalyticsRepository> { AnalyticsRepository(get()) }
        single { InterstitialHistoryWriter(get()) }
        // The store label is fixed at build time: a GooglePlay build passes "google_play" and
        // every other `STORE` value passes "rustore". The same choice is repeated for
        // `NativePositionInteractor`, so the two stay in step only if both are edited together.
        single { AdvertisingMeasurement(get(), if (BuildConfig.STORE == StoreConfig.GooglePlay) "google_play" else "rustore", "commercial") }
        // Each requester gets its own `AdsInteractor`, unlike the `single` bindings above, whose
        // state is shared by everyone who resolves them.
        factory { AdsInteractor(get(), get(), get()) }
        factory { MainScreenAnalyticsInteractor(get()) }
        factory { RatingAnalyticsInteractor(get()) }
        factory { PreferencesInteractor(get()) }
        factory { PrivacyInteractor(get()) }
        factory { NativePositionInteractor(get(), get(), get(), if (BuildConfig.STORE == StoreConfig.GooglePlay) "google_play" else "rustore", "commercial", true) }
        factory { MainScreenStore(get(), get(), get(), false) }
        factory { NativeAdPolicy() }
        factory { defaultNativeAdsConfiguration() }
        factory { defaultNativeAdEnvironment(get()) }
        // Every controller this factory produces is `DisabledNativeAdController`, whatever the
        // caller is.
        factory { NativeAdControllerFactory { DisabledNativeAdController } }
        factory {
            // Each `create(activity)` call builds a new host. The Yandex host is passed as a
            // lambda, so its five `get()` lookups run only when `createBuildNativeHomeHost`
            // invokes that lambda.
            NativeHomeHostFactory { activity ->
                createBuildNativeHomeHost(activity) {
                    createYandexNativeHomeHost(activity, get(), get(), get(), get(), get())
                }
            }
        }
        factory<MainGatewayFactory> {
            // Builds a new `AndroidMainGateway` on every call. It combines the per-screen
            // callbacks carried in `ui` with dependencies resolved from the graph, and the native
            // home host comes from the `NativeHomeHostFactory` binding above for the same
            // activity.
            MainGatewayFactory { activity, requestCamera, ui ->
                AndroidMainGateway(
                    activity = activity,
                    cameraRequest = requestCamera,
                    detail = ui.detail,
                    privacy = ui.privacy,
                    message = ui.message,
                    loader = createBuildMainAdLoader(activity, get()),
                    measurement = get(),
                    privacyComplete = ui.privacyComplete,
                    commercialHistory = get(),
                    nativeHome = get<NativeHomeHostFactory>().create(activity)
                )
            }
        }
        viewModel {
            // The device API level and the `VERSION_CODES.O` constant are passed as plain ints, so
            // the view model receives both through its constructor rather than reading `Build`
            // itself.
            MainHostViewModel(
                get(),
                get<MainScreenStore>(),
                get(),
                get(),
                get(),
                get(),
                Build.VERSION.SDK_INT,
                Build.VERSION_CODES.O,
                get(),
                get(),
                runtimeGate = get()
            )
        }
        viewModel { WallpaperDetailViewModel(get()) }
        viewModel { WallpapersViewModel(get(), get()) }
    }
