/*
 * Lists two store values, GooglePlay and Rustore, with no other data or behaviour.
 */
package ru.obvalix.livecamwallpaper.di

enum class StoreConfig {
    GooglePlay, Rustore
}
