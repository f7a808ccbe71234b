/*
 * Splash screen that picks the app's working folder, may show a stored welcome image, and then
 * starts SplashThread. The folder is SwfGameBox on mounted external storage, or else the app's
 * internal files dir. It is stored in the static AppConfig.rootPath, which FlashPlayView later
 * reads to build its page URL, so this activity must run first.
 */
package com.k7k7.androider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

public class GameBoxActivity extends Activity
{
	private DisplayMetrics displayMetrics;
	private int screenWidth;
	private int screenHeight;
	
	boolean finished = false;
	private ImageView topImage = null;
	private RelativeLayout background = null;
	private ImageView bottomImage = null;

	private Bitmap welcomeBitmap = null;
	private String filePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both must be set before setContentView.
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// Example: with external storage mounted at /sdcard, the root becomes
			// /sdcard/SwfGameBox.
			AppConfig.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/SwfGameBox");
		} else {
			File filePath = getFilesDir();
			AppConfig.rootPath = filePath.getAbsolutePath();
		}
		File rootDir = new File(AppConfig.rootPath);
		// mkdir creates only the last folder, so its parent must already exist.
		if ((!rootDir.exists()) || (!rootDir.isDirectory()))
			rootDir.mkdir();
		topImage = ((ImageView) findViewById(R.id.welcometop));
		bottomImage = ((ImageView) findViewById(R.id.welcomebottom));
		background = ((RelativeLayout) findViewById(R.id.welcomebg));
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		SharedPreferences databoxSP = this.getSharedPreferences("BoxDataControl", MODE_PRIVATE);
		long welcomeImageFlag = databoxSP.getLong(AppConfig.welcomeImageSource, 0L);
		String filePath = AppConfig.rootPath + "/welImg.7k";
		// The custom image is used only when the preference under AppConfig.welcomeImageSource is
		// 1 and welImg.7k decodes; a missing or unreadable file keeps the layout's default images.
		// The file is decoded once for the test and again for display.
		if ((welcomeImageFlag == 1) &&(BitmapFactory.decodeFile(filePath)!=null) ) {
			welcomeBitmap = BitmapFactory.decodeFile(filePath);
			topImage.setImageBitmap(welcomeBitmap);
			background.setBackgroundColor(Color.WHITE);
			bottomImage.setImageResource(R.drawable.welbtimg);
		}
		new SplashThread(this).start();
	}
}
