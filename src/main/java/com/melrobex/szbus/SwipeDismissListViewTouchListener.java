/*
 * Turns a sideways drag on a ListView row into a dismissal. DOWN finds the touched child and asks
 * callbacks.canDismiss. MOVE starts a swipe once the drag passes the slop and is more sideways
 * than vertical, and UP decides by distance or fling speed. A dismissed row slides out, shrinks in
 * height and waits in pending. When the last collapse ends, all positions are reported together
 * and the rows are restored.
 */
package com.melrobex.szbus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Touch listener that lets the user dismiss ListView rows by swiping them
 * sideways. Dismissed rows slide off, collapse, and are then reported to
 * {@link DismissCallbacks#onDismiss} in descending position order.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	/**
	 * slop is how far a drag must go before it counts as a swipe; minFling and maxFling bound the
	 * x-speed that counts as a fling.
	 */
	private final int slop, minFling, maxFling;
	private final long animTime;
	private final ListView listView;
	private final DismissCallbacks callbacks;
	/**
	 * Any value below 2 makes onTouch read the list's width again, so the first event fetches it
	 * and a list that is still unsized is read on every event.
	 */
	private int viewWidth = 1;

	private final List<PendingDismiss> pending = new ArrayList<>();
	/**
	 * pendingCount counts rows whose slide-out has started and whose collapse has not yet ended;
	 * pending holds only rows whose collapse has started.
	 */
	private int pendingCount = 0;

	private float downX, downY;
	private boolean swiping, paused;
	private VelocityTracker tracker;
	private int downPosition;
	private View downView;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
		animTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callbacks;
	}

	public void setEnabled(boolean enabled) {
		paused = !enabled;
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		if (viewWidth < 2) viewWidth = listView.getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			// While paused the gesture is never tracked, so the MOVE and UP that follow find
			// tracker null and are ignored.
			if (paused) return false;
			downView = null;
			Rect rect = new Rect();
			int[] lv = new int[2];
			listView.getLocationOnScreen(lv);
			int x = (int) ev.getRawX() - lv[0], y = (int) ev.getRawY() - lv[1];
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) { downView = child; break; }
			}
			if (downView != null) {
				downX = ev.getRawX();
				downY = ev.getRawY();
				downPosition = listView.getPositionForView(downView);
				// A row that cannot be dismissed leaves tracker null, so the rest of this gesture
				// is ignored.
				if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
					tracker = VelocityTracker.obtain();
					tracker.addMovement(ev);
				} else {
					downView = null;
				}
			}
			return false;
		}
		case MotionEvent.ACTION_CANCEL:
			if (tracker == null) break;
			if (downView != null && swiping)
				downView.animate().translationX(0).alpha(1).setDuration(animTime).setListener(null);
			reset();
			break;
		case MotionEvent.ACTION_UP: {
			if (tracker == null) break;
			float dx = ev.getRawX() - downX;
			tracker.addMovement(ev);
			tracker.computeCurrentVelocity(1000);
			float vx = tracker.getXVelocity(), vy = tracker.getYVelocity();
			float avx = Math.abs(vx), avy = Math.abs(vy);
			boolean dismiss = false, right = false;
			// Example: with viewWidth 1000, a drag of more than 500 pixels either way dismisses
			// toward the drag, whatever its speed.
			if (Math.abs(dx) > viewWidth / 2f && swiping) {
				dismiss = true;
				right = dx > 0;
			} else if (minFling <= avx && avx <= maxFling && avy < avx && swiping) {
				dismiss = (vx < 0) == (dx < 0);
				right = vx > 0;
			}
			if (dismiss && downPosition != ListView.INVALID_POSITION) {
				final View v = downView;
				final int pos = downPosition;
				// Counted when the slide starts, so collapses already running wait for this row as
				// well.
				++pendingCount;
				v.animate().translationX(right ? viewWidth : -viewWidth).alpha(0).setDuration(animTime)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator a) {
								// Drops the listener so later animate() calls on this view, once
								// it is reused, do not collapse it again.
								v.animate().setListener(null);
								collapse(v, pos);
							}
						});
			} else if (downView != null) {
				downView.animate().translationX(0).alpha(1).setDuration(animTime).setListener(null);
			}
			reset();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (tracker == null || paused) break;
			tracker.addMovement(ev);
			float dx = ev.getRawX() - downX, dy = ev.getRawY() - downY;
			// Example: with slop 16, a move of dx 20 and dy 5 starts a swipe, while dx 20 and dy
			// 25 stays a scroll.
			if (!swiping && Math.abs(dx) > slop && Math.abs(dy) < Math.abs(dx)) {
				swiping = true;
				// From here on the list may not take over the gesture, and it gets a cancel so it
				// ends its own press or scroll handling.
				listView.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL
						| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downView.setTranslationX(dx);
				// The fade is linear in distance: at half of viewWidth the alpha is 0.5, and at
				// the full width or beyond it is 0.
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - Math.abs(dx) / viewWidth)));
				return true;
			}
			break;
		}
		}
		return false;
	}

	private void reset() {
		if (tracker != null) tracker.recycle();
		tracker = null;
		downX = downY = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}

	private void collapse(final View v, int pos) {
		final ViewGroup.LayoutParams lp = v.getLayoutParams();
		final int origHeight = v.getHeight();
		ValueAnimator anim = ValueAnimator.ofInt(origHeight, 1).setDuration(animTime);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				// Another row is still animating, so this one waits in pending until the last
				// collapse ends.
				if (--pendingCount > 0) return;
				Collections.sort(pending);
				int[] positions = new int[pending.size()];
				// Sorting ascending and then reading backwards gives the highest position first,
				// so pending 2, 5, 3 become 5, 3, 2, and the callback can remove rows without
				// shifting the ones still to go.
				for (int i = pending.size() - 1, j = 0; i >= 0; i--, j++)
					positions[j] = pending.get(i).position;
				callbacks.onDismiss(listView, positions);
				downPosition = ListView.INVALID_POSITION;
				// Restored only after onDismiss, because the list reuses these views for other
				// items.
				for (PendingDismiss p : pending) {
					p.view.setAlpha(1f);
					p.view.setTranslationX(0);
					ViewGroup.LayoutParams plp = p.view.getLayoutParams();
					plp.height = p.height;
					p.view.setLayoutParams(plp);
				}
				pending.clear();
			}
		});
		anim.addUpdateListener(va -> {
			lp.height = (Integer) va.getAnimatedValue();
			v.setLayoutParams(lp);
		});
		pending.add(new PendingDismiss(pos, v, lp.height));
		anim.start();
	}

	private static class PendingDismiss implements Comparable<PendingDismiss> {
		final int position, height;
		final View view;

		PendingDismiss(int position, View view, int height) {
			this.position = position;
			this.view = view;
			this.height = height;
		}

		@Override
		public int compareTo(PendingDismiss o) {
			return Integer.compare(position, o.position);
		}
	}
}
