/*
 * Settings screen for one of two wallpaper kinds: the int extra chosen by the caller selects which
 * preference XML is loaded, and the first is used when the extra is absent. While the screen is
 * resumed, it listens for preference changes. Turning the photo option on asks for external
 * storage write access on API 23 and later, and a denial shows a message and switches the option
 * back off.
 */
package ru.obvalix.livecamwallpaper;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MyPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String EXTRA_TYPE = "extra_type";
    private static final String PHOTO = "trans_photo";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final int REQUEST_MEMORY = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // A missing extra means 1, and any value other than 1 or 2 adds no preferences.
            int type = getIntent().getIntExtra(EXTRA_TYPE, 1);
            switch (type) {
                case 1:
                    addPreferencesFromResource(R.xml.prefs_transparent);
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.prefs_mirror);
                    break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only API 23 and above grant permissions at runtime, so older versions skip the check.
        if (key.equals(PHOTO) && Build.VERSION.SDK_INT > 22) {
            if (sharedPreferences.getBoolean(PHOTO, false)) {
                checkMemoryPermission();
            }
        }
    }

    // Проверка записи в память
    private void checkMemoryPermission() {
        int memoryPerm = ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSION_WRITE_EXTERNAL_STORAGE);
        if (memoryPerm != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE}, REQUEST_MEMORY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes are only handled while the screen is
        // in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_MEMORY) {
            // A null or empty result array counts as a denial.
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.not_memory_access), Toast.LENGTH_LONG).show();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                // Writing false does not trigger another request, because the listener only asks
                // when the stored value is true.
                editor.putBoolean(PHOTO, false);
                editor.commit();
            }
        }
    }
}
