package com.k7k7.view;

/**
 * Hears the screen that a MyScrollLayout is asked to show.
 */
public interface OnScreenChangeListener {
	void onScreenChange(int whichScreen);
}
