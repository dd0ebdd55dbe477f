/*
 * Maps each Preferences snapshot to the PRIVACY_POLICE flag and forwards it downstream, reading an
 * absent key as false.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

internal class PrivacyPoliceAcceptMapCollector(
  private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {

  override suspend fun emit(value: Preferences) {
    downstream.emit(value[booleanPreferencesKey("PRIVACY_POLICE")] ?: false)
  }
}
