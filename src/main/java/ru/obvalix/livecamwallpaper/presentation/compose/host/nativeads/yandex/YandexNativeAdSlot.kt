/*
 * Shows one native ad, looked up by its handle, inside a Compose layout by attaching it to a
 * FrameLayout created through AndroidView. When the handle resolves to no Yandex resource, or the
 * resource rejects the available width, nothing is drawn and the caller's invalidate callback runs
 * for that handle. The attach result is checked on each view update, and detach is called with the
 * same identity token when the effect is disposed or the view is released.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdResource
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamAccent
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamOnAccent
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LocalLiveCamPalette

@Composable
internal fun YandexNativeAdSlot(
    handle: NativeHandle,
    activity: Activity,
    resolve: (NativeHandle) -> NativeAdResource?,
    invalidate: (NativeHandle) -> Unit,
    modifier: Modifier = Modifier
) {
    // A resource of any other type becomes null, so it takes the same invalidate path as a missing
    // one.
    val resource = resolve(handle) as? YandexNativeAdResource
    val palette = LocalLiveCamPalette.current
    val nativePalette = NativeViewPalette(
        surface = palette.surface.toArgb(),
        text = palette.text.toArgb(),
        secondary = palette.secondaryText.toArgb(),
        action = LiveCamAccent.toArgb(),
        onAction = LiveCamOnAccent.toArgb()
    )
    // Lets the effect and the posted runnable call the newest invalidate lambda without restarting
    // when the caller passes a new one.
    val latestInvalidate by rememberUpdatedState(invalidate)

    BoxWithConstraints(modifier.fillMaxWidth()) {
        if (resource == null || !resource.supportsWidth(maxWidth.value)) {
            // The keys make invalidation run again whenever the handle, the resource or the
            // measured width changes.
            LaunchedEffect(handle, resource, maxWidth) { latestInvalidate(handle) }
            return@BoxWithConstraints
        }

        // Identity token pairing attach and detach calls for this slot
        val attachToken = remember(handle, resource, activity) { Any() }
        // The token is rebuilt when the handle, resource or activity changes, so the old token is
        // detached before the next attach uses the new one.
        DisposableEffect(resource, attachToken) {
            onDispose { resource.detach(attachToken) }
        }

        AndroidView(
            factory = { context -> FrameLayout(context) },
            modifier = Modifier.fillMaxWidth(),
            update = { container ->
                val isAttached = resource.attach(
                    activity = activity,
                    container = container,
                    token = attachToken,
                    palette = nativePalette
                )
                if (!isAttached) {
                    container.visibility = View.GONE
                    // Posting runs invalidation after the current update pass, not inside it.
                    container.post { latestInvalidate(handle) }
                }
            },
            onRelease = { resource.detach(attachToken) }
        )
    }
}
