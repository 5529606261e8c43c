/*
 * Tests the line list tab, the search and the details screen against the bundled test data, which
 * holds four lines. Details are opened the way a real tap opens them: the click on the line list
 * records an intent, and openDetails builds a BusDetailsActivity from that intent. Views and
 * adapter items are read directly, with no scrolling.
 */
package com.melrobex.szbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrobex.busline.BusLine;
import com.melrobex.busline.Stop;
import com.melrobex.sql.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The line list, line search and line details. */
@RunWith(RobolectricTestRunner.class)
public class LineTest {

	@Test
	public void everyLineIsListedWithItsCompanyAndOpensItsDetails() throws Exception {
		MainActivity main = StartApp.launch();
		main.findViewById(R.id.searchBtn).performClick();
		ListView lines = StartTest.lineList(main);
		// Row 2 of the four is the line named 快线1号, whose id is 3.
		assertEquals(4, lines.getAdapter().getCount());
		View row = lines.getAdapter().getView(2, null, lines);
		assertEquals("快线1号", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(R.drawable.icon_bus_xqgj,
				shadowOf(((ImageView) row.findViewById(R.id.iv_gjgs)).getDrawable()).getCreatedFromResId());

		lines.performItemClick(row, 2, 2);
		// Robolectric records the intent instead of starting the activity, so its extras can be
		// read here.
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(BusDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("快线1号", details.getStringExtra("name"));
		// The id is carried as a string extra, not as an int.
		assertEquals("3", details.getStringExtra("_id"));
	}

	@Test
	public void searchFiltersTheListAndIsRemembered() throws Exception {
		MainActivity main = StartApp.launch();
		main.findViewById(R.id.searchBtn).performClick();
		ListView lines = StartTest.lineList(main);

		// The query has spaces around it and still matches one line, so the search trims it.
		main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " 快 "));
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("快线1号", ((BusLine) lines.getAdapter().getItem(0)).name);
		assertEquals(View.VISIBLE, main.findViewById(R.id.backBtn).getVisibility());
		Uri suggestions = Uri.parse("content://" + MySearchSuggestionProvider.AUTHORITY + "/suggestions");
		// The suggestion is saved asynchronously, so the test waits until the provider returns a
		// row.
		StartApp.idleUntil(() -> count(main, suggestions) > 0);
		assertEquals(1, count(main, suggestions));

		main.findViewById(R.id.backBtn).performClick();
		assertEquals(4, lines.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.backBtn).getVisibility());

		// A query that matches nothing shows a toast and leaves the full list in place.
		main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "99"));
		assertEquals("没有相关的线路或站台,搜索无效...", ShadowToast.getTextOfLatestToast());
		assertEquals(4, lines.getAdapter().getCount());
	}

	private static int count(MainActivity main, Uri uri) {
		Cursor c = main.getContentResolver().query(uri, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void detailsShowOneDirectionAndTheCheckboxSwitchesIt() throws Exception {
		BusDetailsActivity details = openDetails(StartApp.launch(), 0);
		// Unchecked, the screen shows the first direction, running from 火车站 to 南门.
		assertEquals("1路", ((TextView) details.findViewById(R.id.subtitle)).getText().toString());
		assertEquals("火车站", text(details, R.id.tv_sstop));
		assertEquals("05:30", text(details, R.id.tv_stime));
		assertEquals("南门", text(details, R.id.tv_estop));
		assertEquals("约10分钟一班", text(details, R.id.tv_note));
		assertEquals("1元", text(details, R.id.tv_piao));
		ListView stops = (ListView) details.findViewById(R.id.stopListView);
		assertEquals(6, stops.getAdapter().getCount());
		assertEquals("火车站", ((Stop) stops.getAdapter().getItem(0)).zhan);
		View third = stops.getAdapter().getView(2, null, stops);
		assertEquals("察院场(观前街)", ((TextView) third.findViewById(R.id.stopname)).getText().toString());

		((CheckBox) details.findViewById(R.id.ckbox)).setChecked(true);
		// Checking the box switches to the other direction, which starts at 南门 at 06:00, and the
		// stop list now begins there.
		assertEquals("南门", text(details, R.id.tv_sstop));
		assertEquals("06:00", text(details, R.id.tv_stime));
		assertEquals("南门", ((Stop) stops.getAdapter().getItem(0)).zhan);
		assertTrue(((CheckBox) details.findViewById(R.id.ckbox)).isChecked());
	}

	@Test
	public void aLineWithOnlyTheWayBackOpensOnIt() throws Exception {
		MainActivity main = StartApp.launch();
		// Deleting the cnbus rows of kind 1 for line id 4 leaves that line with only its other
		// direction.
		new MyDatabase(main).getWritableDatabase().delete("cnbus", "xid = ? AND kind = ?", new String[] { "4", "1" });
		BusDetailsActivity details = openDetails(main, 3);
		// With no stops in the first direction, the details open already checked.
		assertTrue(((CheckBox) details.findViewById(R.id.ckbox)).isChecked());
		assertEquals("宝带桥", text(details, R.id.tv_sstop));
		ListView stops = (ListView) details.findViewById(R.id.stopListView);
		assertEquals("宝带桥", ((Stop) stops.getAdapter().getItem(0)).zhan);
	}

	/** Opens the details of a line as a tap on the line list does. */
	static BusDetailsActivity openDetails(MainActivity main, int position) {
		ListView lines = StartTest.lineList(main);
		// Passes the item view and its position as a real tap would, using the position again as
		// the id.
		lines.performItemClick(lines.getAdapter().getView(position, null, lines), position, position);
		// setup runs the activity through create, start and resume with the recorded intent.
		return Robolectric.buildActivity(BusDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
