/*
 * Runs transfer searches on the transfer tab and checks the plans, the empty hint and the mail
 * intent. The answers follow the stub MKSearch network: first a plan for each line that holds both
 * stops, then one-change plans. Each leg's count is how many places apart its stops stand on the
 * line. The stub posts its result to the main looper, so tests wait with StartApp.idleUntil, or
 * use a single idle where nothing should start.
 */
package com.melrobex.szbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transfer plans, and sending them. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	@Test
	public void stopsOnOneLineGiveADirectPlanAndOthersAChange() throws Exception {
		MainActivity main = StartApp.launch();
		main.findViewById(R.id.stsBtn).performClick();
		ListView plans = (ListView) main.findViewById(R.id.ListView01);

		TextView toStop = fill(main, "南门", "火车站");
		// imageButton1 swaps the two fields, so the search below runs from 火车站 to 南门.
		main.findViewById(R.id.imageButton1).performClick();
		assertEquals("火车站", LineTest.text(main, R.id.frStop_ac));
		assertEquals("南门", LineTest.text(main, R.id.toStop_ac));
		toStop.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StartApp.idleUntil(() -> plans.getAdapter().getCount() > 0);
		assertEquals("共有1个换乘方案", LineTest.text(main, R.id.caseTitle));
		// On 1路, 火车站 is at index 1 and 南门 at index 6, 5 places apart, hence 5站.
		assertLegs(plans, 0, "乘坐1路从火车站上车，在南门下车", "5站");
		assertEquals(View.GONE, main.findViewById(R.id.ss_pb_hint).getVisibility());

		search(main, "北寺塔", "东环路");
		StartApp.idleUntil(() -> plans.getAdapter().getCount() == 3);
		assertEquals("共有3个换乘方案", LineTest.text(main, R.id.caseTitle));
		// 北寺塔 and 东环路 share no line, so all three plans have a change: first 1路 then 2路 at 察院场,
		// then 4路 then 2路 at 广济桥 and at 石路. In the first plan, 察院场 to 东环路 on 2路 is index 3 to 5,
		// hence 2站.
		assertLegs(plans, 0, "乘坐1路从北寺塔上车，在察院场下车", "1站", "换乘2路从察院场上车，在东环路下车", "2站");
	}

	@Test
	public void noPlanShowsTheRedHintAndAnUnknownStopStartsNothing() throws Exception {
		MainActivity main = StartApp.launch();
		main.findViewById(R.id.stsBtn).performClick();
		ListView plans = (ListView) main.findViewById(R.id.ListView01);
		search(main, "火车站", "不存在");
		// No search should start for an unknown stop, so one plain idle is enough before checking
		// that the title stayed empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", LineTest.text(main, R.id.caseTitle));
		assertEquals(View.GONE, main.findViewById(R.id.ss_pb_hint).getVisibility());

		// A successful search fills the list first, so the next check shows the no-plan answer
		// replacing rows.
		search(main, "火车站", "南门");
		StartApp.idleUntil(() -> plans.getAdapter().getCount() > 0);
		search(main, "狮山路", "宝带桥");
		// 狮山路 is only on 快线1号 and 宝带桥 only on 3路, and those lines share no stop, so there is no
		// plan; the wait is for the empty view to be set.
		StartApp.idleUntil(() -> plans.getEmptyView() != null);
		TextView hint = (TextView) plans.getEmptyView();
		assertEquals("暂无换乘方案", hint.getText().toString());
		assertEquals(Color.RED, hint.getCurrentTextColor());
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(0, plans.getAdapter().getCount());
		// With no plan, the mail button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.mailBtn).getVisibility());

		// A second search without a plan shows the same hint once.
		int views = ((ViewGroup) plans.getParent()).getChildCount();
		search(main, "狮山路", "宝带桥");
		shadowOf(Looper.getMainLooper()).idle();
		// The list's parent keeps its child count, so the hint view was not added a second time.
		assertEquals(views, ((ViewGroup) plans.getParent()).getChildCount());
	}

	@Test
	public void theMailButtonSendsThePlans() throws Exception {
		MainActivity main = StartApp.launch();
		main.findViewById(R.id.stsBtn).performClick();
		ListView plans = (ListView) main.findViewById(R.id.ListView01);
		search(main, "火车站", "南门");
		StartApp.idleUntil(() -> plans.getAdapter().getCount() > 0);
		View mail = main.findViewById(R.id.mailBtn);
		// The mail button shows on this tab while plans are listed; it is GONE on the favourites
		// tab and shows again on return.
		assertEquals(View.VISIBLE, mail.getVisibility());
		main.findViewById(R.id.favorBtn).performClick();
		assertEquals(View.GONE, mail.getVisibility());
		main.findViewById(R.id.stsBtn).performClick();
		assertEquals(View.VISIBLE, mail.getVisibility());

		mail.performClick();
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("共有1个换乘方案", send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("来自苏州公交App的换乘查询结果\n\n"));
		// The text ends with the route, the count, and each plan numbered from 1 with one line per
		// leg; stop counts are left out.
		assertTrue(text, text.endsWith("火车站 --> 南门\n共有1个换乘方案\n方案1\n乘坐1路从火车站上车，在南门下车\n"));

		// The next search's text replaces this one, with every leg of each plan.
		search(main, "北寺塔", "东环路");
		StartApp.idleUntil(() -> plans.getAdapter().getCount() == 3);
		mail.performClick();
		text = shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("来自苏州公交App的换乘查询结果\n\n北寺塔 --> 东环路\n共有3个换乘方案\n方案1\n"
				+ "乘坐1路从北寺塔上车，在察院场下车\n换乘2路从察院场上车，在东环路下车\n方案2\n"));
	}

	private static void search(MainActivity main, String from, String to) {
		// The search key is pressed on the destination field, which starts the query with both
		// fields as typed.
		fill(main, from, to).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Types the two stops; returns the destination field, whose search key starts the search. */
	private static TextView fill(MainActivity main, String from, String to) {
		((TextView) main.findViewById(R.id.frStop_ac)).setText(from);
		TextView toStop = (TextView) main.findViewById(R.id.toStop_ac);
		toStop.setText(to);
		return toStop;
	}

	/** Checks the legs of a plan as its row shows them: the text and the count of stops. */
	private static void assertLegs(ListView plans, int position, String... legs) {
		View row = plans.getAdapter().getView(position, null, plans);
		assertEquals("方案" + (position + 1), ((TextView) row.findViewById(R.id.caseno)).getText().toString());
		ViewGroup items = (ViewGroup) row.findViewById(R.id.layout_buscase);
		// legs holds each leg's text and stop count in pairs, so a plan of n legs needs 2n
		// strings.
		assertEquals(legs.length / 2, items.getChildCount());
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			// Legs are numbered from 1 within their row.
			assertEquals(String.valueOf(i + 1), ((TextView) item.findViewById(R.id.tv_no)).getText().toString());
			assertEquals(legs[2 * i], ((TextView) item.findViewById(R.id.tv_case)).getText().toString());
			assertEquals(legs[2 * i + 1], ((TextView) item.findViewById(R.id.tv_count)).getText().toString());
		}
	}
}
