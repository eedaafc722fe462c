/*
 * Checks the two-player menu reached through the main menu's info button: its local page with the
 * name field and the Wi-Fi and Bluetooth buttons, the page it shows after recreation, and its help
 * and settings buttons. Bluetooth permission requests are answered by hand: the shadow records the
 * request intent, and the test feeds back a result intent with the permission names and grant
 * codes, as the system would.
 */
package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;

import app.lobby.RalveLorFragment;
import com.zallalio.games.pipix.launch.Launcher;
import options.OptionsFragment;

@RunWith(RobolectricTestRunner.class)
public class LauncherMultiplayerFragmentTest
{
	/**
	 * Key under which both the request intent and the answer carry the permission names.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	@Test
	public void aNameOpensTheConnectScreenOverWifiOrBluetooth()
	{
		LauncherMultiplayerFragment menu = openLocalPage();
		Launcher launcher = (Launcher) menu.requireActivity();
		// A blank name keeps both connect buttons disabled.
		menu.nameField.setText(" ");
		assertFalse(menu.wifiButton.isEnabled() || menu.bluetoothButton.isEnabled());

		menu.nameField.setText("Ann");
		menu.wifiButton.performClick();
		idle();
		RalveLorFragment connect = (RalveLorFragment) launcher.getCurrentFragment();
		// Wi-Fi opens the connect screen in network mode 1 with the typed name.
		assertEquals(1, connect.networkMode);
		assertEquals("Ann", connect.playerName);
		launcher.getOnBackPressedDispatcher().onBackPressed();
		idle();

		// Bluetooth asks for one permission at a time; allowing both opens the connect screen once.
		menu = (LauncherMultiplayerFragment) launcher.getCurrentFragment();
		menu.bluetoothButton.performClick();
		idle();
		// The two answered requests must differ in their first permission name, so no permission
		// is asked twice.
		assertNotEquals(allowRequest(launcher), allowRequest(launcher));
		connect = (RalveLorFragment) launcher.getCurrentFragment();
		assertEquals(2, connect.networkMode);
		launcher.getOnBackPressedDispatcher().onBackPressed();
		idle();
		// Back from the connect screen returns to the multiplayer menu.
		assertTrue(launcher.getCurrentFragment() instanceof LauncherMultiplayerFragment);
	}

	@Test
	public void thePagesComeBackAfterRecreationAndItsButtonsLeadOn()
	{
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		((LauncherFragment) controller.get().getCurrentFragment()).infoButton.performClick();
		idle();
		LauncherMultiplayerFragment menu = (LauncherMultiplayerFragment) controller.get().getCurrentFragment();
		// The menu opens on its pick page.
		assertEquals(menu.pickPageIndex, menu.pageAnimator.getDisplayedChild());
		menu.localButton.performClick();
		// The local page is chosen just before recreation, so the restored fragment must show it
		// rather than the pick page.
		controller.recreate();
		idle();
		menu = (LauncherMultiplayerFragment) controller.get().getCurrentFragment();
		assertEquals(menu.localPageIndex, menu.pageAnimator.getDisplayedChild());

		// Back and Local switch pages at once: the displayed child is read right after each click
		// with no idle.
		menu.backButton.performClick();
		assertEquals(menu.pickPageIndex, menu.pageAnimator.getDisplayedChild());
		menu.localButton.performClick();
		menu.helpButton.performClick();
		idle();
		assertTrue(controller.get().getCurrentFragment() instanceof InstructionsFragment);
		controller.get().getOnBackPressedDispatcher().onBackPressed();
		idle();
		// The menu is read again from the Launcher after back instead of reusing the earlier
		// reference.
		menu = (LauncherMultiplayerFragment) controller.get().getCurrentFragment();
		menu.settingsButton.performClick();
		idle();
		assertTrue(controller.get().getCurrentFragment() instanceof OptionsFragment);
	}

	@Test
	public void aRefusedBluetoothPermissionIsNotAskedAgain()
	{
		LauncherMultiplayerFragment menu = openLocalPage();
		Launcher launcher = (Launcher) menu.requireActivity();
		menu.nameField.setText("Ann");
		menu.bluetoothButton.performClick();
		idle();
		Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
		// The refusal echoes the requested names with a single PERMISSION_DENIED code.
		shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, request.getStringArrayExtra(NAMES))
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
		idle();
		// After a refusal no further request is started and the menu stays shown.
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());
		assertTrue(launcher.getCurrentFragment() instanceof LauncherMultiplayerFragment);
	}

	/** Start with Bluetooth hardware, Two players, then Local. */
	private static LauncherMultiplayerFragment openLocalPage()
	{
		// The Bluetooth feature is set before the Launcher is built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		((LauncherFragment) launcher.getCurrentFragment()).infoButton.performClick();
		idle();
		LauncherMultiplayerFragment menu = (LauncherMultiplayerFragment) launcher.getCurrentFragment();
		menu.localButton.performClick();
		return menu;
	}

	/** Allows the pending permission request the way the system answers it, through the activity result. */
	private static String allowRequest(Launcher launcher)
	{
		Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
		String[] names = request.getStringArrayExtra(NAMES);
		// Granting in the shadow application makes later permission checks pass, while the result
		// intent tells the Launcher the answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
		idle();
		// The first name asked for, letting the caller tell two requests apart.
		return names[0];
	}

	private static void idle()
	{
		// Runs the tasks already due on the main looper, without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
