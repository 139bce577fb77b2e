/*
 * Resolves the launcher activity from the package manager's launch intent rather than naming a
 * class. It builds the activity through setup and visible, then idles the main looper so queued
 * work has run before the menu is read. It prints each menu row's section title, or its item label
 * indented two spaces, and draws the whole window into a bitmap saved as PNG.
 */
package com.brinorix.odesk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher would, prints the menu rows on screen and saves a
 * screenshot to target/start.png. Run by README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + activity.getLocalClassName() + ", menu rows on screen:");
		ViewGroup menu = activity.findViewById(R.id.slidingmenu_view);
		// Only rows the list has created as child views are printed, so rows outside the visible
		// area are left out.
		for (int row = 0; row < menu.getChildCount(); row++)
			for (int id : new int[] { R.id.slidingmenu_section_title, R.id.slidingmenu_sectionitem_label }) {
				TextView text = menu.getChildAt(row).findViewById(id);
				if (text != null)
					System.out.println((id == R.id.slidingmenu_section_title ? "" : "  ") + text.getText());
			}
		View screen = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws when width or height is 0, so the decor view must be laid out
		// by now.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream creates no folders,
		// so target must already exist.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
