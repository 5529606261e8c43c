/*
 * Exercises the realtime tab of MainActivity under Robolectric, against the stub server that
 * server() starts once for the class. Each test launches the app through StartApp.launch. Then
 * search types a stop and a line, fires the search key and pumps the main looper until the list
 * holds the expected number of rows and the progress hint is gone; assertRow then reads one row's
 * two directions. The last test enters from BusDetailsActivity instead: the intent that activity
 * records is handed to onNewIntent by hand, because Robolectric only records started activities
 * and never starts them.
 */
package com.melrobex.szbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melrobex.busline.RtBusInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Realtime answers, and the jump to them from a line's details. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {

	@BeforeClass
	public static void server() throws Exception {
		StartApp.serverUp();
	}

	@Test
	public void eachLineOfTheStopIsAskedForBothDirections() throws Exception {
		MainActivity main = StartApp.launch();
		// An empty line field gives one row per line at the stop, so 察院场 is expected to answer
		// with 2 rows.
		ListView rows = search(main, "察院场", "", 2);
		assertRow(rows, "1", "南站台", "2", "北站台", "1");
		assertRow(rows, "2", "南站台", "1", "北站台", "无车");
		assertEquals(View.GONE, main.findViewById(R.id.rt_pb_hint).getVisibility());
		assertEquals("石路", firstOffered(main, R.id.rtStop_name, "石"));
		assertEquals("快线1号", firstOffered(main, R.id.rtLine_name, "快"));
	}

	/** What a field's drop-down offers first for the typed text. */
	private static String firstOffered(MainActivity main, int field, String typed) {
		CursorAdapter adapter = (CursorAdapter) ((AutoCompleteTextView) main.findViewById(field)).getAdapter();
		// runQueryOnBackgroundThread is called straight on the test thread, so it gives the cursor
		// the filter would build without waiting for asynchronous filtering.
		Cursor offered = adapter.runQueryOnBackgroundThread(typed);
		// The result of moveToFirst is not checked, so the typed text must match at least one
		// entry for convertToString to read a row.
		offered.moveToFirst();
		String first = adapter.convertToString(offered).toString();
		// The cursor never went into the adapter, so the test owns it and closes it here.
		offered.close();
		return first;
	}

	@Test
	public void aBusAtTheStopIsComing() throws Exception {
		ListView rows = search(StartApp.launch(), "乐桥", "1", 1);
		// At 乐桥 both directions answer 进站, so neither direction shows its 站 view.
		assertRow(rows, "1", "南站台", "进站", "北站台", "进站");
	}

	@Test
	public void anUnknownLineAStopWithoutCodesAndAnEmptyStopListNothing() throws Exception {
		MainActivity main = StartApp.launch();
		search(main, "察院场", "3", 0);
		assertEquals("未知的站台或线路", ShadowToast.getTextOfLatestToast());
		// 宝带桥 with no line also lists nothing and leaves textView1 visible; the empty search below
		// must hide it again.
		search(main, "宝带桥", "", 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView1).getVisibility());
		ListView rows = search(main, "乐桥", "1", 1);
		// Waiting until the row is actually laid out makes the later zero-children check show a
		// real removal, not a list that was never drawn.
		StartApp.idleUntil(() -> rows.getChildCount() == 1);
		// Clearing both fields empties the adapter at once, but the laid-out row goes only after
		// another layout pass, hence the second wait.
		search(main, "", "", 0);
		assertEquals(View.GONE, main.findViewById(R.id.textView1).getVisibility());
		assertEquals(0, rows.getAdapter().getCount());
		// The earlier answer is no longer shown.
		StartApp.idleUntil(() -> rows.getChildCount() == 0);
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void aStopTappedInTheDetailsIsQueriedOnTheRealtimeTab() throws Exception {
		MainActivity main = StartApp.launch();
		BusDetailsActivity details = LineTest.openDetails(main, 0);
		ListView stops = (ListView) details.findViewById(R.id.stopListView);
		// Position 2 is the third stop in the first line's details, which the assertions below
		// show to be 察院场.
		stops.performItemClick(stops.getAdapter().getView(2, null, stops), 2, 2);
		Intent realtime = shadowOf(details).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), realtime.getComponent().getClassName());

		// The recorded intent is delivered by hand, as it would reach the running MainActivity.
		main.onNewIntent(realtime);
		// Child 3 of the flipper is the realtime page, the same index that TabsTest gives
		// rtBusBtn.
		assertEquals(3, ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals("实时查询", LineTest.text(main, R.id.title));
		assertEquals("察院场", LineTest.text(main, R.id.rtStop_name));
		assertEquals("1", LineTest.text(main, R.id.rtLine_name));
		ListView rows = (ListView) main.findViewById(R.id.rtListView);
		// The query starts only from onNewIntent, so the row arrives after the looper has run the
		// server's answer.
		StartApp.idleUntil(() -> rows.getAdapter().getCount() == 1);
		assertRow(rows, "1", "南站台", "2", "北站台", "1");
	}

	/** Types a stop and a line into the realtime tab and presses search. */
	static ListView search(MainActivity main, String stop, String line, int expectedRows) throws Exception {
		// Clicking rtBusBtn first shows the realtime page, whatever page the activity was on.
		main.findViewById(R.id.rtBusBtn).performClick();
		((TextView) main.findViewById(R.id.rtStop_name)).setText(stop);
		TextView lineName = (TextView) main.findViewById(R.id.rtLine_name);
		lineName.setText(line);
		// The search is started by the line field's search action, not by a button.
		lineName.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView rows = (ListView) main.findViewById(R.id.rtListView);
		// The wait also needs rt_pb_hint gone, so a count reached while the query still runs does
		// not end it; idleUntil gives up silently, so a timeout shows as the assertion below
		// failing.
		StartApp.idleUntil(() -> rows.getAdapter().getCount() >= expectedRows
				&& main.findViewById(R.id.rt_pb_hint).getVisibility() == View.GONE);
		assertEquals(expectedRows, rows.getAdapter().getCount());
		return rows;
	}

	/** Checks a line's row as shown: a count is followed by 站, 进站 and 无车 stand alone. */
	static void assertRow(ListView rows, String line, String... directionsAndAnswers) {
		int position = 0;
		// Scans the adapter for the row of the given line with no bound check, so the line must be
		// listed.
		while (!line.equals(((RtBusInfo) rows.getAdapter().getItem(position)).line)) {
			position++;
		}
		View row = rows.getAdapter().getView(position, null, rows);
		// For each direction, the ids are its label, its answer, and the view that shows 站 after a
		// count.
		int[][] ids = { { R.id.direction1, R.id.result1, R.id.stop_1 }, { R.id.direction2, R.id.result2, R.id.stop_2 } };
		for (int d = 0; d < 2; d++) {
			assertEquals(directionsAndAnswers[2 * d], ((TextView) row.findViewById(ids[d][0])).getText().toString());
			String answer = directionsAndAnswers[2 * d + 1];
			assertEquals(answer, ((TextView) row.findViewById(ids[d][1])).getText().toString());
			// Only an all-digit answer such as "2" keeps the 站 view VISIBLE; for 进站 or 无车 it must
			// be GONE, not just INVISIBLE.
			assertEquals(answer.matches("\\d+") ? View.VISIBLE : View.GONE, row.findViewById(ids[d][2]).getVisibility());
		}
	}
}
