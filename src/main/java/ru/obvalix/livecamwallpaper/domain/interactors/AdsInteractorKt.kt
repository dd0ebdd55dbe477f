/*
 * One day in milliseconds, the minimum gap between interstitial shows.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

const val INTERSTITIAL_DAY_MS = 86_400_000L
