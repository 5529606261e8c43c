/*
 * Holds the helpers that every test class here shares, plus a runnable start that saves a picture
 * of the first screen. serverUp starts the stub server once per JVM. launch follows the intent
 * that InitPage records into a new MainActivity. idleUntil pumps the main looper so that server
 * and background callbacks land before assertions. start seeds the online parameter and launches,
 * then lays the window out at 480 by 800 and draws it with the native graphics that GraphicsMode
 * NATIVE enables.
 */
package com.melrobex.szbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: InitPage launched as the launcher does, followed into MainActivity, whose screen is
 * written to target/screen.png. -Dszdbversion=N sets that online parameter first. Not a test:
 * run it with the README's start command, with the stub server up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The value is written before launch so that InitPage already sees it on start.
		String version = System.getProperty("szdbversion");
		if (version != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.ONLINE_CONFIG, 0).edit()
					.putString("szdbversion", version).commit();
		}
		Activity main = launch();
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view is measured and laid out at exactly the bitmap's size, so drawing fills
		// the whole picture.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		decor.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("MainActivity shown; screen written to target/screen.png");
	}

	/** Starts the stub server in this JVM unless it is up already. */
	static void serverUp() throws IOException {
		try {
			// A BindException means the server's port is taken, which is read as the server
			// already running; any other IOException propagates.
			StubServer.main(new String[0]);
		} catch (BindException e) {
			// started by the README's start command or an earlier test
		}
	}

	/** Runs the main looper until done holds, for HTTP, AsyncTask and animation callbacks. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs at most 100 rounds. Each round advances the looper clock by 100 ms and sleeps 20 ms
		// of real time so that threads outside the looper can finish, giving about 10 s of looper
		// time in all. The method returns without failing when done never holds, so callers assert
		// afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Starts InitPage from the launcher and follows it, download included, into MainActivity. */
	static MainActivity launch() throws InterruptedException {
		// Same action and category as a launcher tap, aimed at InitPage.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), InitPage.class);
		InitPage init = Robolectric.buildActivity(InitPage.class, launcher).setup().get();
		// InitPage may download a database first, so this waits until it has asked to start the
		// next activity.
		idleUntil(() -> shadowOf(init).peekNextStartedActivity() != null);
		Intent next = shadowOf(init).getNextStartedActivity();
		// Robolectric only records the started intent; MainActivity is built from that intent here
		// so it gets the same extras.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}
}
