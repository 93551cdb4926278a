/*
 * Starts ApiServer on the port taken from the base_url resource, then builds the activity that the
 * launcher intent names. It prints the visible texts depth first and renders the decor view at 480
 * by 800 into a PNG. The server is stopped in finally, so a failed launch or write does not leave
 * the port bound.
 */
package com.priverix.polocpi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

import apiserver.ApiServer;

/**
 * The host's part of starting the app (run it with `mvn -q test -Dtest=Start`): the API server stand-in on
 * loopback, then the manifest's launcher activity with Base as the application; prints the texts on the screen
 * and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Base base = (Base) RuntimeEnvironment.getApplication();
		// The server listens on the same port that the app's base_url points at, so the app's
		// requests reach it.
		ApiServer server = new ApiServer(URI.create(base.getString(R.string.base_url)).getPort());
		server.start();
		try {
			Intent launch = base.getPackageManager().getLaunchIntentForPackage(base.getPackageName());
			// The class is resolved from the launcher intent at run time, so whichever activity
			// the manifest marks as launcher is the one started.
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			View screen = activity.getWindow().getDecorView();
			System.out.println("Title: " + activity.getTitle());
			print(screen);
			// An exact measure and layout at the bitmap's size are needed before drawing;
			// otherwise the view has no size to draw into.
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The target directory must already exist, because FileOutputStream does not create
			// it.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * A view that is not VISIBLE is skipped along with its whole subtree. An empty TextView prints
	 * its hint in brackets instead of its text.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
