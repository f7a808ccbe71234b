package com.k7k7.androider;

import android.view.View;

final class DeleteModeToggleListener implements View.OnClickListener {
	private MainActivity activity;
	DeleteModeToggleListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.deleteButton.getText().equals("删除")) {
			activity.deleteButton.setText("取消");
			activity.galleryAdapter.setDeleteMode(true);
			activity.galleryAdapter.notifyDataSetChanged();
		} else {
			activity.deleteButton.setText("删除");
			activity.galleryAdapter.setDeleteMode(false);
			activity.galleryAdapter.notifyDataSetChanged();
		}
	}
}
