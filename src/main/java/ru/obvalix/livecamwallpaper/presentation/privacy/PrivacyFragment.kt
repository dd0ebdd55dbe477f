package ru.obvalix.livecamwallpaper.presentation.privacy

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import ru.obvalix.livecamwallpaper.databinding.FrgPrivacyPoliceBinding

/**
 * Диалоговое окно с условиями использования приложения
 * Диалог принимает url для загрузки из веб-просмотра,
 * основным требованием является: введение аргумента типа String в параметре arguments.
 * Результат нажатия кнопки передаётся через parentFragmentManager.setFragmentResult
 *
 * */
class PrivacyFragment : DialogFragment() {

    private lateinit var binding: FrgPrivacyPoliceBinding
    /**
     * Arguments are read once, on first use; a later replacement of arguments is not seen.
     */
    private val args by lazy { arguments }

    //Реализация колбека на закрытие диалога.
    private val listener: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, which ->
            parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(KEY_RESPONSE to which))
        }

    //Текст кнопок
    private val acceptTitle by lazy { args?.getString(ARG_ACCEPT).orEmpty() }
    /**
     * Missing titles become empty strings.
     */
    private val declineTitle by lazy { args?.getString(ARG_DECLINE).orEmpty() }


    //Загрузка веб-страницы в окне диалога.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must be inflated before loadUrl below, which touches the lateinit binding.
        binding = FrgPrivacyPoliceBinding.inflate(layoutInflater)

        //Получаем аргумент, передача в параметрах происходит через newInstance.
        args?.apply {
            val url = getString(ARG_URL, "")
            loadUrl(url)
        }

        //Включает задание области просмотра WebView, которое попадает в содержимое
        binding.wvPrivacy.settings.loadWithOverviewMode = true

        //Настраивает WebView на использование виртуальной области просмотра.
        binding.wvPrivacy.settings.useWideViewPort = true

        val dialogBuilder = AlertDialog.Builder(requireContext())

        return dialogBuilder
            .setView(binding.root)
            .setPositiveButton(acceptTitle, listener)
            .setNegativeButton(declineTitle, listener)
            .create()

    }

    private fun loadUrl(url: String) {
        binding.wvPrivacy.loadUrl(url)
    }

    //Создание диалога с передачей аргументов
    companion object {

        private const val ARG_ACCEPT = "ARG_ACCEPT"
        private const val ARG_DECLINE = "ARG_DECLINE"
        private const val ARG_URL = "privacy_url"

        const val KEY_RESPONSE = "KEY_RESPONSE"
        const val REQUEST_KEY = "privacy_url_request_key"

        /**
         * Parameters come in the order url, decline, accept; swapping the two titles swaps the
         * button texts.
         */
        fun newInstance(url: String, declineTitle: String, acceptTitle: String): DialogFragment =
            PrivacyFragment().apply {
                arguments = bundleOf(
                    ARG_URL to url,
                    ARG_ACCEPT to acceptTitle,
                    ARG_DECLINE to declineTitle
                )
            }
    }
}
