/*
 * Shows a modal dialog with a titled Material surface, a caller-supplied body, and an option to
 * block dismissal.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * When dismissible is false, back press and outside taps no longer request dismissal, and the
 * wrapper drops any other dismiss request, so onDismissRequest is not called.
 */
@Composable
fun WallpaperDialog(
    title: String,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    dismissible: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) = Dialog(
    onDismissRequest = { if (dismissible) onDismissRequest() },
    properties = DialogProperties(
        dismissOnBackPress = dismissible,
        dismissOnClickOutside = dismissible
    )
) {
    // The caller's modifier applies to the surface; paneTitle lets accessibility services announce
    // the title when the pane appears.
    Surface(
        modifier = modifier.semantics { paneTitle = title },
        shape = MaterialTheme.shapes.medium
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // Marking the title as a heading lets screen-reader users jump to it.
            Text(
                text = title,
                style = MaterialTheme.typography.h6,
                modifier = Modifier.semantics { heading() }
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The caller's content is laid out top-aligned in the same padded column, below the
            // title.
            content()
        }
    }
}
