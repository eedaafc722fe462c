/*
 * Starts the Launcher under Robolectric with native graphics, checks that the first page shown is
 * the mode picker, draws the window into target/start.png and then checks that the launcher has a
 * sound player after a pause and resume.
 */
package com.zallalio.games.pipix.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.launch.LauncherFragment;

/**
 * The program's start in its host: Robolectric launches the Launcher, and a PNG of the window
 * shows what a person would see (README: Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void theLauncherOpensTheMainMenu() throws Exception
	{
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		// Runs the work posted during setup so the current fragment is the menu before it is read.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

		LauncherFragment menu = (LauncherFragment) launcher.getCurrentFragment();
		assertEquals(LauncherFragment.Mode.PickMode, menu.mode);
		ViewAnimator pages = menu.modeSwitcher;
		assertEquals(menu.pickIndex, pages.getDisplayedChild());

		View window = launcher.getWindow().getDecorView();
		// With NATIVE graphics the draw produces real pixels; the bitmap takes the decor view's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Launcher window: " + png);

		// The sound player is checked only after this pause and resume have run.
		controller.pause().resume();
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.soundPlayer != null);
	}
}
