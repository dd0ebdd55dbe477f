/*
 * Compile-time ad unit identifiers for AdMob and Yandex interstitials, split into debug and
 * release values.
 */
package ru.obvalix.livecamwallpaper.presentation.ads

object AdsParam {

    //Wallpaper
    const val ADMOB_INTERSTITIAL_SELECT_WALLPAPER = "ca-app-pub-0000000000000000/0000000000"

    //Test debug
    const val ADMOB_INTERSTITIAL_TEST_DEBUG = "ca-app-pub-3940256099942544/1033173712"

    //Yandex
    //Test debug
    const val YANDEX_AD_UNIT_ID_DEBUG = "demo-interstitial-yandex"

    /**
     * Release Yandex unit; a second one follows, and callers pick which one applies.
     */
    const val YANDEX_AD_UNIT_ID = "R-M-0000000-1"
    const val YANDEX_AD_UNIT_ID_NEW = "R-M-0000000-2"

}
