/*
 * Keeps one embedded policy page's state across recomposition and saved-state restore. It holds
 * the requested URL, the WebView's history as a Bundle, and the live view and client. StateSaver
 * captures the view's history just before saving. The view and client are not saved and are null
 * after restore.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.privacy

import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.saveable.Saver

internal class PrivacyDocumentState(
    var requestedUrl: String,
    var history: Bundle? = null
) {
    var view: WebView? = null
    var client: PrivacyWebViewClient? = null

    /**
     * Does nothing when no view is attached, so the previous history Bundle is kept.
     */
    fun captureHistory() {
        view?.let { webView ->
            history = Bundle().also(webView::saveState)
        }
    }

    companion object {
        val StateSaver: Saver<PrivacyDocumentState, Bundle> = Saver(
            save = { state ->
                state.captureHistory()
                Bundle().apply {
                    putString("url", state.requestedUrl)
                    putBundle("history", state.history)
                }
            },
            restore = { bundle ->
                PrivacyDocumentState(
                    bundle.getString("url", ""),
                    bundle.getBundle("history")
                )
            }
        )
    }
}
