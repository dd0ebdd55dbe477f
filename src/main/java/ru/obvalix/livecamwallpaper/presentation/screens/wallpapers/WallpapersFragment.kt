/*
 * Shows the wallpaper menu, where two entries open the detail screen in Transparent or Mirror mode
 * through the navigator, alongside rating, privacy and clear-wallpaper buttons. onViewCreated sets
 * initial visibility, then attaches listeners, then starts collecting the view model's rating
 * flow, which drives the rating button's visibility. Clearing the wallpaper is gated by the same
 * API-level check both for showing the button and for running the action.
 */
package ru.obvalix.livecamwallpaper.presentation.screens.wallpapers

import android.app.WallpaperManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.databinding.FrgWallpapersScreenBinding
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.RateDialogDelegate
import ru.obvalix.livecamwallpaper.presentation.utils.navigator
import ru.obvalix.livecamwallpaper.presentation.utils.setVisibility

class WallpapersFragment : Fragment(R.layout.frg_wallpapers_screen) {

    companion object {
        fun newInstance(): Fragment = WallpapersFragment()
    }

    /**
     * Binds to the view the Fragment constructor already inflated from frg_wallpapers_screen,
     * rather than inflating a new one.
     */
    private val binding by viewBinding<FrgWallpapersScreenBinding>(CreateMethod.BIND)
    private val viewModel by viewModel<WallpapersViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
        setObservers()
    }

    private fun initViews() {
        with(binding){
            btnClearWallpaper.isVisible = isPieVersion()
        }
    }

    private fun setObservers() {
        // Collecting in the view lifecycle scope stops when the view is destroyed, so the binding
        // is only touched while a view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            // A rating of 3 keeps the button visible, while 4 or 5 hides it.
            viewModel.rating.collect { rating ->
                binding.btnRating.setVisibility(rating < 4)
            }
        }
    }

    private fun setListeners() {
        with(binding) {
            llTransparentPhone.setOnClickListener { navigator().openWallpaperDetail(mode = WallpaperPreferences.Mode.Transparent) }
            llMirrorPhone.setOnClickListener { navigator().openWallpaperDetail(mode = WallpaperPreferences.Mode.Mirror) }
            btnRating.setOnClickListener { showDialog() }
            btnClearWallpaper.setOnClickListener { clearWallpaper() }
            privacyPolice.setOnClickListener { navigator().showPrivacyPolice() }
        }
    }

    private fun showDialog() {
        // Passes the view model's sendRating as the callback given to the rate dialog delegate.
        RateDialogDelegate(requireActivity(), viewModel::sendRating).openRateDialog()
    }

    private fun clearWallpaper() {
        if (isPieVersion()) {
            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.msg_cleared_wallpaper)
                .setPositiveButton(R.string.ok, null)
                .create()
            // The wallpaper is cleared as soon as the dialog appears, not when OK is pressed; OK
            // has a null listener and only dismisses.
            dialog.setOnShowListener {
                WallpaperManager.getInstance(requireContext()).clearWallpaper()
            }
            dialog.show()
        }
    }

    private fun isPieVersion(): Boolean {
        // Build.VERSION_CODES.P is API level 28.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    }

}
