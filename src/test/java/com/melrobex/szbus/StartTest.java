/*
 * Checks the first start and the database update, with each test launching through StartApp
 * against the stub server. The update tests set the online parameter szdbversion to 2 in the
 * MobclickAgent config preferences before launching, while the shipped database is version 1.
 * Robolectric gives each test a fresh application, so preferences do not leak between tests.
 * System properties do leak, which is why the proxy settings are cleared in a finally block.
 */
package com.melrobex.szbus;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melrobex.busline.BusLine;
import com.melrobex.sql.MyDatabase;
import com.umeng.analytics.MobclickAgent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start and the database update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		StartApp.serverUp();
	}

	@Test
	public void initPageOpensMainActivityOnTheShippedDatabase() throws Exception {
		MainActivity main = StartApp.launch();
		assertEquals("苏州公交", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals("1", new MyDatabase(main).getDBVersion());
		// The shipped database lists 4 lines.
		assertEquals(4, lineList(main).getAdapter().getCount());
		// Launched again, InitPage's intent reaches the running MainActivity (singleTask).
		main.onNewIntent(new Intent(main, MainActivity.class));
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());
	}

	@Test
	public void newerDatabaseIsDownloadedAndListed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MobclickAgent.ONLINE_CONFIG, 0).edit().putString("szdbversion", "2").commit();
		MainActivity main = StartApp.launch();
		assertEquals("2", new MyDatabase(main).getDBVersion());
		ListView lines = lineList(main);
		// The downloaded database has a fifth line, 4路, last at index 4.
		assertEquals(5, lines.getAdapter().getCount());
		assertEquals("4路", ((BusLine) lines.getAdapter().getItem(4)).name);
	}

	@Test
	public void aFailedDownloadIsToldAndTheShippedDatabaseStays() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MobclickAgent.ONLINE_CONFIG, 0).edit().putString("szdbversion", "2").commit();
		// No route to the data server: every connection goes through a proxy that is not there.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		MainActivity main;
		try {
			main = StartApp.launch();
		} finally {
			// Cleared in finally so later tests in the same JVM do not inherit the dead proxy,
			// even when launch throws.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// The failure is reported only by toast; the version and line count below stay at the
		// shipped 1 and 4.
		assertEquals("线路更新失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("1", new MyDatabase(main).getDBVersion());
		assertEquals(4, lineList(main).getAdapter().getCount());
	}

	static ListView lineList(MainActivity main) {
		// Child 1 of the flipper is the line list page, the one that searchBtn shows in TabsTest.
		return (ListView) ((ViewFlipper) main.findViewById(R.id.flipper)).getChildAt(1);
	}
}
