/*
 * Replaces Robolectric's ViewAnimator shadow so that an out-of-range index given to
 * setDisplayedChild wraps round before the stock shadow applies it.
 */
package com.melrobex.szbus;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Robolectric's ViewAnimator shadow keeps an index past the last child, where Android wraps it:
 * MainActivity adds its first page at index 0, which asks for child 1 of 1, and Android shows
 * child 0. This shadow wraps as Android does (set in robolectric.properties).
 */
@Implements(ViewAnimator.class)
public class ShadowWrappingViewAnimator extends ShadowViewAnimator {

	/**
	 * Robolectric injects the ViewAnimator this shadow stands for, so the child count read below
	 * is the real one.
	 */
	@RealObject
	private ViewAnimator animator;

	@Implementation
	@Override
	protected void setDisplayedChild(int whichChild) {
		int count = animator.getChildCount();
		// With 3 children, 3 or 7 becomes 0 and -1 or -5 becomes 2; in-range indices pass through
		// unchanged.
		super.setDisplayedChild(whichChild >= count ? 0 : whichChild < 0 ? count - 1 : whichChild);
	}
}
