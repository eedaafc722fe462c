package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lobby.RalveLorFragment;
import com.zallalio.games.pipix.launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class LauncherMultiplayerFragmentTest
{
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	@Test
	public void aNameOpensTheConnectScreenOverWifiOrBluetooth()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		((LauncherFragment) launcher.getCurrentFragment()).infoButton.performClick();
		idle();
		LauncherMultiplayerFragment menu = (LauncherMultiplayerFragment) launcher.getCurrentFragment();
		menu.nameField.setText(" ");
		assertFalse(menu.wifiButton.isEnabled() || menu.bluetoothButton.isEnabled());

		menu.nameField.setText("Ann");
		menu.wifiButton.performClick();
		idle();
		RalveLorFragment connect = (RalveLorFragment) launcher.getCurrentFragment();
		assertEquals(1, connect.networkMode);
		assertEquals("Ann", connect.statusMessage);
		launcher.getOnBackPressedDispatcher().onBackPressed();
		idle();

		// Bluetooth asks for one permission at a time; allowing both opens the connect screen once.
		menu = (LauncherMultiplayerFragment) launcher.getCurrentFragment();
		menu.bluetoothButton.performClick();
		idle();
		assertNotEquals(allowRequest(launcher), allowRequest(launcher));
		connect = (RalveLorFragment) launcher.getCurrentFragment();
		assertEquals(2, connect.networkMode);
		launcher.getOnBackPressedDispatcher().onBackPressed();
		idle();
		assertTrue(launcher.getCurrentFragment() instanceof LauncherMultiplayerFragment);
	}

	/** Allows the pending permission request the way the system answers it, through the activity result. */
	private static String allowRequest(Launcher launcher)
	{
		Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
		String[] names = request.getStringArrayExtra(NAMES);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
		idle();
		return names[0];
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
