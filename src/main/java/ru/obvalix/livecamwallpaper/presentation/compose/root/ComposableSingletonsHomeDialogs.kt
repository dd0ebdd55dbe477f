/*
 * Holds two composable lambdas, each built once and stored in a field, so callers get the same
 * instance every time they read it.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsHomeDialogs {
    val clearingDialogContent: @Composable () -> Unit = { ClearingDialogContent() }

    /**
     * The ColumnScope receiver means this lambda can only be invoked inside a column's content,
     * where it shows a spinner 32 dp across.
     */
    val progressIndicator: @Composable (ColumnScope.() -> Unit) =
        { CircularProgressIndicator(modifier = Modifier.size(32.dp)) }
}
