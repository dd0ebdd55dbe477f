/*
 * Forwards each MainScreenNews value from a collected flow straight to the view model's news
 * handler.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import kotlinx.coroutines.flow.FlowCollector

import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenNews

private class NewsCollector(
    private val model: MainHostViewModel,
) : FlowCollector<MainScreenNews> {
    override suspend fun emit(value: MainScreenNews) = model.news(value)
}
