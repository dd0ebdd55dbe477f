package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

internal class PrivacyPoliceAcceptMapCollector<T>(
  private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    // An unset PRIVACY_POLICE key counts as not accepted, so a fresh store emits false.
    val accepted = (value as Preferences)[booleanPreferencesKey("PRIVACY_POLICE")] ?: false
    downstream.emit(accepted)
  }
}
