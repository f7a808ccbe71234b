/*
 * Paged guide built on MyScrollLayout, with one indicator ImageView per page in llayout; the
 * current page's indicator is disabled and the others are enabled. Tapping an indicator and
 * swiping both go through selectPage to move that marker. Reaching screen 3 shows the guidetry
 * button. Scrolling past it, or pressing back, opens MainActivity and closes the guide.
 */
package com.k7k7.androider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.k7k7.view.MyScrollLayout;
import com.k7k7.view.OnScreenChangeListener;

public class GuideActivity extends Activity implements View.OnClickListener,OnScreenChangeListener{
	private MyScrollLayout scrollLayout;
    private ImageView[] indicators;
    private int pageCount;
    private int currentPage;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		scrollLayout = (MyScrollLayout)findViewById(R.id.ScrollLayout);
	    LinearLayout llayout = (LinearLayout)findViewById(R.id.llayout);
        // llayout must have at least as many children as there are pages, and there must be at
        // least one page, or this setup fails.
        pageCount = scrollLayout.getChildCount();
        indicators = new ImageView[pageCount];
        for(int i = 0 ;i<pageCount;i++){
        	indicators[i] = (ImageView)llayout.getChildAt(i);
        	indicators[i].setEnabled(true);
        	indicators[i].setOnClickListener(this);
        	// The tag holds the page index that onClick reads back.
        	indicators[i].setTag(i);
        }
        currentPage = 0;
        indicators[currentPage].setEnabled(false);
        scrollLayout.setOnScreenChangeListener(this);
	} 
	private void selectPage(int page){
		// Pages out of range and the current page are ignored. Example: with 5 pages, currentPage
		// 1 and page 3, indicator 1 is enabled again, indicator 3 is disabled and currentPage
		// becomes 3, while page 5 does nothing.
		if(page<0 || page>pageCount-1 ||  currentPage==page){
			return;
        }
        indicators[currentPage].setEnabled(true);
        indicators[page].setEnabled(false);
        currentPage = page;
	}
	@Override
	public void onClick(View v) {
		int tag = (Integer)v.getTag();
		selectPage(tag);
		scrollLayout.snapToScreen(tag);
	}
	@Override
	public final void onScreenChange(int whichScreen) {
		    if(whichScreen==3){
		    	ImageButton imbTry =(ImageButton) findViewById(R.id.guidetry);
		    	imbTry.setVisibility(View.VISIBLE);
		    	imbTry.setOnClickListener(new GuideNextListener(this));
	    	}
		    if(whichScreen>3){
				Intent intent = new Intent(this,MainActivity.class);
				// REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				this.finish();
				GuideActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		    }
		    selectPage(whichScreen);
	}
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			this.finish();
			GuideActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
		return super.onKeyUp(keyCode, event);
	}
}
