/*
 * Tests favourites in Robolectric against a test server started once for the class. A checkbox on
 * a realtime result row adds and removes a pair in the favor database. The favourites tab lists
 * stored pairs, refreshes them from the server on a button or a tap, and deletes a pair on a
 * swipe. Rows are read from live views, so the tests wait with StartApp.idleUntil until the
 * asynchronous answers have filled them.
 */
package com.melrobex.szbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrobex.busline.Favor;
import com.melrobex.sql.DBOpenHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites from the realtime rows, and the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@BeforeClass
	public static void server() throws Exception {
		StartApp.serverUp();
	}

	@Test
	public void theRealtimeCheckboxAddsAndRemovesTheFavourite() throws Exception {
		MainActivity main = StartApp.launch();
		// Opens the same database file the app uses, named favor, to check what the clicks stored.
		DBOpenHelper favourites = new DBOpenHelper(main, "favor", null, 1);
		ListView rows = RealtimeTest.search(main, "察院场", "", 2);
		int position = "1".equals(((com.melrobex.busline.RtBusInfo) rows.getAdapter().getItem(0)).line) ? 0 : 1;
		// The row view is built straight from the adapter, and this same checkbox is clicked again
		// later to remove the favourite.
		CheckBox check = (CheckBox) rows.getAdapter().getView(position, null, rows).findViewById(R.id.ckbox_favourite);
		check.performClick();
		assertTrue(favourites.isBusExistInDB("1", "察院场"));
		ListView favorList = (ListView) main.findViewById(R.id.favorlistView);
		main.findViewById(R.id.favorBtn).performClick();
		assertEquals(1, favorList.getAdapter().getCount());
		assertEquals("察院场", ((Favor) favorList.getAdapter().getItem(0)).favStop);

		main.findViewById(R.id.rtBusBtn).performClick();
		check.performClick();
		assertFalse(favourites.isBusExistInDB("1", "察院场"));
		main.findViewById(R.id.favorBtn).performClick();
		assertEquals(0, favorList.getAdapter().getCount());
	}

	@Test
	public void refreshAndTapAskTheServerAndASwipeDeletes() throws Exception {
		DBOpenHelper favourites = new DBOpenHelper(RuntimeEnvironment.getApplication(), "favor", null, 1);
		favourites.addToFavorite("快1", "火车站");
		favourites.addToFavorite("1", "察院场");
		MainActivity main = StartApp.launch();
		ListView favorList = (ListView) main.findViewById(R.id.favorlistView);
		// Waits until both rows are laid out; before that getChildAt returns null.
		StartApp.idleUntil(() -> favorList.getChildCount() == 2);

		View express = favorList.getChildAt(0);
		assertEquals("快1", text(express, R.id.favline));
		assertEquals("线", text(express, R.id.line_1));
		// "-" shows until the server has answered for this row.
		assertEquals("-", text(express, R.id.result1));
		express.findViewById(R.id.btn_refresh).performClick();
		StartApp.idleUntil(() -> !"-".equals(text(favorList.getChildAt(0), R.id.result1))
				&& !"-".equals(text(favorList.getChildAt(0), R.id.result2)));
		assertEquals("进站", text(favorList.getChildAt(0), R.id.result1));
		assertEquals("1", text(favorList.getChildAt(0), R.id.result2));

		favorList.performItemClick(favorList.getChildAt(1), 1, 1);
		StartApp.idleUntil(() -> !"-".equals(text(favorList.getChildAt(1), R.id.result1)));
		View line1 = favorList.getChildAt(1);
		assertEquals("路", text(line1, R.id.line_1));
		assertEquals("2", text(line1, R.id.result1));
		assertEquals(View.VISIBLE, line1.findViewById(R.id.stop_1).getVisibility());
		assertEquals(R.drawable.icon_bus_sgj,
				shadowOf(((ImageView) line1.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

		// Swiping the first row deletes only 快1 at 火车站; the other pair stays stored.
		swipe(favorList, favorList.getChildAt(0));
		StartApp.idleUntil(() -> favorList.getAdapter().getCount() == 1);
		assertFalse(favourites.isBusExistInDB("快1", "火车站"));
		assertTrue(favourites.isBusExistInDB("1", "察院场"));
	}

	/** Drags a row most of the way across the list, as a finger does. */
	private static void swipe(ListView list, View row) {
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		// Aims 10 pixels inside the list's left edge at the row's vertical centre, in screen
		// coordinates as raw events carry them.
		float y = at[1] + row.getTop() + row.getHeight() / 2f, x = at[0] + 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Eight moves of a tenth of the width each end 80% of the way across, past the half-width
		// distance that dismisses, with y held fixed so the drag is purely sideways.
		for (int step = 1; step <= 8; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 40, MotionEvent.ACTION_MOVE,
					x + step * list.getWidth() / 10f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP,
				x + 8 * list.getWidth() / 10f, y, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
