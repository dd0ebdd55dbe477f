/*
 * Holds the rating dialog's state and moves it between None, Rating and Thanks. modal and uiState
 * are Compose snapshot state, so changing them recomposes readers. open starts a fresh submission
 * with a new random id and empty input. dispatch routes user actions and, on a valid submit,
 * switches the modal before calling onSubmit. setRating and dispatch do nothing unless Rating is
 * showing, while dismiss always hides the dialog.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.rating

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import java.util.UUID
import ru.obvalix.livecamwallpaper.presentation.compose.contract.RatingAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.RatingUiState

class RatingModalState(
    modal: RatingModal = RatingModal.None,
    submissionId: String = "",
    uiState: RatingUiState = RatingUiState()
) {
    var modal by mutableStateOf(modal)
        private set

    /**
     * This is a plain field, not snapshot state, so changing it does not trigger recomposition; it
     * is only replaced in open.
     */
    var submissionId: String = submissionId
        private set

    var uiState by mutableStateOf(uiState)
        private set

    fun open() {
        // Repeated open calls while Rating or Thanks is showing are ignored, so they cannot
        // replace the id or wipe the user's input.
        if (modal != RatingModal.None) return
        submissionId = UUID.randomUUID().toString()
        uiState = RatingUiState()
        modal = RatingModal.Rating
    }

    fun dismiss() {
        modal = RatingModal.None
    }

    /**
     * The value is rounded up and clamped by normalizeRating, so 3.2 becomes 4. Picking a rating
     * also clears any pending error.
     */
    fun setRating(value: Float) {
        if (modal != RatingModal.Rating) return
        uiState = uiState.copy(rating = normalizeRating(value), showRatingError = false)
    }

    fun dispatch(
        action: RatingAction,
        onSubmit: (submissionId: String, comment: String, rating: Int) -> Unit
    ) {
        if (modal != RatingModal.Rating) return

        when (action) {
            is RatingAction.SetRating -> setRating(action.rating.toFloat())
            is RatingAction.SetComment -> uiState = uiState.copy(comment = action.comment)
            RatingAction.Submit -> {
                // A rating of 0 means no star was picked. The dialog stays open with the error
                // flag set and onSubmit is not called.
                if (uiState.rating == 0) {
                    uiState = uiState.copy(showRatingError = true)
                    return
                }

                val current = uiState
                // Ratings 1 to 3 lead to the Thanks screen, while 4 and 5 close the dialog at
                // once. For example, 3 gives Thanks and 4 gives None.
                modal = if (current.rating <= 3) {
                    RatingModal.Thanks
                } else {
                    RatingModal.None
                }
                // onSubmit runs after modal has already changed and receives the id created in
                // open.
                onSubmit(submissionId, current.comment, current.rating)
            }

            RatingAction.Dismiss -> dismiss()
        }
    }

    companion object {
        /**
         * Five entries are saved in a fixed order: modal name, id, rating, comment and error flag.
         * restore reads them back by the same indexes and casts, so both lists must change
         * together. valueOf throws if a saved name no longer matches a RatingModal constant.
         */
        val Saver: Saver<RatingModalState, Any> = listSaver(
            save = {
                listOf(
                    it.modal.name,
                    it.submissionId,
                    it.uiState.rating,
                    it.uiState.comment,
                    it.uiState.showRatingError
                )
            },
            restore = {
                RatingModalState(
                    modal = RatingModal.valueOf(it[0] as String),
                    submissionId = it[1] as String,
                    uiState = RatingUiState(
                        rating = it[2] as Int,
                        comment = it[3] as String,
                        showRatingError = it[4] as Boolean
                    )
                )
            })
    }
}
