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

/** J1 start and J2 database update. */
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
		assertEquals(5, lines.getAdapter().getCount());
		assertEquals("4路", ((BusLine) lines.getAdapter().getItem(4)).name);
	}

	static ListView lineList(MainActivity main) {
		return (ListView) ((ViewFlipper) main.findViewById(R.id.flipper)).getChildAt(1);
	}
}
