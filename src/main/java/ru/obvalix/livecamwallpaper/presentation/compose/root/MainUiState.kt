/*
 * Holds the root screen's modal and focus state as Compose state, so reads from composition
 * recompose when it changes. Which modal is visible is worked out on each read from three sources
 * in fixed priority: the privacy dialog first, then an internal key for about and clear dialogs,
 * then the rating state. Each open method does nothing while another modal is showing. Closing
 * paths bump a focus counter once nothing is open. A versioned list saver keeps the state across
 * recreation and also reads an older layout without a version marker.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable

import java.util.UUID

import ru.obvalix.livecamwallpaper.presentation.compose.contract.ModalUiState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.PrivacyKind
import ru.obvalix.livecamwallpaper.presentation.compose.contract.PrivacyUiState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.RatingAction
import ru.obvalix.livecamwallpaper.presentation.compose.host.ClearOperationState
import ru.obvalix.livecamwallpaper.presentation.compose.screens.rating.RatingModal
import ru.obvalix.livecamwallpaper.presentation.compose.screens.rating.RatingModalState

class MainUiState(
    val rating: RatingModalState = RatingModalState(),
    privacy: PrivacyUiState? = null,
    privateModal: String = "",
    clearActionId: String = "",
    focusTarget: String = "home_title",
    focusEpoch: Int = 0,
) {
    var privacy by mutableStateOf(privacy)
        private set
    /**
     * Only "", "about", "confirm", "clearing" and "success" are used; the restore path rejects any
     * other value.
     */
    private var privateModal by mutableStateOf(privateModal)
    var clearActionId by mutableStateOf(clearActionId)
        private set
    var focusTarget by mutableStateOf(focusTarget)
        private set
    /**
     * A counter rather than a flag, so asking twice for the same target still gives a new value to
     * react to.
     */
    private val focusEpochState = mutableIntStateOf(focusEpoch)
    var focusEpoch: Int
        get() = focusEpochState.intValue
        private set(value) {
            focusEpochState.intValue = value
        }

    /**
     * A privacy dialog hides any about, clear or rating modal, and an about or clear key hides the
     * rating modal, so closing the top one can reveal the one below.
     */
    val modal: ModalUiState get() = privacy?.let(ModalUiState::Privacy)
        ?: when (privateModal) {
            "about" -> ModalUiState.About
            "confirm" -> ModalUiState.ConfirmClear
            "clearing" -> ModalUiState.Clearing(clearActionId)
            "success" -> ModalUiState.ClearNotice
            else -> when (rating.modal) {
                RatingModal.None -> ModalUiState.None
                RatingModal.Rating -> ModalUiState.Rating(rating.uiState)
                RatingModal.Thanks -> ModalUiState.Thanks
            }
        }

    fun navigationFocus(target: String) {
        focusTarget = target
        // The epoch grows even when the target is unchanged, so focus is requested again.
        focusEpoch += 1
    }
    fun openRating() {
        if (modal != ModalUiState.None) return
        focusTarget = "home_rate"
        rating.open()
    }

    fun openAbout() {
        if (modal != ModalUiState.None) return
        focusTarget = "home_menu"
        privateModal = "about"
    }

    fun openClear() {
        if (modal != ModalUiState.None) return
        focusTarget = "home_clear"
        privateModal = "confirm"
    }

    /**
     * A fresh id is stored before the callback runs, so later results can be matched to this
     * request.
     */
    fun confirmClear(onClear: (String) -> Unit) {
        if (modal != ModalUiState.ConfirmClear) return
        clearActionId = UUID.randomUUID().toString()
        privateModal = "clearing"
        onClear(clearActionId)
    }

    fun clearResult(result: ClearOperationState) {
        // Results arriving outside the clearing state are ignored.
        if (privateModal != "clearing") return
        when (result) {
            // Idle closes the dialog whatever the id; the other outcomes apply only when their id
            // matches, so stale operations cannot close a newer one.
            ClearOperationState.Idle -> { privateModal = ""; clearActionId = "" }
            is ClearOperationState.Running -> return
            is ClearOperationState.Succeeded -> if (result.id == clearActionId) privateModal = "success" else return
            is ClearOperationState.Failed -> if (result.id == clearActionId) privateModal = "" else return
            is ClearOperationState.Interrupted -> if (result.id == clearActionId) privateModal = "" else return
        }
        // After a success the notice is open, so no focus bump happens yet.
        restoreFocusIfClosed()
    }

    /**
     * An optional notice only opens when nothing is shown, while a required one is set on top of
     * any open modal. For example, with About open, showPrivacy(false, url) returns true without
     * moving focus, and showPrivacy(true, url) returns false.
     */
    fun showPrivacy(isAccepted: Boolean, url: String): Boolean {
        if (isAccepted && modal != ModalUiState.None) return false
        if (modal == ModalUiState.None) focusTarget = if (isAccepted) "home_menu" else "home_title"
        privacy = PrivacyUiState(if (isAccepted) PrivacyKind.Optional else PrivacyKind.Required, url)
        return true
    }

    /**
     * Returns the state that was closed, or null if none was open.
     */
    fun closePrivacy(): PrivacyUiState? = privacy?.also {
        privacy = null
        restoreFocusIfClosed()
    }
    fun closeAuxiliary() {
        // The in-progress clearing dialog cannot be closed here; it ends only through clearResult.
        if (modal == ModalUiState.About || modal == ModalUiState.ConfirmClear || modal == ModalUiState.ClearNotice) {
            privateModal = ""
            clearActionId = ""
            restoreFocusIfClosed()
        }
    }
    fun closeClear() = closeAuxiliary()
    fun closeThanks() {
        rating.dismiss()
        restoreFocusIfClosed()
    }
    fun ratingAction(action: RatingAction, submit: (String, String, Int) -> Unit) {
        if (modal !is ModalUiState.Rating) return
        rating.dispatch(action, submit)
        restoreFocusIfClosed()
    }

    /**
     * Nothing happens while a lower-priority modal is still visible.
     */
    private fun restoreFocusIfClosed() {
        if (modal == ModalUiState.None) focusEpoch += 1
    }

    companion object {
        /**
         * Layout: version 2, privacy kind or "", url, modal key, clear id, focus target, focus
         * epoch, then the rating list.
         */
        val Saver = listSaver<MainUiState, Any>(
            save = {
                listOf(
                    2,
                    it.privacy?.kind?.name.orEmpty(),
                    it.privacy?.url.orEmpty(),
                    it.privateModal,
                    it.clearActionId,
                    it.focusTarget,
                    it.focusEpoch,
                    with(RatingModalState.Saver) {
                        save(it.rating)
                    }!!,
                )
            },
            restore = { values ->
                runCatching {
                    // Older saved states start with the privacy kind instead of a version number.
                    val legacy = values.firstOrNull() is String
                    require(legacy || values.firstOrNull() == 2)
                    val kind = values[if (legacy) 0 else 1] as String
                    val privateModal = if (legacy) "" else values[3] as String
                    require(privateModal in setOf("", "about", "confirm", "clearing", "success"))
                    val clearActionId = if (legacy) "" else values[4] as String
                    // A clearing or success key without an id would leave results impossible to
                    // match, so such data is rejected.
                    require(privateModal !in setOf("clearing", "success") || clearActionId.isNotEmpty())
                    val rating = values[if (legacy) 5 else 7] as List<*>
                    // The rating list must have exactly five entries of the expected types before
                    // it is handed to the rating saver.
                    require(rating.size == 5)
                    require(rating[0] in RatingModal.entries.map(RatingModal::name))
                    require(rating[1] is String && rating[2] is Int && (rating[2] as Int) in 0..5)
                    require(rating[3] is String && rating[4] is Boolean)
                    val ratingState = RatingModalState.Saver.restore(rating)!!
                    val privacy = kind.takeIf { it.isNotEmpty() }?.let { PrivacyUiState(PrivacyKind.valueOf(it), values[if (legacy) 1 else 2] as String) }
                    val targetIndex = if (legacy) 3 else 5
                    val epochIndex = if (legacy) 4 else 6
                    MainUiState(
                        rating = ratingState,
                        privacy = privacy,
                        privateModal = privateModal,
                        clearActionId = clearActionId,
                        focusTarget = (values[targetIndex] as String).let { if (it == "home_privacy") "home_menu" else it },
                        focusEpoch = (values[epochIndex] as Int).coerceAtLeast(0),
                    )
                }.getOrElse { MainUiState() }
            },
        )
    }
}

/**
 * Builds the state once and restores it through the saver after recreation.
 */
@Composable
fun rememberMainUiState(): MainUiState =
    rememberSaveable(saver = MainUiState.Saver) { MainUiState() }
