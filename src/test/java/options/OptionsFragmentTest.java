/*
 * Opens the Settings screen from the launcher menu and clicks preferences through its
 * RecyclerView. It checks that each change is written to the pipixsettings SharedPreferences file
 * and copied into the DebugFlags and GameModePreferences statics. It then turns vibration on from
 * the game screen and checks that Settings, when reopened, shows it checked. The helpers open
 * Settings from whichever LauncherFragment is current and idle the main looper after each click,
 * so the resulting fragment change or write has run before the next check.
 */
package options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.game2.GameFragment;
import app.launch.LauncherFragment;
import com.zallalio.games.pipix.launch.Launcher;
import config.GameModePreferences;
import emoji.DebugFlags;

@RunWith(RobolectricTestRunner.class)
public class OptionsFragmentTest
{
	@Test
	public void settingsAreSavedReadBackAndKeepWhatTheGameChanged()
	{
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		OptionsFragment options = openSettings(launcher);
		click(options, "sound");
		click(options, "vibrate");
		SharedPreferences file = launcher.getSharedPreferences("pipixsettings", Context.MODE_PRIVATE);
		// One click each turns sound and vibrate off; reading with true as the default makes an
		// unwritten key fail the check as well.
		assertFalse(file.getBoolean("sound", true) || file.getBoolean("vibrate", true));
		assertFalse(DebugFlags.sound || DebugFlags.vibrate);

		click(options, "colorSchemeId2");
		ListView schemes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picks the second scheme in the dialog; its index 1 is saved as the string "1" and
		// changes the first palette colour.
		schemes.performItemClick(schemes.getChildAt(1), 1, 1);
		idle();
		assertEquals("1", file.getString("colorSchemeId2", "0"));
		assertEquals(0xFFE69F00, GameModePreferences.palette[0]);

		// Vibrate turned on with the game screen's checkbox is kept by the Settings screen.
		launcher.getOnBackPressedDispatcher().onBackPressed();
		idle();
		LauncherFragment menu = (LauncherFragment) launcher.getCurrentFragment();
		menu.selectLevelButton.performClick();
		menu.playButton.performClick();
		idle();
		((GameFragment) launcher.getCurrentFragment()).vibrationView.performClick();
		launcher.getOnBackPressedDispatcher().onBackPressed();
		idle();
		options = openSettings(launcher);
		assertTrue(((TwoStatePreference) options.findPreference("vibrate")).isChecked());
		click(options, "sound");
		// Sound, clicked a second time, is on again, while vibrate stays on from the game screen.
		assertTrue(DebugFlags.vibrate && DebugFlags.sound);
	}

	private static OptionsFragment openSettings(Launcher launcher)
	{
		((LauncherFragment) launcher.getCurrentFragment()).settingsButton.performClick();
		idle();
		return (OptionsFragment) launcher.getCurrentFragment();
	}

	private static void click(OptionsFragment options, String key)
	{
		RecyclerView list = options.getListView();
		// The adapter maps a preference key to its row, so a click does not depend on the order of
		// the rows.
		int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
