/*
 * Lays children out in a row, each as wide as the layout, and shows one by setting the horizontal
 * scroll to currentScreen times the width. Touches are taken from children once a horizontal move
 * passes the touch slop; the view then follows the finger and, on release, snaps to the next,
 * previous or same page.
 */
package com.k7k7.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Screen-wide pages side by side. A horizontal swipe moves one page; the listener hears the
 * screen asked for, even one past the last, while the view stops at the last page.
 */
public class MyScrollLayout extends ViewGroup {
	private OnScreenChangeListener listener;
	private int currentScreen = 0;
	private float downX;
	private final int touchSlop;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	public void snapToScreen(int whichScreen) {
		// The page is clamped to 0..childCount-1, but the listener gets the unclamped value: with
		// 3 pages, asking for 3 shows page 2 and reports 3.
		currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
		if (listener != null) {
			listener.onScreenChange(whichScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured with the layout's own specs, so it fills one page.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// The scroll is reapplied after layout so a width change keeps the current page in view.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Only a move farther than the slop from the down point is intercepted; taps and small
		// moves still reach the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollTo((int) (currentScreen * getWidth() + downX - ev.getX()), 0);
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A swipe left past the slop goes forward, one right goes back, and anything shorter
			// snaps back; with dx -40 and slop 16 it moves to currentScreen+1.
			snapToScreen(dx < -touchSlop ? currentScreen + 1 : dx > touchSlop ? currentScreen - 1 : currentScreen);
			break;
		}
		// Returning true keeps the rest of the gesture's events coming here.
		return true;
	}
}
