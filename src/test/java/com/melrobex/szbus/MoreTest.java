/*
 * Tests the More tab's version text and feedback badge, and the feedback thread screen. The badge
 * is seeded through stored preferences before MainActivity starts, and opening feedback must hide
 * the badge and record every cached comment as seen.
 */
package com.melrobex.szbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More tab and its feedback badge, and the feedback thread. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void versionAndTheBadgeCountingNewComments() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Seeds the count of comments already seen, before MainActivity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("comment_count", 3).commit();
		// Five cached comments against 3 already seen make the expected badge 2.
		app.getSharedPreferences("feedback_thread", 0).edit()
				.putString("comments", "[\"a\",\"b\",\"c\",\"d\",\"e\"]").commit();
		MainActivity main = StartApp.launch();
		main.findViewById(R.id.setBtn).performClick();
		assertEquals("V1.0", LineTest.text(main, R.id.textView5));

		View feedback = main.findViewById(R.id.btn_feedback);
		TextView badge = (TextView) ((ViewGroup) feedback.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		feedback.performClick();
		// Opening the thread marks all five as seen: the badge hides and the stored count becomes
		// 5.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("comment_count", 0));
		Intent thread = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());

		// Opened again with no new comment, the stored count stays.
		StartApp.launch().findViewById(R.id.btn_feedback).performClick();
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("comment_count", 0));
	}

	@Test
	public void aSentCommentIsListedAndEmptyTextIsNotSent() throws Exception {
		ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		ListView comments = (ListView) thread.findViewById(R.id.lv_comments);
		TextView text = (TextView) thread.findViewById(R.id.et_comment);
		// Only spaces, which trim to nothing, so no comment is sent and the list stays empty.
		text.setText("  ");
		thread.findViewById(R.id.btn_send).performClick();
		assertEquals(0, comments.getAdapter().getCount());

		text.setText("末班车能晚一点吗");
		thread.findViewById(R.id.btn_send).performClick();
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("末班车能晚一点吗", comments.getAdapter().getItem(0));
		assertEquals("", text.getText().toString());
		// A new activity syncs again and still lists the comment, so it outlived the first screen.
		ThreadActivity again = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		assertEquals(1, ((ListView) again.findViewById(R.id.lv_comments)).getAdapter().getCount());
	}
}
