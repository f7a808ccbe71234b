/*
 * Switches the favorites list in and out of edit mode when the manage button is clicked. The
 * button's current label records the mode, and the label flips on each click.
 */
package com.k7k7.androider;

import android.view.View;

final class DeleteModeToggleListener implements View.OnClickListener {
	private MainActivity activity;
	DeleteModeToggleListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The label is the only stored state. If the label matches the first string, edit mode
		// turns on and the label changes to the second string; any other label turns edit mode
		// off.
		if (activity.manageButton.getText().equals("删除")) {
			activity.manageButton.setText("取消");
			activity.favoriteAdapter.setEditMode(true);
			// Without this the adapter's new mode would not show until the list redraws for some
			// other reason.
			activity.favoriteAdapter.notifyDataSetChanged();
		} else {
			activity.manageButton.setText("删除");
			activity.favoriteAdapter.setEditMode(false);
			activity.favoriteAdapter.notifyDataSetChanged();
		}
	}
}
