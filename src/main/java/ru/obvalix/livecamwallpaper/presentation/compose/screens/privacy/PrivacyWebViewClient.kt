/*
 * Loads a policy page into a WebView, reports loading state through onLoadingChanged, and switches
 * to fallbackUrl when the main page fails or stalls. beginLoading records the page as mainUrl,
 * sets JavaScript and caching for it, and reports true. For http(s) pages it also posts a timeout
 * that calls showFallback. Reaching commit-visible or finish marks the page ready, which cancels
 * the timeout and reports false; hosted policy pages also need non-empty body text. Main-frame,
 * HTTP and SSL errors on mainUrl switch to the fallback at most once until reset, and nothing new
 * starts after close.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.privacy

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri

class PrivacyWebViewClient(
    private val fallbackUrl: String,
    private val onLoadingChanged: (Boolean) -> Unit = {},
    private val timeoutMillis: Long = 5_000L
) : WebViewClient() {
    // The tracked page; ready checks and fallbacks ignore any other URL.
    private var mainUrl: String? = null
    // Set while the fallback is loading; it blocks a second fallback and any navigation without a
    // user gesture until reset.
    private var showingFallback = false
    private var pendingTimeout: Runnable? = null
    // Stored with the timeout so that cancelTimeout can remove the callback from the same view it
    // was posted on.
    private var pendingView: WebView? = null
    private var closed = false

    fun reset() {
        cancelTimeout()
        mainUrl = null
        showingFallback = false
    }

    fun beginLoading(view: WebView, url: String) {
        if (closed) return
        cancelTimeout()
        mainUrl = url
        configureJavaScript(view, url.toUri())
        onLoadingChanged(true)
        // Non-web schemes get no timeout, so only a commit or finish callback ends their loading
        // state.
        if (url.toUri().scheme !in listOf("http", "https")) return
        val timeout = Runnable { showFallback(view, url.toUri()) }
        pendingView = view
        pendingTimeout = timeout
        view.postDelayed(timeout, timeoutMillis)
    }

    fun close() {
        closed = true
        cancelTimeout()
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Ignore other pages while the fallback is shown and repeated starts of the pending page.
        if ((showingFallback && url != fallbackUrl)
            || (url == mainUrl && pendingTimeout != null)
        ) return
        beginLoading(view, url)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        if (closed || url != mainUrl) return
        if (url.toUri().isHostedPolicy()) {
            // Hosted pages can become visible before their text renders. The callback runs later,
            // so it checks closed and mainUrl again before marking the page ready.
            view.evaluateJavascript(
                "Boolean(document.body && document.body.innerText.trim().length)"
            ) { result ->
                if (!closed && url == mainUrl && result == "true") markReady()
            }
        } else {
            markReady()
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        // If this repeats a commit already handled, it only reports false again.
        onPageCommitVisible(view, url)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        if (closed || !request.isForMainFrame) return false
        // While the fallback is shown, main-frame redirects without a user gesture are blocked, so
        // only a tap can leave the fallback.
        if (showingFallback && !request.hasGesture()) return true
        if (request.hasGesture()) {
            // Example: a tap from a policy URL ending in #top to the same URL ending in #data
            // matches before the '#', so the page scrolls without a new load.
            val isSameDocumentFragment = request.url.fragment != null &&
                request.url.toString().substringBefore('#') ==
                    view.url?.substringBefore('#')
            if (isSameDocumentFragment) return false
            reset()
            beginLoading(view, request.url.toString())
        } else {
            // A redirect keeps the current mainUrl and timeout but still gets JavaScript and cache
            // settings that match its target.
            configureJavaScript(view, request.url)
        }
        return false
    }

    private fun configureJavaScript(view: WebView, url: Uri) {
        val enabled = url.isHostedPolicy()
        view.settings.javaScriptEnabled = enabled
        view.settings.cacheMode =
            if (enabled) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
    }

    private fun Uri.isHostedPolicy(): Boolean {
        return scheme == "https" &&
            host.equals("obvalix.ru", ignoreCase = true) &&
            path?.startsWith("/livecamwallpaper/privacy/") == true
    }

    private fun markReady() {
        cancelTimeout()
        onLoadingChanged(false)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        if (request.isForMainFrame) showFallback(view, request.url)
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        if (request.isForMainFrame) showFallback(view, request.url)
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
    ) {
        // The SSL request is always cancelled; only an error on the tracked or displayed URL leads
        // to the fallback.
        handler.cancel()
        if (error.url == mainUrl || error.url == view.url) {
            showFallback(view, error.url.toUri())
        }
    }

    private fun showFallback(view: WebView, failedUrl: Uri) {
        if (closed || showingFallback || failedUrl.toString() != mainUrl ||
            failedUrl.scheme !in listOf("http", "https")
        ) return
        showingFallback = true
        // This runs before loadUrl so that mainUrl already equals fallbackUrl. For an http(s)
        // fallback, its onPageStarted is then skipped as a repeated start.
        beginLoading(view, fallbackUrl)
        view.stopLoading()
        view.loadUrl(fallbackUrl)
    }

    private fun cancelTimeout() {
        pendingTimeout?.let { timeout -> pendingView?.removeCallbacks(timeout) }
        pendingTimeout = null
        pendingView = null
    }
}
