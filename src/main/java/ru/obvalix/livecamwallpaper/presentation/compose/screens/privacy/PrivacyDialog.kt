/*
 * Shows a privacy-policy dialog whose body is a WebView page, with two buttons whose labels and
 * dismiss rules depend on whether the prompt is required or optional. PrivacyDialog wraps
 * PrivacyDialogContent in a platform Dialog. The content sizes itself to the screen height, picks
 * one of three button layouts, and shows progress while saving. PrivacyDocument keeps the
 * WebView's client, view and history in a saveable PrivacyDocumentState so that a recreated view
 * can restore the page, and a loading callback from PrivacyWebViewClient drives a spinner. User
 * choices leave only as PrivacyAction values passed to onAction.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.privacy

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.presentation.compose.components.LiveCamDialogSurface
import ru.obvalix.livecamwallpaper.presentation.compose.contract.PrivacyAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.PrivacyKind
import ru.obvalix.livecamwallpaper.presentation.compose.contract.PrivacyUiState
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens

/**
 * Hosts the content in a Dialog whose back-press, outside-click and dismiss-callback behaviour all
 * follow one isDismissible flag.
 */
@Composable
fun PrivacyDialog(
    state: PrivacyUiState,
    onAction: (PrivacyAction) -> Unit,
) {
    // Only an optional prompt that is not saving can be dismissed, so a required prompt must be
    // answered with one of its buttons.
    val isDismissible = state.kind == PrivacyKind.Optional && !state.isSaving
    // The lambda is remembered per flag and onAction so Dialog gets a stable callback, and it
    // checks the flag itself so a dismiss request sends nothing while dismissal is not allowed.
    val onDismiss = remember(isDismissible, onAction) {
        {
            if (isDismissible) {
                onAction(PrivacyAction.Dismiss)
            }
            Unit
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = isDismissible,
            dismissOnClickOutside = isDismissible,
            usePlatformDefaultWidth = true,
        ),
    ) {
        PrivacyDialogContent(state = state, onAction = onAction)
    }
}

/**
 * Lays out title, document, progress row and buttons inside a surface whose height is capped by
 * the screen, and sends AcceptOrClose or DeclineOrRevoke to onAction.
 */
