/*
 * Builds a home catalog fixture and renders the home screen in four Compose previews.
 * homeCatalogFixture puts the default mode cards first, then an optional native slot, then a
 * chosen number of future items. Each preview wraps HomeScreen in LiveCamTheme with a no-op action
 * handler, and HomeNativePreview draws each native slot.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeCatalogItem
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle
import ru.obvalix.livecamwallpaper.presentation.compose.contract.defaultModeCards
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTheme

fun homeCatalogFixture(
    modeCardCount: Int = 2,
    nativeReady: Boolean = false,
): List<HomeCatalogItem> {
  // Any count outside 2..10 throws IllegalArgumentException, so the fixture never asks for more
  // future items than the eight labels below.
  require(modeCardCount in 2..10)

  val modeCards = defaultModeCards()
  val futureLabels = listOf(
      "fixture-01",
      "fixture-02",
      "fixture-03",
      "fixture-04",
      "fixture-05",
      "fixture-06",
      "fixture-07",
      "fixture-08",
  )
  // The count is offset by two: 2 gives no future items, 6 gives fixture-01 to fixture-04, and 10
  // uses all eight labels.
  val futureCount = modeCardCount - 2

  return buildList {
    addAll(modeCards)

    // When enabled, the native slot goes after the mode cards and before any future items.
    if (nativeReady) {
      add(
          HomeCatalogItem.NativeSlot(
              NativeHandle(ownerId = "preview-owner", adTag = "preview-ad")
          )
      )
    }

    futureLabels.take(futureCount).forEach { label ->
      add(HomeCatalogItem.FuturePreviewItem(id = label))
    }
  }
}

@Composable
fun HomeNativePreview(
    handle: NativeHandle,
    modifier: Modifier,
) {
  // Throws IllegalStateException for any handle not built by homeCatalogFixture, which uses the
  // same owner id.
  check(handle.ownerId == "preview-owner")
  // An empty surface at least 64dp tall, so the native slot still takes up room in the layout.
  Surface(modifier = modifier.heightIn(min = 64.dp)) {}
}

@Preview(name = "Home", showBackground = true, widthDp = 360, heightDp = 800)
@Composable
private fun HomeScreenPreview() {
  LiveCamTheme {
    HomeScreen(
        uiState = HomeScreenUiState(
            catalog = homeCatalogFixture(modeCardCount = 6, nativeReady = true)
        ),
        onAction = {},
        nativePreview = { HomeNativePreview(it, Modifier.fillMaxWidth()) },
    )
  }
}

@Preview(
    name = "Home · future + native · portrait",
    showBackground = true,
    widthDp = 360,
    heightDp = 800,
)
@Composable
private fun HomeWithFutureAndNativePreview() {
  LiveCamTheme {
    HomeScreen(
        uiState = HomeScreenUiState(
            catalog = homeCatalogFixture(modeCardCount = 3, nativeReady = true)
        ),
        onAction = {},
        nativePreview = { HomeNativePreview(it, Modifier.fillMaxWidth()) },
    )
  }
}

@Preview(name = "Home · long geometry fixture · portrait", showBackground = true, widthDp = 360,
    heightDp = 800)
@Composable
private fun HomeLongListPreview() {
  LiveCamTheme {
    HomeScreen(
        uiState = HomeScreenUiState(
            catalog = homeCatalogFixture(modeCardCount = 10, nativeReady = false)
        ),
        onAction = {},
        nativePreview = { HomeNativePreview(it, Modifier.fillMaxWidth()) },
    )
  }
}

/**
 * Uses only the default mode cards, with no native slot or future items, and turns the rating flag
 * off.
 */
@Preview(name = "Home · no rating", showBackground = true, widthDp = 360, heightDp = 800)
@Composable
private fun HomeWithoutRatingPreview() {
  LiveCamTheme {
    HomeScreen(
        uiState = HomeScreenUiState(
            catalog = defaultModeCards(),
            hasRating = false,
        ),
        onAction = {},
        nativePreview = { HomeNativePreview(it, Modifier.fillMaxWidth()) },
    )
  }
}
