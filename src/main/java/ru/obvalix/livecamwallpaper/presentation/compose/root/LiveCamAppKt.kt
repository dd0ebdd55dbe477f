/*
 * Hosts the app's root Compose UI: a navigation graph with a home catalog and a per-mode detail
 * screen, a snackbar host, and a modal layer driven by the remembered main UI state.
 * MainHostViewModel supplies flows (native ad entry, privacy phase, clear state, installed and
 * installing wallpaper) that are collected with lifecycle awareness, and it receives the user's
 * actions. bindEffects builds a MainHostEffectRunner from callbacks that navigate to detail, open
 * or close privacy, and show messages; the runner is stored in state and host effects are
 * collected only once it exists and only while the lifecycle is RESUMED. Home presentation and
 * native ad visibility are reported back to the host from the current route and whether a modal is
 * open.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import android.os.Build
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.layout.onSizeChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavType
import kotlinx.coroutines.launch
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHostPhase
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePosition
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeUiState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.ModalUiState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.PrivacyAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.PrivacyKind
import ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags
import ru.obvalix.livecamwallpaper.presentation.compose.contract.defaultModeCards
import ru.obvalix.livecamwallpaper.presentation.compose.contract.homeCatalogWithNative
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostEffectRunner
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostViewModel
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainUiCallbacks
import ru.obvalix.livecamwallpaper.presentation.compose.host.PrivacyAcceptancePhase
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.DisabledNativeAdController
import ru.obvalix.livecamwallpaper.presentation.compose.screens.detail.WallpaperDetailRoute
import ru.obvalix.livecamwallpaper.presentation.compose.screens.home.WallpapersScreen
import ru.obvalix.livecamwallpaper.presentation.compose.screens.privacy.PrivacyDialog
import ru.obvalix.livecamwallpaper.presentation.compose.screens.rating.RatingDialog
import ru.obvalix.livecamwallpaper.presentation.compose.screens.rating.ThanksDialog
import ru.obvalix.livecamwallpaper.presentation.screens.wallpapers.WallpaperDetailViewModel
import ru.obvalix.livecamwallpaper.presentation.screens.wallpapers.WallpapersViewModel

/**
 * bindEffects is called again whenever the host instance changes, and changingConfigurations is
 * passed to the dispose step so disposal can take configuration changes into account.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LiveCamApp(
    host: MainHostViewModel,
    bindEffects: (MainUiCallbacks) -> MainHostEffectRunner,
    changingConfigurations: () -> Boolean
) {
    val navController = rememberNavController()
    val ui = rememberMainUiState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Measured snackbar height in pixels, written by onSizeChanged on the SnackbarHost; both
    // screens use it as bottom padding, and it stays 0 until the first measurement.
    val snackbarHostHeightPx = remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Starts as null and is filled by the DisposableEffect below; because it is snapshot state,
    // that assignment triggers a recomposition, so runner, nativeHome and the runner-keyed
    // LaunchedEffect pick it up.
    val effectRunner = remember { mutableStateOf<MainHostEffectRunner?>(null) }
    val navEntry by navController.currentBackStackEntryAsState()
    val runner = effectRunner.value
    val nativeHome = runner?.nativeHome
    // Until a runner exists, or when it has no nativeHome, the disabled controller's state flow is
    // collected instead.
    val nativeAd by (nativeHome?.state ?: DisabledNativeAdController.state).collectAsStateWithLifecycle()
    val nativeEntry by host.nativeEntry.collectAsStateWithLifecycle()
    val privacyPhase by host.privacyPhase.collectAsStateWithLifecycle()
    // These are lambdas, not booleans, so each call reads the nav entry and modal as they are at
    // that moment.
    val homeVisible = { navEntry?.destination?.route == "home" }
    val modalActive = { ui.modal != ModalUiState.None }
    // The presentation callback is ignored while there is no back stack entry, and only the
    // Resumed phase counts as resumed.
    BindNativeHome(
        host = nativeHome,
        consent = host.nativeConsent,
        lifecycle = lifecycle,
        homeVisible = homeVisible,
        modalVisible = modalActive,
        onPresentation = { visible, phase, privacy ->
            if (navEntry != null) host.updateHomePresentation(visible, phase == NativeHostPhase.Resumed, privacy)
        },
        onPreparation = host::nativePreparationChanged,
        onEligibility = host::nativeEligibilityChanged,
        runtimeDisabled = host.nativeRuntimeDisabled
    )
    // The last expression must be the DisposableEffectResult, so DisposeEffect(runner,
    // changingConfigurations) supplies the cleanup for this binding.
    DisposableEffect(host) {
        val runner = bindEffects(
            MainUiCallbacks(
                { mode ->
                    val currentEntry = navController.currentBackStackEntry
                    // Skip navigation when the detail screen for this mode is already on top
                    val alreadyOpen = currentEntry != null &&
                        currentEntry.destination.route == "detail?mode={mode}" &&
                        MainRoutes.mode(currentEntry.arguments?.getString("mode")) == mode
                    // The check compares the mode argument, not just the route, so opening a
                    // different mode while a detail screen is on top still navigates.
                    if (!alreadyOpen) {
                        navController.navigate(MainRoutes.detail(mode)) {
                            launchSingleTop = true
                        }
                    }
                },
                { decisionRequired, policyUrl ->
                    if (!ui.showPrivacy(decisionRequired, policyUrl)) host.privacyDismissed()
                },
                { message ->
                    scope.launch { showHostMessage(message, context, snackbarHostState, effectRunner) }
                },
                { ui.closePrivacy() }
            )
        )
        // Publishing the runner is what lets the effect collector and the native ad binding start.
        effectRunner.value = runner
        DisposeEffect(runner, changingConfigurations)
    }
    val operation by host.clearState.collectAsStateWithLifecycle()
    // Runs again whenever the clear operation or the UI's clearActionId changes, so each clear
    // attempt gets its result applied.
    LaunchedEffect(operation, ui.clearActionId) { ui.clearResult(operation) }
    LaunchedEffect(host) {
        // Runs once per host and tells it whether privacy UI state already exists, so the host can
        // restore it after recreation.
        host.restorePrivacyIfMissing(ui.privacy != null)
    }
    LaunchedEffect(host, runner, lifecycle) {
        // On a pass where the runner is still null this returns, and the runner key restarts the
        // effect once it is stored.
        val bound = effectRunner.value ?: return@LaunchedEffect
        // Collection is cancelled when the lifecycle drops below RESUMED and restarts on resume,
        // so effects are not handled in the background.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            collectHostEffects(host, bound)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .semantics { testTagsAsResourceId = true }
            .testTag("livecam_root"),
        contentAlignment = Alignment.TopStart
    ) {
        NavHost(
            navController = navController,
            startDestination = "home",
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None }
        ) {
            // Home destination; its view model is scoped to this back stack entry.
            composable("home") { entry ->
                val viewModel: WallpapersViewModel = entryViewModel(entry)
                val rating by viewModel.rating.collectAsStateWithLifecycle(initialValue = null)
                val installed by host.installedWallpaper.collectAsStateWithLifecycle()
                // Native ads only show once an entry assignment exists
                val nativeState = if (nativeEntry != null) nativeAd else NativeAdState.Disabled
                // Without a configured position, the native slot goes last in the catalog.
                val position = nativeEntry?.configuration?.position ?: NativePosition.Last
                // The second argument is true on API 28 and above.
                val homeState = HomeUiState(
                    rating,
                    Build.VERSION.SDK_INT >= 28,
                    homeCatalogWithNative(defaultModeCards(), nativeState, position),
                    installed
                )
                // While a modal is open, the focus epoch is passed as 0 and the last argument is
                // false.
                val noModal = ui.modal == ModalUiState.None
                val density = LocalDensity.current
                val bottomInset = with(density) { snackbarHostHeightPx.intValue.toDp() }
                WallpapersScreen(
                    homeState,
                    { action: HomeAction ->
                        when (action) {
                            is HomeAction.ChooseMode -> {
                                // Records the chosen card's tag as the focus target, which is
                                // passed back to WallpapersScreen as ui.focusTarget.
                                ui.navigationFocus(UiTags.mode(action.mode))
                                // Does not navigate itself; the only navigate call here is in the
                                // first MainUiCallbacks lambda.
                                host.openDetail(action.mode)
                            }
                            HomeAction.Rate -> ui.openRating()
                            HomeAction.Privacy -> host.showPrivacy(true)
                            HomeAction.About -> ui.openAbout()
                            HomeAction.Clear -> ui.openClear()
                        }
                    },
                    Modifier,
                    ui.focusTarget,
                    if (noModal) ui.focusEpoch else 0,
                    { handle, modifier ->
                        nativeHome?.Content(handle, modifier)
                    },
                    bottomInset,
                    noModal
                )
            }
            // The mode argument is optional and defaults to null, so the route also matches
            // without it.
            composable(
                "detail?mode={mode}",
                arguments = listOf(
                    navArgument("mode") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    }
                )
            ) { entry ->
                val mode = MainRoutes.mode(entry.arguments?.getString("mode"))
                // A missing or unrecognized mode pops the entry; keying on entry means the pop is
                // launched once for that entry.
                if (mode == null) {
                    LaunchedEffect(entry) { navController.popBackStack() }
                } else {
                    val viewModel: WallpaperDetailViewModel = entryViewModel(entry)
                    // Any mode being installed marks this screen as installing, not only the shown
                    // one.
                    val installing by host.installingMode.collectAsStateWithLifecycle()
                    val density = LocalDensity.current
                    WallpaperDetailRoute(
                        mode = mode,
                        viewModel = viewModel,
                        onInstall = { host.install(mode) },
                        onBack = { navController.popBackStack() },
                        isInstalling = installing != null,
                        bottomOverlayPadding = with(density) { snackbarHostHeightPx.intValue.toDp() }
                    )
                }
            }
        }
        // Padded for safe drawing insets and the keyboard, so its measured height includes that
        // padding when it is used as screen padding.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .imePadding()
                .onSizeChanged { snackbarHostHeightPx.intValue = it.height }
                .testTag("main_snackbar")
        )
    }

    // Drawn after the Box, so at most one dialog is shown over the whole screen, chosen by
    // ui.modal.
    when (val current = ui.modal) {
        ModalUiState.None -> Unit
        is ModalUiState.Rating -> RatingDialog(
            state = current.state,
            onAction = { action -> ui.ratingAction(action, host.submitRatingRef()) }
        )
        ModalUiState.Thanks -> ThanksDialog(onDismiss = { ui.closeThanks() })
        ModalUiState.About -> AboutDialog { ui.closeAuxiliary() }
        ModalUiState.ConfirmClear -> ConfirmClearDialog(
            onDismiss = { ui.closeAuxiliary() },
            onConfirm = { ui.confirmClear(host.clearWallpaperRef()) }
        )
        is ModalUiState.Clearing -> ClearingDialog()
        ModalUiState.ClearNotice -> ClearNoticeDialog { ui.closeClear() }
        is ModalUiState.Privacy -> PrivacyDialog(
            current.state.copy(
                isSaving = current.state.kind == PrivacyKind.Required &&
                    privacyPhase != PrivacyAcceptancePhase.Idle,
                isWaitingForAd = privacyPhase == PrivacyAcceptancePhase.Waiting
            )
        ) { action ->
            when (action) {
                // Only optional privacy can be dismissed, and the host is told only when
                // closePrivacy returns non-null, so a second dismiss after closing does nothing.
                PrivacyAction.Dismiss ->
                    if (current.state.kind == PrivacyKind.Optional && ui.closePrivacy() != null) {
                        host.privacyDismissed()
                    }
                // Required privacy stays open and only reports acceptance, while the dialog shows
                // saving or waiting from privacyPhase; optional privacy closes first and reports
                // acceptance only if it was open.
                PrivacyAction.AcceptOrClose ->
                    if (current.state.kind == PrivacyKind.Required) host.privacyResult(true) else if (ui.closePrivacy() != null) host.privacyResult(true)
                // Declining or revoking reports false only when closePrivacy actually closed an
                // open dialog.
                PrivacyAction.DeclineOrRevoke -> if (ui.closePrivacy() != null) host.privacyResult(false)
            }
        }
    }
}

/**
 * Gets a view model from the entry's ViewModelStore, so it lives as long as that back stack entry;
 * remember(entry) skips repeated lookups during recomposition.
 */
@Composable
private inline fun <reified T : ViewModel> entryViewModel(entry: NavBackStackEntry): T = remember(entry) {
    ViewModelProvider(entry, EntryViewModelFactory()).get(T::class.java)
}