@Composable
internal fun PrivacyDialogContent(
    state: PrivacyUiState,
    onAction: (PrivacyAction) -> Unit,
) {
    val configuration = LocalConfiguration.current
    val title = stringResource(R.string.privacy_police)
    val optional = state.kind == PrivacyKind.Optional
    // Both kinds send the same actions, and only the wording changes: optional shows close/revoke,
    // required shows accept/decline.
    val acceptLabel = stringResource(if (optional) R.string.close else R.string.accept)
    val declineLabel = stringResource(if (optional) R.string.revoke else R.string.decline)

    BoxWithConstraints(
        modifier = Modifier
            .widthIn(max = LiveCamTokens.contentMaxWidth)
            .fillMaxWidth()
            .heightIn(max = configuration.screenHeightDp.dp * if (configuration.screenHeightDp < 440) 1f else 0.85f),
    ) {
        // This uses the measured maxHeight rather than the screen height, so the cap above and any
        // parent constraint both count.
        val compactHeight = maxHeight < 440.dp
        val density = LocalDensity.current
        // The buffer grows with the font scale: 1.0 gives 40dp and 2.0 gives 56dp, and the larger
        // of this and minimumTarget is kept.
        val fontAwareTopBuffer = (16f * density.fontScale + 24f).dp
        val minimumTopBuffer = maxOf(LiveCamTokens.minimumTarget, fontAwareTopBuffer)
        // Worked case: maxHeight 300dp with a 48dp buffer gives 300 - 48 - 88 = 164dp, clamped to
        // 96dp. Any negative result is clamped to 0dp, so the title box can collapse on very short
        // screens.
        val reservedChromeHeight = 88.dp
        // Height limit of the scrollable title area on short screens.
        val documentMaxHeight = (
            maxHeight - minimumTopBuffer - reservedChromeHeight
            ).coerceIn(0.dp, 96.dp)
        // The surface takes the full available height so the document's weight(1f) receives
        // whatever the other rows leave.
        val dialogHeight = maxHeight

        LiveCamDialogSurface(
            title,
            Modifier
                .widthIn(max = LiveCamTokens.contentMaxWidth)
                .fillMaxWidth()
                .height(dialogHeight)
                .testTag("privacy_dialog")
                .semantics { paneTitle = title },
        ) {
            Column(modifier = Modifier.padding(if (compactHeight) 8.dp else 16.dp)) {
                // Only on compact heights does the title get a height cap and its own vertical
                // scroll. Otherwise it takes its natural height.
                Box(
                    modifier = if (compactHeight) {
                        Modifier
                            .heightIn(max = documentMaxHeight)
                            .verticalScroll(rememberScrollState())
                    } else {
                        Modifier
                    },
                ) {
                    Text(
                        text = title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                            .testTag("privacy_title")
                            .semantics { heading() },
                        textAlign = TextAlign.Center,
                        style = LiveCamTokens.heading.copy(
                            localeList = LocaleList(configuration.locales[0].toLanguageTag()),
                            lineBreak = LineBreak.Heading,
                            hyphens = Hyphens.Auto,
                        ),
                    )
                }
                // With weight(1f) the document is measured last and fills the remaining height
                // between the title and the buttons.
                PrivacyDocument(
                    url = state.url,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .testTag("privacy_document"),
                )
                Spacer(Modifier.height(8.dp))
                // isWaitingForAd selects the preparing wording over the saving wording, and the
                // same text serves as the spinner's content description.
                if (state.isSaving) {
                    val progressDescription = stringResource(
                        if (state.isWaitingForAd) R.string.privacy_preparing
                        else R.string.privacy_saving,
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                            .testTag("privacy_preparation"),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(24.dp)
                                .semantics { contentDescription = progressDescription },
                        )
                        Text(progressDescription, style = LiveCamTokens.supporting)
                    }
                }
                // Side-by-side buttons are used only when the font scale is below 1.3 and the
                // screen is at least 360dp wide. Compact height instead uses a horizontally
                // scrollable row, and any other failing case stacks full-width buttons with accept
                // on top.
                val compactButtons = !(density.fontScale >= 1.3f) && configuration.screenWidthDp >= 360
                if (compactHeight) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                    ) {
                        // Every button is disabled while saving. The remembered click lambdas keep
                        // their identity until onAction changes.
                        PrivacyButton(
                            declineLabel,
                            "privacy_negative",
                            !state.isSaving,
                            Modifier.width(IntrinsicSize.Max).widthIn(min = 96.dp),
                            remember(onAction) { { onAction(PrivacyAction.DeclineOrRevoke) } },
                        )
                        PrivacyButton(
                            acceptLabel,
                            "privacy_positive",
                            !state.isSaving,
                            Modifier.width(IntrinsicSize.Max).widthIn(min = 96.dp),
                            remember(onAction) { { onAction(PrivacyAction.AcceptOrClose) } },
                        )
                    }
                } else if (!compactButtons) {
                    PrivacyButton(
                        acceptLabel,
                        "privacy_positive",
                        !state.isSaving,
                        Modifier.fillMaxWidth(),
                        remember(onAction) { { onAction(PrivacyAction.AcceptOrClose) } },
                    )
                    PrivacyButton(
                        declineLabel,
                        "privacy_negative",
                        !state.isSaving,
                        Modifier.fillMaxWidth(),
                        remember(onAction) { { onAction(PrivacyAction.DeclineOrRevoke) } },
                    )
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        PrivacyButton(
                            declineLabel,
                            "privacy_negative",
                            !state.isSaving,
                            Modifier.weight(1f),
                            remember(onAction) { { onAction(PrivacyAction.DeclineOrRevoke) } },
                        )
                        PrivacyButton(
                            acceptLabel,
                            "privacy_positive",
                            !state.isSaving,
                            Modifier.weight(1f),
                            remember(onAction) { { onAction(PrivacyAction.AcceptOrClose) } },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Wraps a TextButton with a minimum touch height from minimumTarget and a test tag so tests can
 * find each button.
 */
@Composable
private fun PrivacyButton(
    text: String,
    tag: String,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    TextButton(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = LiveCamTokens.minimumTarget)
            .testTag(tag),
        enabled = enabled,
    ) {
        Text(text, textAlign = TextAlign.Center, style = LiveCamTokens.label)
    }
}

/**
 * Shows the page at url in a WebView, restores its back/forward history after recreation when the
 * url is unchanged, and overlays a spinner while loading.
 */
@Composable
internal fun PrivacyDocument(
    url: String,
    modifier: Modifier = Modifier,
    factory: (Context) -> WebView = ::WebView,
) {
    val configuration = LocalConfiguration.current
    // The local fallback page is chosen from the first locale's language, Russian or English, and
    // is handed to the client.
    val isRussian = configuration.locales[0].language == "ru"
    val fallbackUrl = "file:///android_asset/privacy_placeholder_${if (isRussian) "ru" else "en"}.html"
    // rememberSaveable with StateSaver lets the document state outlive view recreation, which the
    // history restore below depends on.
    val documentState = rememberSaveable(saver = PrivacyDocumentState.StateSaver) {
        PrivacyDocumentState(url)
    }
    // The spinner starts visible and is switched only by the client's callback.
    var isLoading by remember { mutableStateOf(true) }
    val progressDescription = stringResource(R.string.privacy_loading_document)
    Box(modifier = modifier) {
        // onRelease closes the client and captures history while documentState.view is still set,
        // then clears the references and stops and destroys the WebView. update reloads only when
        // url differs from the last requested one.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                factory(context).also { webView ->
                    webView.settings.apply {
                        loadWithOverviewMode = true
                        useWideViewPort = true
                    }
                    // The client is stored in documentState and set on the view before any load,
                    // so onRelease and update can reach it and loading callbacks reach isLoading.
                    val client = PrivacyWebViewClient(fallbackUrl, { isLoading = it }).also {
                        documentState.client = it
                    }
                    webView.webViewClient = client
                    client.beginLoading(webView, url)
                    // Saved history is restored only when it belongs to the same requested url.
                    // History from another document is ignored and the url is loaded fresh.
                    val history = documentState.history
                        ?.takeIf { documentState.requestedUrl == url }
                        ?.let(webView::restoreState)
                    documentState.view = webView
                    documentState.requestedUrl = url
                    // If the restored current page is not the requested url, for example after
                    // navigating inside the document, the client is also told about that page.
                    history?.currentItem?.url
                        ?.takeIf { it != url }
                        ?.let { client.beginLoading(webView, it) }
                    // A null history means nothing was restored, so the requested url is loaded
                    // directly.
                    if (history == null) {
                        webView.loadUrl(url)
                    }
                }
            },
            onRelease = { webView ->
                documentState.client?.close()
                documentState.captureHistory()
                documentState.view = null
                documentState.client = null
                webView.stopLoading()
                webView.destroy()
            },
            update = { webView ->
                if (documentState.requestedUrl == url) {
                    // Recomposition with the same url leaves the page alone. A new url drops the
                    // saved history, resets the client and loads from scratch.
                    return@AndroidView
                }
                documentState.requestedUrl = url
                documentState.history = null
                documentState.client?.reset()
                documentState.client?.beginLoading(webView, url)
                webView.loadUrl(url)
            },
        )
        // The spinner sits over the WebView rather than replacing it, so the page keeps loading
        // underneath.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(32.dp)
                    .testTag("privacy_loading")
                    .semantics { contentDescription = progressDescription },
            )
        }
    }
}
