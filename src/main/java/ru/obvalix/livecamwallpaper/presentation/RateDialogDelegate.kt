/*
 * Shows a star-rating dialog and acts on the score when the rate button is pressed. The rating bar
 * listener stores the score in a local variable that the button handler reads, and any nonzero
 * score goes to onSendRating along with the comment. Scores 1 to 3 replace the dialog with a
 * thanks dialog, while higher scores copy the comment and open the app's store page.
 */
package ru.obvalix.livecamwallpaper.presentation

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.Toast
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.databinding.DialogRateAppBinding
import ru.obvalix.livecamwallpaper.databinding.DialogRateThanksBinding
import kotlin.math.ceil

class RateDialogDelegate(
    private val context: Context,
    private val onSendRating: (String, Int) -> Unit
) {

    fun openRateDialog() {
        // A score of 0 means no star has been picked yet, and the button only shows an error toast
        // until the listener changes it.
        var ratingNow = 0
        val binding = DialogRateAppBinding.inflate(LayoutInflater.from(context))
        val dialogBuilder = AlertDialog.Builder(context)
        // Declared before the listeners so they can capture it. It is assigned at create(), before
        // show(), so clicks see the built dialog.
        var dialogRate: AlertDialog? = null


        binding.btnRate.setOnClickListener {
            val comment = binding.etRateComment.text?.toString() ?: ""
            when (ratingNow) {

                0 -> Toast.makeText(
                    context, context.getString(R.string.choose_rate_error),
                    Toast.LENGTH_SHORT
                ).show()

                //Rating  3 and less
                in 1..3 -> {
                    sendRating(comment, ratingNow)
                    dialogRate?.cancel()
                    openDialogInfo()
                }

                //Rating  more than 3
                else -> {
                    sendRating(comment, ratingNow)
                    // An empty comment is not copied, so both the clipboard write and its toast
                    // are skipped.
                    if (comment.isNotEmpty()) saveToClipboard(comment)
                    openGooglePlay()
                    dialogRate?.cancel()
                }
            }
        }

        //Rating counter
        binding.rbRateApp.setOnRatingBarChangeListener { _, rating, _ ->
            val roundedRating = ceil(rating).toInt()
            // Rounds partial stars up, so 2.5 becomes 3, then writes the whole value back so the
            // bar shows it.
            ratingNow = roundedRating
            binding.rbRateApp.rating = roundedRating.toFloat()
        }

        dialogBuilder.setView(binding.root)
        dialogRate = dialogBuilder.create()
        dialogRate.show()
    }

    private fun openDialogInfo() {
        val binding = DialogRateThanksBinding.inflate(LayoutInflater.from(context))
        val dialogBuilder = AlertDialog.Builder(context)
        // Uses the same declare, capture, then assign pattern so the close button can dismiss this
        // dialog.
        var dialogInfo: AlertDialog? = null

        binding.closeDialog.setOnClickListener {
            dialogInfo?.dismiss()
        }

        dialogBuilder.setView(binding.root)
        dialogInfo = dialogBuilder.create()
        dialogInfo.show()
    }

    private fun saveToClipboard(message: String) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(
            ClipData.newPlainText(
                context.getString(R.string.clipboard_title_rating),
                message
            )
        )
        Toast.makeText(
            context,
            context.getString(R.string.comment_copy_to_clipboard), Toast.LENGTH_LONG
        )
            .show()
    }

    private fun openGooglePlay() {
        // Tries the market scheme first, and if no activity handles it, opens the store's web
        // page.
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.packageName)
                )
            )
        } catch (notFoundException: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                )
            )
        }
    }

    /**
     * The only path to the callback, and the comment it passes may be empty.
     */
    private fun sendRating(message: String, rating: Int) {
        onSendRating.invoke(message, rating)
    }
}
