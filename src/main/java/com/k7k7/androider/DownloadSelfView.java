/*
 * Shows the strings passed in the starting Intent's "updateInfo" extra as a list with a fixed
 * height of 400 pixels. Both buttons close the screen, and the update button starts MyService
 * first.
 */
package com.k7k7.androider;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class DownloadSelfView extends ListActivity implements View.OnClickListener {
	private  Button updateButton;
	private Button cancelButton;
	@Override
	public void onClick(View v) {
		// Only the update and cancel buttons use this listener, so a cancel click skips the block
		// and only finishes.
		if(v.getId()==updateButton.getId()){
			Intent intent  = new Intent();
			intent.setClass(this, MyService.class);
			this.startService(intent);
		}
		this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or requestWindowFeature throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dowloadselfview);
		updateButton = (Button) this.findViewById(R.id.updateButton);
		updateButton.setOnClickListener(this);
		cancelButton = (Button)this.findViewById(R.id.cancellButton);
		cancelButton.setOnClickListener(this);
		
		ListView updateInfoListView = this.getListView();
	
		// The caller must send extras holding an ArrayList under "updateInfo": getExtras returns
		// null when no extras were sent, and the get call then throws.
		Bundle bundle = this.getIntent().getExtras();
		ArrayList updateInfo = (ArrayList)bundle.get("updateInfo");
		
		ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,updateInfo);
		
		updateInfoListView.setAdapter(adapter);
		// The height is fixed at 400 pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,400);
		updateInfoListView.setLayoutParams(layoutParams);
	}
}
