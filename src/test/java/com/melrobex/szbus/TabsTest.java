/*
 * Clicks each of MainActivity's five tab buttons and checks the page, the title, the icons and the
 * title-bar buttons, then checks the search key. BUTTONS, PLAIN, HIGHLIGHTED and TITLES are
 * parallel arrays: entry i belongs to the tab whose page is flipper child i.
 */
package com.melrobex.szbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The five tab buttons, the title bar's buttons and the search key. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private static final int[] BUTTONS = { R.id.favorBtn, R.id.searchBtn, R.id.stsBtn, R.id.rtBusBtn, R.id.setBtn };
	private static final int[] PLAIN = { R.drawable.nav_favourite, R.drawable.nav_route, R.drawable.nav_trasfer,
			R.drawable.nav_time, R.drawable.nav_setting };
	private static final int[] HIGHLIGHTED = { R.drawable.nav_favourite_pre, R.drawable.nav_route_pre,
			R.drawable.nav_trasfer_pre, R.drawable.nav_time_pre, R.drawable.nav_setting_pre };
	private static final String[] TITLES = { "我的收藏", "苏州公交", "公交换乘", "实时查询", "更多" };

	@Test
	public void eachButtonShowsItsPageTitleAndIcon() throws Exception {
		MainActivity main = StartApp.launch();
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		// Visits every tab once, from last to first, so that each click lands on a page other than
		// the one just shown.
		for (int tab = BUTTONS.length - 1; tab >= 0; tab--) {
			main.findViewById(BUTTONS[tab]).performClick();
			assertEquals(tab, flipper.getDisplayedChild());
			assertEquals(TITLES[tab], ((TextView) main.findViewById(R.id.title)).getText().toString());
			for (int other = 0; other < BUTTONS.length; other++) {
				ImageButton button = (ImageButton) main.findViewById(BUTTONS[other]);
				// getCreatedFromResId gives the resource a drawable was loaded from; only the
				// clicked button carries its _pre icon, and every other button its plain one.
				assertEquals(other == tab ? HIGHLIGHTED[other] : PLAIN[other],
						shadowOf(button.getDrawable()).getCreatedFromResId());
			}
			// searchImageView shows only on tab 1, while mailBtn and backBtn stay hidden on every
			// tab.
			assertEquals(tab == 1 ? View.VISIBLE : View.GONE, main.findViewById(R.id.searchImageView).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.mailBtn).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.backBtn).getVisibility());
		}
	}

	@Test
	public void searchKeyIsRefusedOffTheLineList() throws Exception {
		MainActivity main = StartApp.launch();
		KeyEvent search = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH);
		// Right after launch, onKeyDown consumes the search key (true); once searchBtn's page is
		// shown, it returns false and lets the key through.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_SEARCH, search));
		main.findViewById(R.id.searchBtn).performClick();
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_SEARCH, search));
	}
}
