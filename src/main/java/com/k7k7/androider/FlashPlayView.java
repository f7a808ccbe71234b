/*
 * Plays the local page swf_view.html from AppConfig.rootPath, full screen and in landscape. Above
 * GINGERBREAD_MR1 it first tries the platform browser activity and finishes. Whether or not that
 * succeeds, the rest of onCreate loads the page into a WebView with plugins and JavaScript on and
 * network loads blocked. The static savedVolume carries the music-stream volume from one
 * instance's onPause to the next instance's onCreate. The back key blanks the page and keeps
 * onPause from saving the volume.
 */
package com.k7k7.androider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class FlashPlayView extends Activity{

	private static final String logTag = "SwfGameBox%"+FlashPlayView.class.getSimpleName();
	private WebView webView;
	private String swfViewUrl;
	private  boolean restoreVolume = true;
	private AudioManager audioManager;
	/**
	 * The value 0 means nothing is saved; the field is shared by all instances of this activity.
	 */
	private static int savedVolume = 0;
	@Override
	public void onConfigurationChanged(Configuration newConfig){  
	       super.onConfigurationChanged(newConfig);  
	} 
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        final int FULL_SCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = this.getWindow();
        window.setFlags(FULL_SCREEN, FULL_SCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.webview);
        // AppConfig.rootPath must already be set, as GameBoxActivity does; if it is null, concat
        // throws.
        String workPath = AppConfig.rootPath;
		swfViewUrl = "file://".concat(workPath).concat("/swf_view.html");
		FlashPlayView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Newer systems open the page in the stock browser and close this activity; without that
		// browser the page plays in the WebView below.
		if(Build.VERSION.SDK_INT> Build.VERSION_CODES.GINGERBREAD_MR1){
			 Intent intent = new Intent();
			 intent.setAction(Intent.ACTION_VIEW);
			 Uri uri = Uri.parse(swfViewUrl);
			 intent.setData(uri);
			 intent.setClassName("com.android.browser",
					 "com.android.browser.BrowserActivity");
			 try {
				 this.startActivity(intent);
				 // finish only schedules the close, so the WebView setup below still runs in this
				 // call.
				 FlashPlayView.this.finish();
			 } catch (ActivityNotFoundException e) {
			 }
		}
	    webView = (WebView) findViewById(R.id.swf_view);
        WebSettings settings = webView.getSettings();
        // Resources can come only from local files or the cache; nothing is fetched over the
        // network.
        settings.setBlockNetworkLoads(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        settings.setPluginsEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(swfViewUrl);
        webView.setWebViewClient(new FlashWebViewClient(this));
        webView.setVisibility(View.INVISIBLE);
        this.restoreVolume = true;
    	audioManager = (AudioManager) FlashPlayView.this.getSystemService(Context.AUDIO_SERVICE);
        // A saved volume of 0 looks the same as nothing saved, so it is not restored. Example: if
        // the last pause happened at volume 7, savedVolume is 7, so this onCreate sets the stream
        // to 7 and then resets savedVolume to 0.
        if(savedVolume!=0){
           audioManager.setStreamVolume( AudioManager.STREAM_MUSIC,savedVolume,0);
        }
        savedVolume = 0;
    } 
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			webView.loadUrl("about:blank");
			// This keeps the next onPause from recording the volume.
			this.restoreVolume = false;
		}
		
		return super.onKeyUp(keyCode, event);
	}
    @Override
    protected void onPause() {
    	if(restoreVolume){
	        audioManager = (AudioManager) FlashPlayView.this.getSystemService(Context.AUDIO_SERVICE);
	        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC,savedVolume,0);
    	}
        super.onPause();
    }
}
