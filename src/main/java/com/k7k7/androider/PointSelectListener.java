/*
 * Keeps the row of focus indicator points in step with the gallery's selection.
 */
package com.k7k7.androider;

import android.view.View;
import android.widget.AdapterView;

final class PointSelectListener implements AdapterView.OnItemSelectedListener {
	private MainActivity activity;
	PointSelectListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions 0 to 5 check point1 to point6 in turn. Any other position leaves the current
		// check unchanged.
		switch (position) {
			case 0 : {
				activity.focusPoints.check(R.id.point1);
				break;
			}
			case 1 : {
				activity.focusPoints.check(R.id.point2);
				break;
			}
			case 2 : {
				activity.focusPoints.check(R.id.point3);
				break;
			}
			case 3 : {
				activity.focusPoints.check(R.id.point4);
				break;
			}
			case 4 : {
				activity.focusPoints.check(R.id.point5);
				break;
			}
			case 5 : {
				activity.focusPoints.check(R.id.point6);
				break;
			}
		}
	}

	/**
	 * When nothing is selected, the last checked point stays checked.
	 */
	@Override
	public final void onNothingSelected (AdapterView<?> adapterView) {
	}
}
