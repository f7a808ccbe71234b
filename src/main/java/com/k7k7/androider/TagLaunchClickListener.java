package com.k7k7.androider;

import android.view.View;

/**
 * Clears the popup search, then loads games for the tag stored on tagView. That tag must be a
 * String.
 */
final class TagLaunchClickListener implements View.OnClickListener {

	private MainActivity activity;

	TagLaunchClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)

	{
		activity.setPopupSearchNil(activity.popupView, activity.popupView);
		activity.selectedTag = (String) activity.tagView.getTag();
		activity.loadGameList(activity.selectedTag);// 按 Tag 分类显示游戏列表
	}
}
