/*
 * Opens the rules screen from the main menu's button and checks its layout: a title first, more
 * than two children, the Close button last, and Close returning to the menu.
 */
package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zallalio.games.pipix.launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class InstructionsFragmentTest
{
	@Test
	public void theMenuButtonOpensTheRulesAndCloseReturns()
	{
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		((LauncherFragment) launcher.getCurrentFragment()).instructionsButton.performClick();
		// Idling runs the pending fragment transaction so getCurrentFragment returns the rules
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		InstructionsFragment rules = (InstructionsFragment) launcher.getCurrentFragment();
		assertEquals("How to play", ((TextView) rules.container.getChildAt(0)).getText().toString());
		assertTrue(rules.container.getChildCount() > 2);
		// assertSame requires the very Close button as the container's last child.
		assertSame(rules.closeButton, rules.container.getChildAt(rules.container.getChildCount() - 1));

		rules.closeButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.getCurrentFragment() instanceof LauncherFragment);
	}
}
