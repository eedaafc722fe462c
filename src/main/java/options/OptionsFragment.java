package options;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import emoji.DebugFlags;

import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;

/**
 * The settings screen: the keys of prefs file pipixsettings that DebugFlags reads; a change is
 * read into DebugFlags at once. What a screen changed in DebugFlags is written first, so it shows.
 */
public class OptionsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before setPreferencesFromResource, so the preferences bind to pipixsettings
        // rather than the default file.
        getPreferenceManager().setSharedPreferencesName("pipixsettings");
        ((Launcher) requireActivity()).saveSettings();
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the screen is resumed, so requireContext in the
        // callback always finds a context.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Every key is re-read whatever changed, which also reapplies the colour scheme and marks
        // the settings as saved.
        DebugFlags.initialize(requireContext());
    }
}
