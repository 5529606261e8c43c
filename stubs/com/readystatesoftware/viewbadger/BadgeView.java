// Stand-in for the ViewBadger library: a small TextView laid over the top right corner of its target.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		// A flat red rectangle with no margin, where the library draws a rounded red badge inset
		// from the corner.
		setBackgroundColor(Color.RED);
		setPadding(8, 0, 8, 0);
		setVisibility(View.GONE);
		// The target's place in its parent is taken by a frame holding the target and the badge.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(target);
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		parent.addView(frame, index, params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
