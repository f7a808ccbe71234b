package com.k7k7.androider;

import android.view.View;
import android.widget.AdapterView;

final class GameItemClickListener2 implements AdapterView.OnItemClickListener  {
	private MainActivity activity;
	GameItemClickListener2(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String gameId = (String) v.findViewById(R.id.itemlist_logo).getTag();
		activity.currentGameId = gameId;
		activity.startLoadTask(activity.currentGameId);
	}
}
