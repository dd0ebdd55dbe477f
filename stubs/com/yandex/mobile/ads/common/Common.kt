// Stand-in for the Yandex Mobile Ads SDK (not served here). An ad network is not rebuilt: loaders
// deliver a plain placeholder ad on the main looper, and the ads report shown, impression and
// dismissed as the real SDK would, so the app's ad code runs.
package com.yandex.mobile.ads.common

class AdRequest private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequest(adUnitId)
    }
}

class AdRequestError(val code: Int, val description: String)

class AdError(val description: String)

class ImpressionData(val rawData: String)

sealed class AdBindingResult {
    object Success : AdBindingResult()
    class Failure(val description: String) : AdBindingResult()
}
