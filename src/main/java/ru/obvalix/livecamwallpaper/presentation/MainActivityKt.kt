/*
 * File-private constants: a camera request code, Russian and English privacy policy page
 * addresses, and a privacy dialog tag.
 */
package ru.obvalix.livecamwallpaper.presentation

private const val REQUEST_CAMERA = 1

private const val PRIVACY_URL_RU = "https://wallpaper-app.example/livecamwallpaper/privacy/privacy_policy_ru.html"

private const val PRIVACY_URL_EN = "https://wallpaper-app.example/livecamwallpaper/privacy/privacy_policy_en.html"

private const val PRIVACY_DIALOG_TAG = "PRIVACY_DIALOG"
