package ru.obvalix.livecamwallpaper.data.repository

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore derives the file from this name, so renaming it loses saved preferences.
 */
private const val DATA_STORE_NAME = "livecamwallpaper_pref"
val Context.datastore by preferencesDataStore(name = DATA_STORE_NAME)
