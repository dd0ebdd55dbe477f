/*
 * Outcomes of preparing an interstitial: ready, pending, timed out, or failed.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

enum class InterstitialPreparation { Ready, Pending, Timeout, Failed }
