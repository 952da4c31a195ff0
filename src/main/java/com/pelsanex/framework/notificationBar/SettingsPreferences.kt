package com.pelsanex.framework.notificationBar

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.pelsanex.framework.R

/**
 * Settings screen of the notification bar, opened from the bar's Settings action.
 */
class SettingsPreferences : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_settings_preferences)
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.pelsanex_settings, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Same file PelsaNexBar reads, so the switch shows the bar's real state.
            preferenceManager.sharedPreferencesName = "calconbar"
            // The file name must be set before inflating; otherwise the preferences bind to the
            // default file.
            setPreferencesFromResource(R.xml.settings_preferences, rootKey)
            // Returning true lets the switch store the new value, after PelsaNexBar.setEnabled has
            // already run with that same value.
            findPreference<SwitchPreferenceCompat>("isEnabled")?.setOnPreferenceChangeListener { _, newValue ->
                PelsaNexBar.setEnabled(requireContext(), newValue as Boolean)
                true
            }
        }
    }
}
