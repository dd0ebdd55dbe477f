/*
 * Shows the settings screen for one wallpaper mode and lets the user install that wallpaper.
 * newInstance puts the mode in the arguments bundle, and the lazy properties read it on first use
 * to pick the icon and title. onViewCreated passes the mode to the view model and renders each
 * non-null preferences value onto the checkboxes. Checkbox changes go back to the view model, and
 * the install button hands the mode to the navigator.
 */
package ru.obvalix.livecamwallpaper.presentation.screens.wallpapers

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.databinding.FrgWallpaperDetailScreenBinding
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.utils.navigator
import ru.obvalix.livecamwallpaper.presentation.utils.setVisibility

class WallpaperDetailFragment : Fragment(R.layout.frg_wallpaper_detail_screen) {

    private val binding by viewBinding<FrgWallpaperDetailScreenBinding>(CreateMethod.BIND)

    private val viewModel: WallpaperDetailViewModel by viewModel()

    private val wallpaperMode by lazy {
        // The safe cast gives null when the argument is missing or of another type, so a fragment
        // not built through newInstance throws on first access.
        arguments?.getSerializable(ARG_WALLPAPER_MODE) as? WallpaperPreferences.Mode
            ?: throw RuntimeException("Failed arguments wallpaper mode")
    }

    private val iconRes by lazy {
        when (wallpaperMode) {
            WallpaperPreferences.Mode.Transparent -> R.drawable.btn_transparent
            WallpaperPreferences.Mode.Mirror -> R.drawable.btn_mirror
        }
    }

    private val titleRes by lazy {
        when (wallpaperMode) {
            WallpaperPreferences.Mode.Transparent -> R.string.transparent_phone
            WallpaperPreferences.Mode.Mirror -> R.string.mirror_phone
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.init(wallpaperMode)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is bound to the view lifecycle and stops when the view is destroyed;
            // nulls are skipped until preferences arrive.
            viewModel.preferences.filterNotNull().collect(::render)
        }
        setViews()
    }

    private fun setViews() {
        binding.run {
            ivWallpaperIcon.setImageResource(iconRes)
            tvTitleType.setText(titleRes)
            // The triple-click option is shown only in Transparent mode.
            chbTripleClickPhoto.setVisibility(
                wallpaperMode == WallpaperPreferences.Mode.Transparent
            )
            // Setting isChecked in render to a different state also fires these listeners, so
            // rendered values reach the view model handlers too.
            chbAutoFocus.setOnCheckedChangeListener { _, isChecked ->
                viewModel.onWallpaperSettingFocusChanged(isChecked)
            }
            chbTripleClickPhoto.setOnCheckedChangeListener { _, isChecked ->
                viewModel.onWallpaperSettingTripleClickChanged(isChecked)
            }
            btnInstall.setOnClickListener {
                navigator().installWallpaper(wallpaperMode)
            }
        }
    }

    private fun render(preferences: WallpaperPreferences) {
        binding.run {
            chbAutoFocus.isChecked = preferences.isFocus
            // A null triple-click setting shows as unchecked.
            chbTripleClickPhoto.isChecked = preferences.isTripleClickToPhoto ?: false
        }
    }

    companion object {

        private const val ARG_WALLPAPER_MODE = "wallpaper_mode"

        fun newInstance(wallpaperMode: WallpaperPreferences.Mode): Fragment =
            WallpaperDetailFragment().apply {
                // The mode is stored as a Serializable, which wallpaperMode reads back.
                arguments = bundleOf(ARG_WALLPAPER_MODE to wallpaperMode)
            }
    }
}
