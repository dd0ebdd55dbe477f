package ru.obvalix.livecamwallpaper

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.preference.PreferenceManager
import android.preference.SwitchPreference
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import ru.obvalix.livecamwallpaper.databinding.DialogRateAppBinding
import ru.obvalix.livecamwallpaper.databinding.DialogRateThanksBinding
import ru.obvalix.livecamwallpaper.databinding.FrgPrivacyPoliceBinding
import ru.obvalix.livecamwallpaper.databinding.FrgWallpaperDetailScreenBinding
import ru.obvalix.livecamwallpaper.databinding.FrgWallpapersScreenBinding
import ru.obvalix.livecamwallpaper.objects.AppPreferences

@Suppress("DEPRECATION")
@RunWith(AndroidJUnit4::class)
class EarlierScreensTest {
    private val application get() = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun freshDevice() {
        // A mail app is installed, so mailto drafts resolve.
        val mail = ComponentName("mail.app", "mail.app.Compose")
        shadowOf(application.packageManager).addActivityIfNotPresent(mail)
        shadowOf(application.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) })
        ShadowCamera.clearCameraInfo()
        // The settings singleton keeps the preferences of the process it first ran in.
        listOf("mSettings", "editor").forEach {
            AppPreferences::class.java.getDeclaredField(it).apply { isAccessible = true }.set(AppPreferences.getInstance(), null)
        }
    }

    @Test
    fun oldHomeOpensItsScreensSendsErrorsAndRates() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<Button>(R.id.btnSelectWallpaper)!!.performClick()
        assertEquals(SelectWallpaperActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        home.findViewById<Button>(R.id.btnOurApp)!!.performClick()
        assertEquals(OurApps::class.java.name, shadowOf(home).nextStartedActivity.component?.className)

        home.findViewById<Button>(R.id.btnSendError)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val report = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("mailto:feedback@mailbox.example", report.dataString)
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("AppVersion: 2\nDevice: "))

        rate(home, 2)
        val draft = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Livecam wallpaper. Rating 2", draft.getStringExtra(Intent.EXTRA_SUBJECT))
        rate(home, 5)
        assertEquals("market://details?id=${home.packageName}", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun ourAppsListsTheAppsAndOpensTheirStorePages() {
        val screen = Robolectric.buildActivity(OurApps::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.lvApps)!!
        assertEquals(5, list.adapter.count)
        val row = list.adapter.getView(1, null, list)
        assertEquals("Flash on call", row.findViewById<TextView>(R.id.tvAppName)!!.text)
        assertEquals("10 million+ installs", row.findViewById<TextView>(R.id.tvCountInstal)!!.text)
        list.performItemClick(row, 1, 1)
        assertEquals("market://details?id=ru.evg.and.app.flashoncall", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun selectWallpaperChecksTheCameraAsksToRateAndOpensTheSettings() {
        val screen = Robolectric.buildActivity(SelectWallpaperActivity::class.java).setup().get()
        assertEquals("Ad", screen.findViewById<TextView>(R.id.adView)!!.text)
        screen.findViewById<android.view.View>(R.id.ivBtnTransparent)!!.performClick()
        assertEquals("This device has no rear camera.", ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).message })
        dismissLatestDialog()

        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(Looper.getMainLooper()).idle()
        // First choice: the loaded interstitial shows, and the settings open once it is closed.
        screen.findViewById<android.view.View>(R.id.ivBtnTransparent)!!.performClick()
        dismissLatestDialog()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(MyPreferencesActivity::class.java.name, settings.component?.className)
        assertEquals(1, settings.getIntExtra(MyPreferencesActivity.EXTRA_TYPE, 0))
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<android.view.View>(R.id.ivBtnTransparent)!!.performClick()
        dismissLatestDialog()
        assertNotNull(shadowOf(screen).nextStartedActivity)
        // Every third choice asks to rate the app first.
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<android.view.View>(R.id.ivBtnTransparent)!!.performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you like the app?", shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dismissLatestDialog()
        assertEquals(MyPreferencesActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun preferencesOfATypeTurnThePhotoOffWithoutStorageAccess() {
        val transparent = Robolectric.buildActivity(MyPreferencesActivity::class.java, Intent().putExtra(MyPreferencesActivity.EXTRA_TYPE, 1)).setup().get()
        val photo = transparent.findPreference("trans_photo") as SwitchPreference
        photo.isChecked = true
        val request = shadowOf(transparent).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        transparent.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(transparent).getBoolean("trans_photo", true))

        val mirror = Robolectric.buildActivity(MyPreferencesActivity::class.java, Intent().putExtra(MyPreferencesActivity.EXTRA_TYPE, 2)).setup().get()
        assertEquals(null, mirror.findPreference("trans_photo"))
        assertEquals("Mirror phone", mirror.preferenceScreen.title)
    }

    @Test
    fun fragmentScreenLayoutsBindTheirViews() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(application, R.style.AppTheme))
        FrgWallpapersScreenBinding.inflate(inflater)
        FrgWallpaperDetailScreenBinding.inflate(inflater)
        FrgPrivacyPoliceBinding.inflate(inflater)
        DialogRateAppBinding.inflate(inflater)
        DialogRateThanksBinding.inflate(inflater)
    }

    private fun dismissLatestDialog() {
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rate(home: MainActivity, stars: Int) {
        home.findViewById<Button>(R.id.btnRateApp)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.rbRateApp)!!.rating = stars.toFloat()
        dialog.findViewById<Button>(R.id.btnRate)!!.performClick()
        assertTrue(application.getSharedPreferences("livecam_settings", 0).getInt("is_rate_app", 0) == 1)
    }
}
