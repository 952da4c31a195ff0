/*
 * Hosts the settings screen. The activity inflates its layout, places a SettingsFragment in the
 * settings container, and turns the toolbar into an action bar with an up arrow. The fragment
 * loads the preference tree from XML. It then looks up three preferences by key and wires them to
 * consent and date-format actions.
 */
package com.pelmelio.agecalculator.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.helper.DateFormat
import com.pelsanex.framework.ads.AdsConsent

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
        // setSupportActionBar runs before supportActionBar is read on the next line, so the up
        // arrow is enabled on this toolbar.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            // The ads category is visible only when the callback reports a consent form as
            // available. The keys used in these lookups must match those in root_preferences, or
            // the safe calls skip the setup silently.
            AdsConsent.isConsentFormAvailable(requireActivity()) { available ->
                findPreference<PreferenceCategory?>(
                    "ads_category"
                )?.isVisible = available
            }
            // Returning true from these listeners marks the click as handled.
            findPreference<Preference>("personalized_ads")?.setOnPreferenceClickListener {

                AdsConsent.openConsentForm(requireActivity())
                true
            }
            findPreference<Preference>("date_format")?.setOnPreferenceClickListener {
                DateFormat.showChooseDialog(requireContext(), true)
                true
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

    }
}
