/*
 * Renders the home catalog as a header with a title and an overflow menu, a heading, and a lazy
 * list of mode cards, native rows and an optional actions row. The list draws `shownItems` rather
 * than the incoming `state.items`. A launched effect copies new items across only while the list
 * is idle, and it keeps the first visible row anchored by key. Two more effects move input focus:
 * one to a requested target when `restoreFocusEpoch` changes, and one back to the menu button
 * after the menu is dismissed. Both wait two frames, and both clear focus instead in touch mode
 * when touch exploration is off.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.home

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.compose.components.LiveCamDropdownMenu
import ru.obvalix.livecamwallpaper.presentation.compose.components.LiveCamMenuItem
import ru.obvalix.livecamwallpaper.presentation.compose.components.PosterCard
import ru.obvalix.livecamwallpaper.presentation.compose.components.ServiceButton
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeActionsKey
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeCatalogItem
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeUiState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle
import ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LocalLiveCamPalette

/**
 * Stateless apart from scroll, menu and focus bookkeeping. All changes leave through `onAction`,
 * and `restoreFocusTarget` must be one of the keys of `focusRequestersByTag` or it falls back to
 * the title.
 */
@Composable
fun WallpapersScreen(
    state: HomeUiState,
    onAction: (HomeAction) -> Unit,
    modifier: Modifier = Modifier,
    restoreFocusTarget: String? = null,
    restoreFocusEpoch: Int = 0,
    nativeSlot: (@Composable (handle: NativeHandle, modifier: Modifier) -> Unit)? = null,
    /** Extra bottom padding for content drawn over the lower edge of the screen. */
    bottomOverlayPadding: Dp = 0.dp,
    menuAllowed: Boolean = true,
) {
    val palette = LocalLiveCamPalette.current
    // Native rows are only kept when there is a slot to render them.
    val items = state.items.filter {
        (it !is HomeCatalogItem.NativeSlot && it != HomeCatalogItem.NativeLoading) || nativeSlot != null
    }
    // Saves the key, offset and index of the first visible row, and restores by key so that
    // position survives the list changing while saved. A key equal to `HomeActionsKey` maps to
    // `items.size`, because the actions row is always placed after every catalog row. When the key
    // matches no row, the saved index is used, clamped to 0..items.size. For example, saving [key,
    // 40, 3] against two current rows whose keys differ restores index 2 with offset 40. A
    // negative offset is raised to 0.
    val listState = rememberSaveable(saver = listSaver<LazyListState, Any>(
        save = { listOf(
            (it.layoutInfo.visibleItemsInfo.firstOrNull { item -> item.index == it.firstVisibleItemIndex }?.key as? String).orEmpty(),
            it.firstVisibleItemScrollOffset,
            it.firstVisibleItemIndex,
        ) },
        restore = { saved ->
            val key = saved.getOrNull(0) as? String
            val index = if (key == HomeActionsKey) items.size else items.indexOfFirst { it.key == key }
            LazyListState(
                firstVisibleItemIndex = if (index >= 0) index else (saved.getOrNull(2) as? Int ?: 0).coerceIn(0, items.size),
                firstVisibleItemScrollOffset = (saved.getOrNull(1) as? Int ?: 0).coerceAtLeast(0),
            )
        },
    )) { LazyListState() }
    // The list actually drawn. It lags behind `items` until the effect below finds the list idle,
    // so it can briefly hold rows the state no longer has.
    val shownItems = remember { mutableStateOf(items) }
    // While a pointer is down over the list, list updates are deferred so rows are not reordered
    // under the gesture.
    val pointerCaptured = remember { mutableStateOf(false) }
    val menuState = remember { mutableStateOf(false) }
    // Set when the menu is dismissed so focus goes back to the menu button.
    val menuReturnFocus = remember { mutableStateOf(false) }
    // Keys double as the test tags of the focusable nodes, so a focus target is named by its tag.
    // Only these six nodes can be targeted, and `getValue` below relies on every lookup using one
    // of these keys.
    val focusRequestersByTag = remember {
        listOf(
            "home_title",
            "home_rate",
            "home_menu",
            "home_clear",
            UiTags.mode(WallpaperPreferences.Mode.Mirror),
            UiTags.mode(WallpaperPreferences.Mode.Transparent),
        ).associateWith { FocusRequester() }
    }
    // Reruns whenever the items change, a scroll starts or stops, or a pointer goes down or up. A
    // change that arrived mid-gesture is therefore applied as soon as the list is released.
    LaunchedEffect(items, listState.isScrollInProgress, pointerCaptured.value) {
        if (!listState.isScrollInProgress && !pointerCaptured.value && shownItems.value != items) {
            // Keep the first visible row anchored when the shown list is replaced.
            val first = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == listState.firstVisibleItemIndex }
            val offset = listState.firstVisibleItemScrollOffset
            shownItems.value = items
            // Finds where the anchored row sits in the new list. For example, if the first visible
            // row was at index 2 with offset 30 and a native row is inserted above it, the target
            // becomes 3 and the list is moved to (3, 30). If the row is gone, the result is -1 and
            // no scroll is requested.
            val targetIndex = if (first?.key == HomeActionsKey) items.size else items.indexOfFirst { it.key == first?.key }
            if (targetIndex >= 0) listState.requestScrollToItem(targetIndex, offset)
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // ON_STOP also drops a pending menu-return request. Without that, focus would be pulled to the
    // menu button when the screen comes back.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            // Close the menu once the screen is stopped.
            if (event == Lifecycle.Event.ON_STOP) {
                menuState.value = false
                menuReturnFocus.value = false
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // When the menu becomes disallowed, it is closed and no focus return is queued. The dropdown's
    // `expanded` flag is also gated on `menuAllowed`.
    LaunchedEffect(menuAllowed) {
        if (!menuAllowed) {
            menuState.value = false
            menuReturnFocus.value = false
        }
    }
    // Window focus and input mode are effect keys below, so a focus request made while the window
    // is unfocused waits and runs once focus returns.
    val windowFocused = LocalWindowInfo.current.isWindowFocused
    val inputMode = LocalInputModeManager.current.inputMode
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // Remembered per context so the system service is looked up once rather than on every
    // recomposition.
    val accessibility = remember(context) { context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager }
    // Input focus is only given outside touch mode or while touch exploration is on.
    val focusAllowed = inputMode != InputMode.Touch || accessibility.isTouchExplorationEnabled
    // `rating` is a key because it decides whether the rate button exists and so whether it is a
    // valid target.
    LaunchedEffect(restoreFocusEpoch, state.rating, windowFocused, inputMode) {
        // An epoch of 0 or less means no restore was requested. Bumping the epoch repeats a
        // restore even for the same target.
        if (restoreFocusEpoch <= 0 || !windowFocused || !menuAllowed) return@LaunchedEffect
        // In plain touch mode nothing should hold focus, so any existing focus is cleared after
        // the same two-frame wait instead of being moved.
        if (inputMode == InputMode.Touch && !accessibility.isTouchExplorationEnabled) {
            withFrameNanos {}
            withFrameNanos {}
            focusManager.clearFocus(force = true)
            return@LaunchedEffect
        }
        // Falls back to the title when the requested target is unknown or not shown.
        val target = restoreFocusTarget
            ?.takeIf { it in focusRequestersByTag }
            ?.takeIf {
                // The rate and clear buttons are only composed under these same conditions in the
                // actions row, so a target that is not on screen is replaced by the title.
                when (it) {
                    "home_rate" -> state.rating == 0
                    "home_clear" -> state.canClearWallpaper
                    else -> true
                }
            }
            ?: "home_title"

        // Maps the target to the lazy-list row that contains it. The title and menu button live in
        // the fixed header, so they get null and need no scrolling.
        val keyedTarget = when (target) {
            "home_rate", "home_clear" -> HomeActionsKey
            UiTags.mode(WallpaperPreferences.Mode.Transparent) ->
                HomeCatalogItem.ModeCard(WallpaperPreferences.Mode.Transparent).key
            UiTags.mode(WallpaperPreferences.Mode.Mirror) ->
                HomeCatalogItem.ModeCard(WallpaperPreferences.Mode.Mirror).key
            else -> null
        }
        // A lazy row that is off screen has no node to focus. Its index is taken from
        // `shownItems`, the list actually drawn, and the actions row again sits at the end.
        // `scrollToItem` suspends until the scroll has been applied.
        if (keyedTarget != null && listState.layoutInfo.visibleItemsInfo.none { it.key == keyedTarget }) {
            val targetIndex = if (keyedTarget == HomeActionsKey) {
                shownItems.value.size
            } else {
                shownItems.value.indexOfFirst { it.key == keyedTarget }
            }
            // Bring the row holding the target into view so its node exists.
            if (targetIndex >= 0) listState.scrollToItem(targetIndex)
        }
        // Wait two frames so the target is laid out before focus is requested.
        withFrameNanos {}
        withFrameNanos {}
        focusRequestersByTag.getValue(target).requestFocus()
    }
    // Runs after the menu is dismissed. If the window is unfocused at that moment, the flag stays
    // set and the effect completes once window focus returns.
    LaunchedEffect(menuReturnFocus.value, windowFocused, inputMode) {
        if (!menuReturnFocus.value || !windowFocused || !menuAllowed) return@LaunchedEffect
        withFrameNanos {}
        withFrameNanos {}
        if (focusAllowed) {
            focusRequestersByTag.getValue("home_menu").requestFocus()
        } else {
            focusManager.clearFocus(force = true)
        }
        // Cleared only after acting, so the return happens once per dismissal.
        menuReturnFocus.value = false
    }
    Surface(
        modifier = modifier.fillMaxSize().testTag("wallpapers_home"),
        color = palette.screen,
        contentColor = palette.text,
    ) {
        // Supplies `maxWidth` for the stacking decision after the safe-drawing insets and the
        // bottom overlay padding have been removed from the available space.
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(bottom = bottomOverlayPadding),
        ) {
            // Stack the action row when the width is compact or the font scale is large.
            val stackActions = maxWidth < 360.dp || LocalDensity.current.fontScale >= 1.3f
            // Clamp content width on wide screens.
            Column(modifier = Modifier.widthIn(max = LiveCamTokens.contentMaxWidth).fillMaxSize().align(Alignment.TopCenter)) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = LiveCamTokens.screenPadding, top = 8.dp, end = 6.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.poster_brand),
                            modifier = Modifier.weight(1f, fill = false).testTag("home_title").focusRequester(focusRequestersByTag.getValue("home_title")).focusProperties { canFocus = focusAllowed }.focusable(),
                            style = LiveCamTokens.toolbarTitle,
                        )
                        // Small red dot beside the title.
                        Canvas(modifier = Modifier.size(6.dp)) { drawCircle(Color(0xFFE53935)) }
                    }
                    Box {
                        // Read here because `stringResource` is composable and cannot be called
                        // inside the draw lambda below.
                        val actionMenu = stringResource(R.string.action_menu)
                        IconButton(
                            onClick = { menuState.value = true },
                            modifier = Modifier.testTag("home_menu").focusRequester(focusRequestersByTag.getValue("home_menu")).focusProperties { canFocus = focusAllowed },
                        ) {
                            Canvas(modifier = Modifier.size(24.dp).semantics(mergeDescendants = false) { contentDescription = actionMenu }) {
                                // Draws a vertical three-dot icon. Each dot has a 2dp radius, and
                                // `it` of 0, 1 and 2 gives y offsets of -7, 0 and +7 dp from the
                                // center.
                                repeat(3) { drawCircle(palette.text, 2.dp.toPx(), Offset(x = center.x, y = center.y + (it - 1) * 7.dp.toPx())) }
                            }
                        }
                        // A dismissal, such as tapping outside or pressing back, queues the return
                        // of focus to the menu button. The item clicks below close the menu
                        // without queuing it.
                        LiveCamDropdownMenu(expanded = menuState.value && menuAllowed, onDismissRequest = {
                            menuState.value = false
                            menuReturnFocus.value = true
                        }, modifier = Modifier.testTag("home_menu_popup")) {
                            LiveCamMenuItem(
                                label = stringResource(R.string.privacy_police),
                                onClick = { menuState.value = false; menuReturnFocus.value = false; onAction(HomeAction.Privacy) },
                                modifier = Modifier.testTag("home_privacy"),
                            )
                            LiveCamMenuItem(
                                label = stringResource(R.string.action_about),
                                onClick = { menuState.value = false; menuReturnFocus.value = false; onAction(HomeAction.About) },
                                modifier = Modifier.testTag("home_about"),
                            )
                        }
                    }
                }
                Text(
                    text = stringResource(R.string.poster_catalog_subtitle),
                    modifier = Modifier.padding(horizontal = LiveCamTokens.screenPadding, vertical = 8.dp).semantics { heading() },
                    style = LiveCamTokens.heading,
                )
                LazyColumn(
                    // Tracks whether a pointer is down over the list.
                    modifier = Modifier.fillMaxSize().testTag("home_list").pointerInput(Unit) {
                        // Observes every pointer event without consuming it, so scrolling and
                        // clicks still reach the list. The flag is true while any pointer in the
                        // event is pressed. It turns false on release, which restarts the
                        // list-sync effect above.
                        awaitPointerEventScope {
                            while (true) {
                                val event = awaitPointerEvent()
                                pointerCaptured.value = event.changes.any { it.pressed }
                            }
                        }
                    },
                    state = listState,
                    contentPadding = PaddingValues(horizontal = LiveCamTokens.screenPadding, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(LiveCamTokens.cardSpacing),
                ) {
                    // Rows come from the shown list, which follows the requested list only while idle.
                    val renderedItems = shownItems.value
                    // Stable keys let the list keep a row's position and focus when rows move.
                    // Each lambda indexes the same snapshot taken just above, so all of them agree
                    // with each other.
                    items(renderedItems.size, key = { renderedItems[it].key }, contentType = { renderedItems[it].contentType }) { index ->
                            when (val item = renderedItems[index]) {
                                // A future preview takes a list slot but draws nothing.
                                is HomeCatalogItem.FuturePreviewItem -> Unit
                                is HomeCatalogItem.NativeSlot -> nativeSlot?.invoke(item.handle, Modifier.fillMaxWidth().testTag(HomeTags.Native))
                                // Matched by equality rather than by type, as in the filter at the
                                // top of the function.
                                HomeCatalogItem.NativeLoading -> NativeLoadingPlaceholder()
                                is HomeCatalogItem.ModeCard -> ModeCard(
                                    mode = item.mode,
                                    installed = state.installed,
                                    onSelect = { onAction(HomeAction.ChooseMode(item.mode)) },
                                    modifier = Modifier
                                        .testTag(UiTags.mode(item.mode))
                                        .focusRequester(focusRequestersByTag.getValue(UiTags.mode(item.mode)))
                                        .focusProperties { canFocus = focusAllowed },
                                )
                            }
                    }
                    // The same conditions used by HomeActions, so the row is only added when at
                    // least one button will be drawn inside it.
                    if (state.canClearWallpaper || state.rating == 0) {
                        item(key = HomeActionsKey, contentType = "actions") {
                            HomeActions(state, onAction, stackActions, focusRequestersByTag, focusAllowed)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out the clear and rate buttons in a column when stacked, or otherwise side by side with
 * equal weights. When only one button is shown in the row, its weight of 1f gives it the full
 * width.
 */
@Composable
private fun HomeActions(
    state: HomeUiState,
    onAction: (HomeAction) -> Unit,
    stacked: Boolean,
    focus: Map<String, FocusRequester>,
    focusAllowed: Boolean,
) {
    if (stacked) Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (state.canClearWallpaper) HomeActionsClear(onAction, focus, focusAllowed, Modifier.fillMaxWidth())
        if (state.rating == 0) HomeActionsRate(onAction, focus, focusAllowed, Modifier.fillMaxWidth())
    } else Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        if (state.canClearWallpaper) HomeActionsClear(onAction, focus, focusAllowed, Modifier.weight(1f))
        if (state.rating == 0) HomeActionsRate(onAction, focus, focusAllowed, Modifier.weight(1f))
    }
}

/**
 * Wires the clear button to the shared `home_clear` requester that focus restore targets, and
 * disables focus on it when focus is not allowed.
 */
@Composable
private fun HomeActionsClear(onAction: (HomeAction) -> Unit, focus: Map<String, FocusRequester>, focusAllowed: Boolean, modifier: Modifier) {
    ServiceButton(stringResource(R.string.action_reset_wallpaper), { onAction(HomeAction.Clear) }, modifier.testTag("home_clear").focusRequester(focus.getValue("home_clear")).focusProperties { canFocus = focusAllowed })
}

/**
 * Wires the rate button to the shared `home_rate` requester, with its focusability following
 * `focusAllowed` like the rest of the screen.
 */
@Composable
private fun HomeActionsRate(onAction: (HomeAction) -> Unit, focus: Map<String, FocusRequester>, focusAllowed: Boolean, modifier: Modifier) {
    ServiceButton(stringResource(R.string.action_rate_app), { onAction(HomeAction.Rate) }, modifier.testTag("home_rate").focusRequester(focus.getValue("home_rate")).focusProperties { canFocus = focusAllowed })
}

/**
 * Mirror mode gets the mirror title, the front-camera subtitle and the mirror poster, and every
 * other mode gets the transparent set. The home-screen status line appears only when the installed
 * state is Installed with this same mode.
 */
@Composable
private fun ModeCard(
    mode: WallpaperPreferences.Mode,
    installed: InstalledWallpaperState,
    onSelect: () -> Unit,
    modifier: Modifier,
) {
    val mirror = mode == WallpaperPreferences.Mode.Mirror
    // The card of the mode that is the home screen's wallpaper says so.
    val isInstalled = installed is InstalledWallpaperState.Installed && installed.mode == mode
    PosterCard(
        title = stringResource(if (mirror) R.string.poster_mirror_title else R.string.poster_transparent_title),
        subtitle = stringResource(if (mirror) R.string.poster_front_camera else R.string.poster_rear_camera),
        image = if (mirror) R.drawable.poster_mirror_v2 else R.drawable.poster_transparent_v2,
        onClick = onSelect,
        modifier = modifier,
        status = if (isInstalled) stringResource(R.string.poster_status_home) else null,
    )
}

/**
 * Shimmer placeholder shown while a native row is loading. A diagonal light band sweeps across a
 * soft 220dp rounded box.
 */
@Composable
private fun NativeLoadingPlaceholder() {
    val palette = LocalLiveCamPalette.current
    val transition = rememberInfiniteTransition(label = "native_loading")
    // Moves from -1 to 2 over 1,200 ms and then jumps back. The range extends past 0..1 so the
    // band starts and ends fully outside the box.
    val phase by transition.animateFloat(-1f, 2f, infiniteRepeatable(tween(1_200), RepeatMode.Restart), label = "native_loading_position")
    val loading = stringResource(R.string.native_ad_loading)
    Canvas(modifier = Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(LiveCamTokens.posterRadius)).testTag("native_home_loading").semantics { contentDescription = loading }) {
        drawRect(palette.softSurface)
        // The gradient runs from width·(phase−1) to width·phase. With a width of 400, a phase of
        // -1 gives -800..-400, entirely off the left edge. A phase of 0.5 gives -200..200, with
        // the bright middle near the left edge. A phase of 2 gives 400..800, off the right edge.
        // Outside the gradient, the clamped edge colour matches the background.
        drawRect(Brush.linearGradient(listOf(palette.softSurface, palette.surface, palette.softSurface), Offset(size.width * (phase - 1f), 0f), Offset(size.width * phase, size.height)))
    }
}
