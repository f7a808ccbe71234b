/*
 * Runs the app's single-screen game box. Several pages (home, categories, category list, game
 * detail, favorites, search and search results) sit in one layout, and switchPage swaps between
 * them while currentPage tracks the visible one. On first start it copies a bundled SQLite
 * database and three JSON files into private storage; pages then read from that database through
 * AppConfig.gameDb and from the JSON files. The activity is also the shared click listener for
 * adapter rows, so onClick dispatches on currentPage. Downloads run as SwfDownloadTask objects
 * held in downloadTasks, extra requests wait in pendingGames, and a Stack of earlier pages drives
 * the back key.
 */
package com.k7k7.androider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.k7k7.model.GameData;
import com.k7k7.model.GameInfo;
import com.k7k7.model.ImageInfo;
import com.k7k7.model.StringPair;

/**
 * 此类作为程序入口类
 * 主要功能：
 * 初始化数据
 * 业务逻辑处理
 * 
 */


public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	
	/**
	 * Log tag made of a fixed prefix joined to this class's simple name.
	 */
	private static final String LOG_TAG = "SwfGameBox%" + MainActivity.class.getSimpleName();
	private static String dbName = "swfbox";
	/**
	 * These paths are only defaults. onCreate replaces both with the paths the context reports,
	 * before dbExists or copyAssetsToFiles use them.
	 */
	private static String dbDirectory = "/data/data/com.k7k7.androider/databases/";
	private static String filesDirectory = "/data/data/com.k7k7.androider/files/";
	private NotificationManager notificationManager;   
	private Notification notification;  
	private RadioGroup buttonGroup;
	private int selectedIndex = 0;
	private ImageView homeImage;
	private ImageView favoriteImage;
	private ImageView gameImage;
	private ImageView seekImage;
	
	private TextView favoriteNum;
	private ListView favoriteList;
	FavoriteGamesAdapter favoriteAdapter;//收藏页面的适配器
	Button manageButton;
	
	private ListView categoryList;
	private CategoryAdapter categoryAdapter;//软件页面所需的适配器
	
	ListView categoryListView;
	GameListAdapter categoryListAdapter;//软件信息的适配器
	
	private ListView homeList;
	private HomeListAdapter homeAdapter;

    private Button seekButton;                                             
	EditText seekText;
	private ListView seekList;
	private SeekListAdapter seekListAdapter;
	private Animation buttonAnimation;
	RelativeLayout downloadBg;
	/**
	 * Holds pages to return to on the back key. A page is pushed when it is entered from another
	 * page and popped in onKeyUp, and every tab change clears the stack.
	 */
	private Stack pageStack;
	private TextView downloadCount;
	private RelativeLayout notifyLayout;
	private LinearLayout favorDownProgress;
	RelativeLayout gameInfoPage;
	
	private RelativeLayout homePage;
	private RelativeLayout seekPage;
	private LinearLayout categoryPage;
	private LinearLayout categoryListPage;
	private LinearLayout favoritePage;
	private ImageView gameLogo;
	private TextView description;
	private RatingBar gameRating;
	private TextView gameCategory;
	private TextView gameName;
	private TextView gameTag;
	private TextView gameSize;
	private TextView similarName1;
	private TextView similarName3;
	private TextView similarName2;
	private TextView similarName4;
	private Button addFavoriteButton;//详情页的收藏按钮
	private Button playButton;//玩游戏
	Button downloadButton;//详情页的下载按钮
	Button stopButton;//停止下载按钮
	Button waitButton;//等待按钮
	ProgressBar downloadProgress;//下载进度条
	ImageButton similarLogo1;
	ImageButton similarLogo2;
	ImageButton similarLogo3;
	ImageButton similarLogo4;
	Gallery gameInfoGallery;
	Button seekName1;
	Button seekName2;
	Button seekName3;
	Button seekName4;
	Button seekName5;
	Button seekName6;
	Button seekName7;
	Button seekName8;
	Button seekName9;
	Button seekName10;
	
	int pageSize;
	private PreviewGalleryAdapter previewAdapter;
	Gallery focusGallery;
	private FocusImageAdapter focusAdapter;
	RadioGroup focusPoints;
	/**
	 * sendLogoRequest posts its logo messages here, and the list adapters are given this same
	 * handler.
	 */
	Handler handler = new MainHandler(this);
	String currentGameId;//当前游戏的ID
	/**
	 * Works as the set of logo requests in flight. An ID is put in before a request is sent and
	 * removed once a cached logo file decodes, so each ID is requested once while it waits.
	 */
	Map logoUrls;//游戏ID与图标地址，记录尚未加载的图标
	GameData currentGame;//当前选择的游戏（注意和currentTask区别
	private List seekResults;
	View moreGameFooter;
	Button moreGameButton;
	ProgressBar moreGameProgress;
	/*正在下载的任务，以游戏ID为键*/
	Map downloadTasks;
	SwfDownloadTask currentTask;//当前下载任务
	/**
	 * Static, so the queue outlives this activity instance within the process. Its entries are
	 * GameData objects, while downloadTasks is keyed by game ID string.
	 */
	static ArrayList pendingGames = new ArrayList();//等待下载的游戏列表
	String categoryName;
	/**
	 * Null until the first page switch in onCreate. refreshCurrentPage and onClick compare it
	 * against the page views by identity.
	 */
	View currentPage;//当前界面
	
	/**
	 * Picks a slide direction from the pair of pages. Pairs in the first condition get
	 * left_in/right_out, and pairs in the second get right_in/left_out. Any other pair only makes
	 * toPage visible and leaves fromPage as it is. Callers assign currentPage after this call
	 * returns.
	 */
	void switchPage(View toPage, View fromPage){
		if((toPage == homePage && fromPage!=null)
				|| (toPage == seekPage && fromPage == seekList)
				|| (toPage == categoryPage && (fromPage == favoritePage || fromPage == seekPage || fromPage == categoryListPage))
				|| (toPage == categoryListPage && fromPage == gameInfoPage)
				|| (toPage == gameInfoPage && (fromPage == favoritePage || fromPage == seekList))
				|| (toPage == favoritePage && (fromPage == seekPage || fromPage == seekList))){
			toPage.setVisibility(View.VISIBLE);
			toPage.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.left_in));
			fromPage.setVisibility(View.GONE);
			fromPage.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.right_out));
		}else if((toPage == seekPage || toPage == seekList) || (toPage == gameInfoPage && (fromPage == homePage || fromPage == categoryListPage))
				|| (toPage == categoryListPage && fromPage == categoryPage)
				|| (toPage == favoritePage && (fromPage == homePage || fromPage == categoryPage || fromPage == categoryListPage || fromPage == gameInfoPage))
				|| (toPage == categoryPage && fromPage == homePage)){
			toPage.setVisibility(View.VISIBLE);
			toPage.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.right_in));
			fromPage.setVisibility(View.GONE);
			fromPage.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.left_out));
		}else{
			toPage.setVisibility(View.VISIBLE);			
		}
		// Detaching the progress bar stops the running task from updating the detail page's bar
		// once that page is hidden. showGameInfo attaches it again when the page is shown.
		if(fromPage == gameInfoPage && currentTask !=null){
			currentTask.setProgressBar(null);
			downloadBg.setVisibility(View.INVISIBLE);
		}
		// When onCheckedChanged calls this, currentPage is still favoritePage. Setting the text
		// back to 删除 therefore makes the refresh below turn the adapter's edit mode off, so the
		// list does not stay in delete mode.
		if(fromPage == favoritePage){
			if(manageButton.getText().equals("取消")){
				manageButton.setText("删除");
			}
			 refreshCurrentPage();
		}
	}

	//焦点图切换到下一张，最后一张之后回到第一张
	static void showNextFocusImage(MainActivity activity){
		// Moves forward one position and wraps after position 5. For example, position 2 goes to 3
		// and position 5 goes to 0.
		int position = activity.focusGallery.getSelectedItemPosition();
		if(position < 5){
			activity.focusGallery.setSelection(position + 1);
		}else{
			activity.focusGallery.setSelection(0);
		}
	}

	//按关键字搜索游戏并收起软键盘
	static void startSearch(MainActivity activity, View view, String keyword){
		// Each search uses a new task, and the result returns through onSeekResult. The keyword is
		// logged, then the keyboard is hidden using the given view's window token.
		SearchGamesTask searchTask = new SearchGamesTask();
		searchTask.setActivity(activity);
		searchTask.execute(keyword);
		LogHelper.logWithContents(ActionType.SEARCH, keyword);
		((InputMethodManager)(activity.getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Reports whether the file at dbDirectory+dbName opens read-only. An open failure counts as
	 * absent, and an opened handle is closed before returning. onCreate must set dbDirectory
	 * before calling this.
	 */
	private static boolean dbExists() 
	{
		SQLiteDatabase checkDB = null;
		try
		{
			checkDB = SQLiteDatabase.openDatabase(dbDirectory + dbName, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e)
		{
        	// database doesn't exist yet.
		}
		if(checkDB != null)
		{
			checkDB.close();
		}
		return checkDB != null;		
	}
	
	
	/**
	 * Copies the bundled focusimg, hotwords and recommendlist raw resources into the files
	 * directory under fixed JSON names, overwriting earlier copies. Each stream is copied in
	 * chunks until read returns no bytes. A read or write failure shows a short toast and skips
	 * the remaining copies, and the closes below run either way.
	 */
	private void copyAssetsToFiles(){
		String focusImgJsonName = filesDirectory + "focusimg.json";
		String hotWordsJsonName = filesDirectory + "hotwords.json";
		String recommendListJsonName = filesDirectory + "recommendlist.json";
		File d = new File(filesDirectory);
		// mkdir creates only this last directory level.
		if(!d.exists()){ 
			d.mkdir();
		}
		FileOutputStream focusImgJsonFile = null;
		FileOutputStream hotWordsJsonFile = null;
		FileOutputStream recommendListJsonFile = null;
		try {
			focusImgJsonFile = new FileOutputStream(focusImgJsonName);
			hotWordsJsonFile = new FileOutputStream(hotWordsJsonName);
			recommendListJsonFile = new FileOutputStream(recommendListJsonName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		InputStream focusImgJsonInputStream = getResources().openRawResource(R.raw.focusimg);
		InputStream hotWordsJsonInputStream = getResources().openRawResource(R.raw.hotwords);
		InputStream recommendListJsonInputStream = getResources().openRawResource(R.raw.recommendlist);
		byte[] focusJsonbuffer = new byte[9182];
		byte[] hotWordsJsonBuffer = new byte[9182];
		byte[] recommendListJsonBuffer = new byte[9182];
		int focusJsonCount = 0;
		int hotWordsJsonCount = 0;
		int recommendListJsonCount = 0;
		try {
			while((focusJsonCount = focusImgJsonInputStream.read(focusJsonbuffer)) > 0)
			{              
				focusImgJsonFile.write(focusJsonbuffer, 0, focusJsonCount);
				focusImgJsonFile.flush();
			}
			while((hotWordsJsonCount = hotWordsJsonInputStream.read(hotWordsJsonBuffer)) > 0)
			{              
				hotWordsJsonFile.write(hotWordsJsonBuffer, 0, hotWordsJsonCount);
				hotWordsJsonFile.flush();
			}			
			while((recommendListJsonCount = recommendListJsonInputStream.read(recommendListJsonBuffer)) > 0)
			{              
				recommendListJsonFile.write(recommendListJsonBuffer, 0, recommendListJsonCount);
				recommendListJsonFile.flush();
			}
		}catch(IOException ex){
			Toast.makeText(getApplicationContext(), "写入文件失败", Toast.LENGTH_SHORT).show();
		}
		
		try {
			focusImgJsonInputStream.close();
			focusImgJsonFile.close();
			hotWordsJsonInputStream.close();
			hotWordsJsonFile.close();
			recommendListJsonInputStream.close();
			recommendListJsonFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {//选择不同的按钮，执行不同的操作
		// Every tab runs the same steps: animate its icon, set AppConfig.currentTab, switch from
		// the current page, update currentPage, refresh, clear the back stack and hide the
		// keyboard. Clearing the stack means that pressing back on a tab root asks whether to
		// exit.
		switch (checkedId){
		case R.id.homeButton:
			homeImage.startAnimation(buttonAnimation);
			// Each tab writes its own AppConfig.currentTab value: 0, 10, 2 or 3.
			AppConfig.currentTab = 0;
			switchPage(homePage, currentPage);
			currentPage = homePage;
			refreshCurrentPage();
			pageStack.clear();
			((InputMethodManager)(this.getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(group.getWindowToken(), 0);
			break;
		case R.id.gameButton:
			gameImage.startAnimation(buttonAnimation);
			AppConfig.currentTab = 10;
			switchPage(categoryPage, currentPage);
			currentPage = categoryPage;
			refreshCurrentPage();
			pageStack.clear();
			((InputMethodManager)(this.getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(group.getWindowToken(), 0);
			break;
		case R.id.favoriteButton:
			favoriteImage.startAnimation(buttonAnimation);
			AppConfig.currentTab = 2;
			switchPage(favoritePage, currentPage);
			currentPage = favoritePage;
			refreshCurrentPage();
			pageStack.clear();
			((InputMethodManager)(this.getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(group.getWindowToken(), 0);
			break;
		case R.id.seekButton:
			seekImage.startAnimation(buttonAnimation);
			AppConfig.currentTab = 3;
			switchPage(seekPage, currentPage);
			currentPage = seekPage;
			refreshCurrentPage();
			pageStack.clear();
			((InputMethodManager)(this.getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(group.getWindowToken(), 0);
			break;
		}
	}
	
	/**
	 * Loads one game's details in the background by ID, reporting back to this activity.
	 */
	void startLoadTask(String id){
		GameDetailTask loadTask = new GameDetailTask();
		loadTask.setActivity(MainActivity.this);
		loadTask.execute(new String[]{id});
	}

	// Starts the game's download, or queues it while two are running.
	final void startDownload(GameData gameInfo){
		// The game is made a favorite first, whether it starts now or waits. At most two tasks run
		// at once. With two entries already in downloadTasks, the game goes to the end of
		// pendingGames. With zero or one, a new task becomes currentTask, bound to the detail
		// page's progress bar, and is stored under the game ID.
		String id = gameInfo.getGameId();
		String url =gameInfo.getSwfUrl();
		if(!AppConfig.gameDb.isFavorite(id)){
			AppConfig.gameDb.addFavorite(gameInfo);
			}
			if(!downloadTasks.containsKey(gameInfo) && !pendingGames.contains(gameInfo)){
				if(downloadTasks.size()>1){//最多同时下载两个游戏
					pendingGames.add(gameInfo);
				}else{
					currentTask = new SwfDownloadTask();
					currentTask.setGameInfo(gameInfo);
					currentTask.setProgressBar(downloadProgress);
					currentTask.setActivity(MainActivity.this);
					currentTask.execute(new String[]{url, id});
					downloadTasks.put(id, currentTask);
				}
			}
	}
	
	@Override
	public void onClick(View v) {
		// This listener is shared by rows on several pages, so the clicked view's type and tags
		// are read according to currentPage.
		if(currentPage == categoryPage){
			// A category row must be a RelativeLayout whose second child is a LinearLayout, with
			// the category name as its first TextView. Any other layout throws a
			// ClassCastException here.
			RelativeLayout rl = (RelativeLayout)v;
			LinearLayout ll = (LinearLayout)rl.getChildAt(1);
			TextView cn = (TextView)ll.getChildAt(0);
			categoryName = cn.getText().toString();
			// A newly chosen category always starts at 15 rows, since refreshCurrentPage passes
			// pageSize to getGamesByCategory. The footer is reset so the load-more button shows
			// its normal text and no spinner.
			pageSize = 15;
			switchPage(categoryListPage, categoryPage);
			currentPage = categoryListPage;
			moreGameFooter.setVisibility(View.VISIBLE);
			moreGameButton.setVisibility(View.VISIBLE);
			moreGameProgress.setVisibility(View.GONE);
			moreGameButton.setText(R.string.moregame);
			refreshCurrentPage();
			// Pushing categoryPage lets the back key return from the list to the category page.
			pageStack.push(categoryPage);
		}else if(currentPage == favoritePage){
			if(favoriteAdapter.isEditMode()){
				Button btn = (Button)v;
				// In edit mode each row's delete Button carries the game ID as its tag, and the ID
				// must parse as an integer for deleteFavorite. The game's .swf file under
				// AppConfig.rootPath is deleted as well, then the badge and the list are
				// refreshed.
				currentGameId = (String)btn.getTag();
				int count = AppConfig.gameDb.deleteFavorite(Integer.parseInt(currentGameId));
				if(count == 1){
					Log.i(LOG_TAG, "收藏删除成功");
				}else{
					Log.i(LOG_TAG, "收藏删除成功");
				}
				String path = AppConfig.rootPath.concat("/");
				File swf = new File(path + currentGameId + ".swf");
				swf.delete();
				refreshDownloadBadge();
				refreshCurrentPage();
				LogHelper.logWithContents(ActionType.DELEGAME, currentGameId);
			}else{
				ImageButton imgBtn = (ImageButton)v;
				currentGameId = (String)imgBtn.getTag();
				// A game marked as loaded is played only if its .swf file still exists. Otherwise
				// a toast shows and the loaded flag is cleared, so the row offers a download
				// again. A game not yet loaded opens its detail page through startLoadTask.
				if(AppConfig.gameDb.isFavoriteLoaded(currentGameId)){
					StringBuilder path = new StringBuilder(AppConfig.rootPath.concat("/"));
					File game = new File(path.toString(), currentGameId + ".swf");
					if(game.isFile() && game.exists()){
						AppConfig.gameDb.updateFavoriteStatus(currentGameId, true, false);
						PlayGameTask playTask = new PlayGameTask();
						playTask.setActivity(MainActivity.this);
						playTask.execute(currentGameId);
					}else{
						Toast.makeText(MainActivity.this, R.string.reloadswf, Toast.LENGTH_SHORT).show();
						AppConfig.gameDb.updateFavoriteStatus(currentGameId, false, false);
						refreshCurrentPage();
					}
					refreshDownloadBadge();
				}else{
					startLoadTask(currentGameId);
				}
			}
		}else if(currentPage == homePage || currentPage == categoryListPage){
			Button downloadBtn = (Button)v;
			// tag_first holds the row button's state and tag_second holds the row's GameData.
			// State 0 removes and cancels the running task for that ID, 1 starts or queues a
			// download, 2 plays the downloaded file, and 3 takes the game out of the waiting
			// queue. The page is refreshed afterwards so the buttons show the new state.
			int tag = (Integer)downloadBtn.getTag(R.id.tag_first);
			if(tag == 0){
				String id = ((GameData)v.getTag(R.id.tag_second)).getGameId();
				if(downloadTasks.containsKey(id)){
					SwfDownloadTask task = (SwfDownloadTask) downloadTasks.remove(id);
					task.cancel();
				}
			}else if(tag == 1){
				startDownload((GameData)v.getTag(R.id.tag_second));
			}else if(tag == 2){
				GameData gameInfo = (GameData)v.getTag(R.id.tag_second);
				String id = gameInfo.getGameId();
				StringBuilder path = new StringBuilder(AppConfig.rootPath.concat("/"));
				File game = new File(path.toString(), id + ".swf");
				if(game.isFile() && game.exists()){
					AppConfig.gameDb.updateFavoriteStatus(id, true, false);
					PlayGameTask playTask = new PlayGameTask();
					playTask.setActivity(MainActivity.this);
					playTask.execute(id);
					LogHelper.logWithContents(ActionType.OPENGAME, id);
				}else{
					Toast.makeText(MainActivity.this, R.string.reloadswf, Toast.LENGTH_SHORT).show();
					AppConfig.gameDb.updateFavoriteStatus(id, false, false);
				}
				refreshDownloadBadge();
			}else if(tag == 3) {
				GameData gameInfo = (GameData)v.getTag(R.id.tag_second);
				pendingGames.remove(gameInfo);
			}
			refreshCurrentPage();
		}
	}
	/**Called when the activity is first created.*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);	
		// The directories come from the context here, so dbExists and the copies below use this
		// device's paths.
		dbDirectory = getDatabasePath(dbName).getParent() + "/";
		filesDirectory = getFilesDir().getAbsolutePath() + "/";
		// On a first run, or when the database is missing, the bundled swfbox resource is copied
		// byte for byte to the database path, followed by the JSON files. If the database already
		// exists, the JSON files are not copied again.
		if(!dbExists())
		{
			String outFileName = dbDirectory + dbName;
			File d = new File(dbDirectory);
			if(!d.exists()){ 
				d.mkdir();
			}
			FileOutputStream dbFile = null;
			try {
				dbFile = new FileOutputStream(outFileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			InputStream dbInputStream = getResources().openRawResource(R.raw.swfbox);			
			byte[] buffer = new byte[8192];
			int count = 0;
			try {
				while((count = dbInputStream.read(buffer)) > 0)
				{              
					dbFile.write(buffer, 0, count);
					dbFile.flush();
				}
			} catch (IOException e) {
			}
			try {
				dbInputStream.close();
				dbFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			copyAssetsToFiles();
		}
		// A null version means the Flash player package was not found. The non-cancelable dialog
		// then offers, through its two listeners, to install it or to go on without it.
		String version = getFlashVersion();
		if(version == null){
			Resources res = this.getResources();
			new AlertDialog.Builder(this)
			.setTitle(res.getString(R.string.flash_title_tip))
			.setCancelable(false)
			.setMessage(res.getString(R.string.flash_tip))
            .setPositiveButton(res.getString(R.string.down_tip), new InstallFlashListener(this))	
            .setNegativeButton(res.getString(R.string.cancle_tip), new NoFlashDialogListener(this))
            .show();
		}
		// Must exist before it is handed to the adapters below and used by startDownload.
		downloadTasks = new HashMap();
		LogHelper.init(this);
		LogHelper.log(ActionType.OPENAPP);
		// AppConfig.gameDb must exist before onResume, which runs after onCreate and reads it for
		// the badge.
		AppConfig.gameDb = new GameDbHelper(this, dbName);
		fetchUpdates();
		
		// The logo map, page stack and result list must exist before the adapters and the
		// navigation code use them.
		logoUrls = new HashMap();
		pageStack = new Stack();
		seekResults = new ArrayList();
		homePage = (RelativeLayout)findViewById(R.id.homePage);
		categoryPage = (LinearLayout)findViewById(R.id.categoryPage);
		categoryListPage = (LinearLayout)findViewById(R.id.categoryListPage);
		gameInfoPage = (RelativeLayout)findViewById(R.id.gameinfoPage);
		favoritePage = (LinearLayout)findViewById(R.id.favoritePage);
		seekPage = (RelativeLayout)findViewById(R.id.seekPage);
		seekList = (ListView)findViewById(R.id.seeklist);
		downloadCount = (TextView)findViewById(R.id.downloadNum);
		notifyLayout = (RelativeLayout) findViewById(R.id.notify);
		buttonGroup = (RadioGroup)findViewById(R.id.buttonGroup);
		homeImage = (ImageView)findViewById(R.id.homeImg);
		gameImage = (ImageView)findViewById(R.id.gameImg);
		favoriteImage = (ImageView)findViewById(R.id.favoriteImg);
		seekImage = (ImageView)findViewById(R.id.seekImg);
		focusGallery = (Gallery)findViewById(R.id.focusimgs);
		focusPoints = (RadioGroup)findViewById(R.id.focusimgPoints);
		homeList = (ListView)findViewById(R.id.home_listView);
		seekText = (EditText)findViewById(R.id.seekText);
		seekButton = (Button)findViewById(R.id.seekBtn);
		favoriteList = (ListView)findViewById(R.id.favorite);
		favoriteNum = (TextView)findViewById(R.id.favoriteNum);
		manageButton = (Button)findViewById(R.id.manageButton);
		categoryList = (ListView)findViewById(R.id.category);
		categoryListView = (ListView)findViewById(R.id.categorylist);
		// The load-more footer is inflated on its own and added to categoryListView below, before
		// that list gets its adapter.
		moreGameFooter = View.inflate(this, R.layout.loadmoregame, null);
		moreGameButton = (Button)moreGameFooter.findViewById(R.id.moregamebtn);
		moreGameProgress = (ProgressBar)moreGameFooter.findViewById(R.id.moregameprogress);
		gameLogo = (ImageView)findViewById(R.id.game_logo);
		gameName = (TextView)findViewById(R.id.game_name);
		gameCategory = (TextView)findViewById(R.id.game_category);
		gameTag = (TextView)findViewById(R.id.game_tag);
		gameSize = (TextView)findViewById(R.id.game_size);
		gameRating = (RatingBar)findViewById(R.id.game_rating);
		addFavoriteButton = (Button)findViewById(R.id.addToFavoriteButton);
		downloadButton = (Button)findViewById(R.id.downloadButton);
		stopButton = (Button)findViewById(R.id.stopButton);
		waitButton = (Button)findViewById(R.id.waitButton);
		downloadProgress = (ProgressBar)findViewById(R.id.downloadProgressBar);
		description = (TextView)findViewById(R.id.description);
		similarLogo1 = (ImageButton)findViewById(R.id.similar1_logo);
		similarLogo2 = (ImageButton)findViewById(R.id.similar2_logo);
		similarLogo3 = (ImageButton)findViewById(R.id.similar3_logo);
		similarLogo4 = (ImageButton)findViewById(R.id.similar4_logo);
		similarName1 = (TextView)findViewById(R.id.similar1_name);
		similarName2 = (TextView)findViewById(R.id.similar2_name);
		similarName3 = (TextView)findViewById(R.id.similar3_name);
		similarName4 = (TextView)findViewById(R.id.similar4_name);
		gameInfoGallery = (Gallery)findViewById(R.id.gameinfoGallery);
		downloadBg = (RelativeLayout) findViewById(R.id.download_bg);
		playButton = (Button)findViewById(R.id.play);
		favorDownProgress = (LinearLayout) findViewById(R.id.favor_down_progress);
		buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.radiobuttonanim);
		seekName1 = (Button)findViewById(R.id.seekname1);
		seekName2 = (Button)findViewById(R.id.seekname2);
		seekName3 = (Button)findViewById(R.id.seekname3);
		seekName4 = (Button)findViewById(R.id.seekname4);
		seekName5 = (Button)findViewById(R.id.seekname5);
		seekName6 = (Button)findViewById(R.id.seekname6);
		seekName7 = (Button)findViewById(R.id.seekname7);
		seekName8 = (Button)findViewById(R.id.seekname8);
		seekName9 = (Button)findViewById(R.id.seekname9);
		seekName10 = (Button)findViewById(R.id.seekname10);
		
		// The tab listener is registered before the check near the end of onCreate. That check
		// therefore goes through onCheckedChanged whenever it changes the selection.
		buttonGroup.setOnCheckedChangeListener(this);
		playButton.setOnClickListener(new PlayGameClickListener(this));
		focusGallery.setOnItemClickListener(new FocusItemClickListener(this));
		focusGallery.setOnItemSelectedListener(new PointSelectListener(this));
		homeList.setOnItemClickListener(new ListItemClickListener(this));
		categoryListView.setOnItemClickListener(new ListItemClickListener(this));
		seekButton.setOnClickListener(new SeekButtonClickListener(this)); 
		seekList.setOnItemClickListener(new ListItemClickListener(this));
		moreGameButton.setOnClickListener(new LoadMoreClickListener(this));
		manageButton.setOnClickListener(new DeleteModeToggleListener(this));
		addFavoriteButton.setOnClickListener(new AddFavoriteListener(this));
		downloadButton.setOnClickListener(new DownloadClickListener(this));
		stopButton.setOnClickListener(new StopDownloadListener(this));
		waitButton.setOnClickListener(new CancelWaitListener(this));
		// Each of the four similar-game buttons and the ten hot-word buttons gets its own numbered
		// listener class, one per slot.
		similarLogo1.setOnClickListener(new SimilarGameClickListener1(this));
		similarLogo2.setOnClickListener(new SimilarGameClickListener2(this));
		similarLogo3.setOnClickListener(new SimilarGameClickListener3(this));
		similarLogo4.setOnClickListener(new SimilarGameClickListener4(this));
		seekName1.setOnClickListener(new HotWordClickListener1(this));
		seekName2.setOnClickListener(new HotWordClickListener2(this));
		seekName3.setOnClickListener(new HotWordClickListener3(this));
		seekName4.setOnClickListener(new HotWordClickListener4(this));
		seekName5.setOnClickListener(new HotWordClickListener5(this));
		seekName6.setOnClickListener(new HotWordClickListener6(this));
		seekName7.setOnClickListener(new HotWordClickListener7(this));
		seekName8.setOnClickListener(new HotWordClickListener8(this));
		seekName9.setOnClickListener(new HotWordClickListener9(this));
		seekName10.setOnClickListener(new HotWordClickListener10(this));
		
		// Starting value only; a category click resets it to 15.
		pageSize = 2;	
		
		currentGame = null;//当前游戏记录设为null
		
		// The list adapters receive this activity as their click listener, which is why onClick
		// dispatches on currentPage. They also receive the logoUrls map, and the handler for logo
		// messages is set on each.
		homeAdapter = new HomeListAdapter(this, this.logoUrls, this, this.downloadTasks, pendingGames);
		homeAdapter.setHandler(this.handler);
		homeList.setAdapter(homeAdapter);
		
		focusAdapter = new FocusImageAdapter(this, this);
		focusGallery.setAdapter(focusAdapter);
		categoryListView.addFooterView(moreGameFooter);
		categoryListAdapter = new GameListAdapter(this, this.logoUrls, this, this.downloadTasks, pendingGames);
		categoryListAdapter.setHandler(this.handler);
		categoryListView.setAdapter(categoryListAdapter);
		
		favoriteAdapter = new FavoriteGamesAdapter(this, this.logoUrls, this.downloadTasks);
		favoriteAdapter.setHandler(this.handler);
		favoriteList.setAdapter(favoriteAdapter);
		categoryAdapter = new CategoryAdapter(this);
		categoryList.setAdapter(categoryAdapter);
		previewAdapter = new PreviewGalleryAdapter(this, this);
		// currentGame is still null here; showGameInfo later gives the preview adapter the chosen
		// game.
		previewAdapter.setGame(currentGame);
		gameInfoGallery.setAdapter(previewAdapter);
		seekListAdapter = new SeekListAdapter(this, logoUrls); 
		seekListAdapter.setHandler(this.handler);
		seekList.setAdapter(seekListAdapter);	
		
		//手动选中底部菜单
		buttonGroup.check(R.id.homeButton);
		switchPage(homePage, currentPage);
		currentPage = homePage;
		// HeartbeatRunnable runs on its own thread, started once each time onCreate runs.
		Thread thread = new Thread(new HeartbeatRunnable(this));
		thread.start();
		
	}
	//获取Flash版本号
	private String getFlashVersion() {
		// Any failure, including the package not being installed, is logged and leaves the result
		// null.
		String version = null;
		try {		
			version = this.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0).versionName;
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
		}
		return version;
	}
	

	@Override
	protected void onResume(){
		super.onResume();
		refreshDownloadBadge();
		refreshCurrentPage();
	}
	
	/**
	 * Runs when a download ends, successful or not. The finished ID leaves downloadTasks first,
	 * and the freed slot goes to the oldest queued game at index 0. Example: with A and B running
	 * and C and D queued, A ending starts C while D keeps waiting. On success the game is made a
	 * favorite if needed, both flags of updateFavoriteStatus are set true, and the badge is
	 * refreshed.
	 */
	public final void onDownloadFinished(boolean success, GameData gameInfo){
		downloadTasks.remove(gameInfo.getGameId());
		if(pendingGames.size() > 0){
			GameData game = (GameData) pendingGames.remove(0);
			currentTask = new SwfDownloadTask();
			currentTask.setProgressBar(downloadProgress);
			currentTask.setActivity(MainActivity.this);
			currentTask.setGameInfo(game);
			currentTask.execute(new String[]{game.getSwfUrl(), game.getGameId()});
			downloadTasks.put(game.getGameId(), currentTask);	
		}
		if(success){
			if(AppConfig.gameDb.isFavorite(gameInfo.getGameId())){
				AppConfig.gameDb.updateFavoriteStatus(gameInfo.getGameId(), true, true);
			}else{
				AppConfig.gameDb.addFavorite(gameInfo);
				AppConfig.gameDb.updateFavoriteStatus(gameInfo.getGameId(), true, true);
			}
			refreshDownloadBadge();
		}
		refreshCurrentPage();
	}
		
	/**
	 * Shows the count from countNewGames on the tab badge and hides the badge when the count is
	 * zero.
	 */
	final void refreshDownloadBadge(){
		int count = AppConfig.gameDb.countNewGames();
		if(count != 0){
			notifyLayout.setVisibility(View.VISIBLE);
			downloadCount.setText(String.valueOf(count));
		}else{
			notifyLayout.setVisibility(View.GONE);
		}
	}
	
	
		
	/**
	 * Posts a what=2 message whose ImageInfo carries the game ID as name and the logo URL, and the
	 * handler does the loading. Callers put the ID into logoUrls before calling.
	 */
	void sendLogoRequest(String gameId, String logoUrl){
		// With logging disabled no message is sent, and the ID the caller put into logoUrls is
		// taken out again, so a later view of that game asks again.
		if(AppConfig.networkAvailable){
			ImageInfo g = new ImageInfo();
			g.name = gameId;
			g.imageUrl = logoUrl;
			Message msg = new Message();
			msg.obj = g;
			msg.what = 2;
			handler.sendMessage(msg);
		}else{
			logoUrls.remove(gameId);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The item IDs FIRST to FIRST+2 are the values onOptionsItemSelected switches on: the
		// about dialog, the guide screen and a new update check.
		menu.add(0, Menu.FIRST, 0, R.string.about_title);
		menu.add(0, Menu.FIRST + 1, 0, R.string.guide);
		menu.add(0, Menu.FIRST + 2, 0, R.string.refresh);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Only the guide case uses this Intent.
		Intent intent = new Intent();
		switch(item.getItemId()){
			case Menu.FIRST: {
				new AlertDialog.Builder(this)
	               .setIcon(R.drawable.banquan)
	               .setTitle(R.string.about_name)
	               .setMessage(R.string.about_msg)
	               .setPositiveButton(R.string.about_btn, new EmptyDialogListener(this))
	               .show();
				break;
			}
			case Menu.FIRST + 1:{
				intent.setClass(MainActivity.this, GuideActivity.class);
				startActivity(intent);
				break;
			}
			case Menu.FIRST + 2: {
				this.fetchUpdates();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy(){
		// After the database is closed the whole process is killed, so static state such as
		// pendingGames and any running download tasks end along with the activity.
		super.onDestroy();
		AppConfig.gameDb.close();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Back pops the page stack when it has entries and returns true. With an empty stack it
		// shows the exit dialog and returns false. Other keys go to the superclass.
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(pageStack.size() != 0){
				View fromPage = currentPage;
				currentPage = (View)pageStack.pop();
				switchPage(currentPage, fromPage);
				refreshCurrentPage();
				if(currentPage == homePage){
					// The tab listener is removed around check. Otherwise selecting the tab would
					// run onCheckedChanged, which switches pages again and clears the stack.
					buttonGroup.setOnCheckedChangeListener(null);
					buttonGroup.check(R.id.homeButton);
					buttonGroup.setOnCheckedChangeListener(this);
					homeImage.startAnimation(buttonAnimation);
					
				}else if(currentPage == favoritePage){
					buttonGroup.setOnCheckedChangeListener(null);
					buttonGroup.check(R.id.favoriteButton);
					buttonGroup.setOnCheckedChangeListener(this);
					favoriteImage.startAnimation(buttonAnimation);
				}else if(currentPage == seekList){
					buttonGroup.setOnCheckedChangeListener(null);
					buttonGroup.check(R.id.seekButton);
					buttonGroup.setOnCheckedChangeListener(this);
					seekImage.startAnimation(buttonAnimation);
				}
				return true;
			} else {
				new AlertDialog.Builder(MainActivity.this)
	             .setTitle("退出程序")
	             .setMessage("是否退出程序")
	             .setPositiveButton("确定", new CloseAppClickListener(this))
	             .setNegativeButton("取消", new NoOpClickListener(this)).create().show();
			}
		}else{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
		
	 /**
	  * Reads files/hotwords.json and takes each entry's name in order. The first name becomes the
	  * search box hint, but only while the box is empty. The rest fill the ten buttons in order
	  * after all ten are hidden: four names give a hint and three visible buttons. Any exception
	  * from reading or parsing is ignored.
	  */
	 private void loadHotwords(){
		try {

			List list = new ArrayList();
			File file = new File(getFilesDir (),"hotwords.json");
			FileInputStream inputStream = new FileInputStream(file);
			
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			for (int count;(count = inputStream.read(buffer)) != -1;){
				sb.write(buffer, 0, count);
			}
			inputStream.close();
			String json = sb.toString();
			JSONObject json_result = new JSONObject(json);
			JSONArray jHotWordss = json_result.getJSONArray("hotwords");
			for (int i = 0; i < jHotWordss.length(); i++) {
				String item = jHotWordss.getJSONObject(i).getString("name");
				list.add(item);
			}

			if(list.size() != 0){
				String value = (String) list.remove(0);
				if(seekText.getText().toString().equals("")){ 
					seekText.setHint(value);
				}
				Button[] holders = {seekName1, seekName2, seekName3, seekName4, seekName5,seekName6, seekName7, seekName8, seekName9, seekName10};
				for(int i=0;i<holders.length;i++){
					holders[i].setVisibility(View.INVISIBLE);
				}
				for(int i=0; i<list.size(); i++){
					holders[i].setText((String) list.get(i));
					holders[i].setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {	
			
		}
	 }

	 /**
	  * Reloads the data of whichever page currentPage is and leaves the other pages alone. Home
	  * and search read the JSON files in private storage, while the category, list and favorites
	  * pages query AppConfig.gameDb.
	  */
	 public final void refreshCurrentPage(){
	        if(currentPage == homePage){//主页
	                try {
	                        List focusImgList = new ArrayList();
	                        // Each games entry supplies _id as the key and focusimg_url as the
	                        // value. The focus dots stay visible only if the whole file parses and
	                        // are hidden on any error.
	                        File file = new File(getFilesDir (),"focusimg.json");
	                        FileInputStream inputStream = new FileInputStream(file);
	                        
	                        byte[] buffer = new byte[1024];
	                        ByteArrayOutputStream sb = new ByteArrayOutputStream();
	                        for (int count;(count = inputStream.read(buffer)) != -1;){
	                                sb.write(buffer, 0, count);
	                        }
	                        inputStream.close();
	                        String json = sb.toString();
	                        JSONObject json_result = new JSONObject(json);
	                        JSONArray jGames = json_result.getJSONArray("games");
	                        for (int i = 0; i < jGames.length(); i++) {
	                                JSONObject jGame = jGames.getJSONObject(i);
	                                String _id = jGame.getString("_id");
	                                String focusimg_url = jGame.getString("focusimg_url");
	                                StringPair focusImg = new StringPair();
	                                focusImg.setKey(_id);
	                                focusImg.setValue(focusimg_url);
	                                focusImgList.add(focusImg);
	                        }
	                        focusAdapter.setItems(focusImgList);
	                        focusAdapter.notifyDataSetChanged();
	                        focusPoints.setVisibility(View.VISIBLE);
	                } catch (Exception e) {
	                        focusPoints.setVisibility(View.GONE);
	                }
	                try {
	                        // A failure while loading the recommend list is ignored, so the
	                        // previous home list stays.
	                        List allGames = loadRecommendList();
	 
	                        homeAdapter.setGames(allGames);
	                        homeAdapter.notifyDataSetChanged();
	                } catch (Exception e) {
	                }
	        }else if(currentPage == categoryPage){
	               
	                List list = AppConfig.gameDb.getCategories();
	                // A null category list leaves the adapter's previous items in place.
	                if(list != null){
	                        categoryAdapter.setCategories(list);
	                        categoryAdapter.notifyDataSetChanged();
	                }
	        }else if(currentPage == categoryListPage){
	                String _name = categoryName;
	                // When no category has been chosen yet, nothing is loaded.
	                if(_name != null){
	                        List games = AppConfig.gameDb.getGamesByCategory(_name, pageSize);
	                        categoryListAdapter.setGames(games);
	                        categoryListAdapter.notifyDataSetChanged();
	                }
	        }else if(currentPage == gameInfoPage){
	                showGameInfo(currentGame);
	        }else if(currentPage == favoritePage){
	                // Edit mode is turned off whenever the manage button reads 删除, so that text
	                // stands for normal mode.
	                if(manageButton.getText().equals("删除")){
	                        favoriteAdapter.setEditMode(false);
	                }
	                List favorites = AppConfig.gameDb.getFavorites();
	                favoriteNum.setText(favorites.size()+"");
	                favoriteAdapter.setGames(favorites);
	                favoriteAdapter.notifyDataSetChanged();
	        }else if(currentPage == seekPage) {
	                loadHotwords();
	        }else if(currentPage == seekList){
	                // Shows the stored results again, as last set by onSeekResult.
	                seekListAdapter.setGames(seekResults);
	                seekListAdapter.notifyDataSetChanged();
	        }
	}

	 /**
	  * On success the current page is pushed first so that back returns to it, and the results are
	  * kept in seekResults for later refreshes.
	  */
	 public final void onSeekResult(Boolean success, List results){
			this.seekButton.setEnabled(true);
			if(success){
				pageStack.push(currentPage);
				switchPage(seekList, currentPage);
				currentPage = seekList;
				seekListAdapter.setGames(results);
				this.seekResults = results;
				seekListAdapter.notifyDataSetChanged();				
			}else{
				Toast.makeText(MainActivity.this, R.string.seekfailed, Toast.LENGTH_SHORT).show();
			}
	}
	 
	 public final void showUpdateNotification(ArrayList updates){
	        // Tapping the notification opens DownloadSelfView with the update list as the
	        // updateInfo extra. Using ID 0 means a later call replaces this notification. Sound
	        // and vibration come from the defaults, and the notification clears itself when
	        // tapped.
	        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE); 
	           Intent intent = new Intent();
	       intent.putExtra("updateInfo", updates);
	       intent.setClass(MainActivity.this, DownloadSelfView.class);   
	        notification = new Notification(android.R.drawable.ic_menu_upload, "有新版本...", System.currentTimeMillis());
	        //点击后自动清除Notification
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        notification.defaults=Notification.DEFAULT_SOUND;
	        notification.defaults|=Notification.DEFAULT_VIBRATE;
	        PendingIntent contentItent = PendingIntent.getActivity(this, 0, intent, 0);
	        notification.setLatestEventInfo(this, "版本更新","点击更新7k游戏平台", contentItent);
	        notificationManager.notify(0, notification);
	}


	public final void showGameInfo(GameData gameInfo){
		// currentGame is set even when the argument is null, so a later refresh of the detail page
		// only shows the failure toast.
		currentGame = gameInfo;
		if(gameInfo != null){
			this.currentGameId = gameInfo.getGameId();
			gameName.setText(gameInfo.getName());
			gameCategory.setText(gameInfo.getCategory());
			gameTag.setText(gameInfo.getGameTag());
			gameSize.setText(gameInfo.getSize());
			gameRating.setRating(gameInfo.getRecommendation());
			description.setText(gameInfo.getDescription());
			String basePath = AppConfig.rootPath.concat("/");
			// The bundled default logo's size is the target for every cached logo, so cached
			// images of any size are scaled to match it.
			Bitmap defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.game_logo);
			int defaultWidth = defaultBitmap.getWidth();
			int defaultHeight = defaultBitmap.getHeight();
			// A cached logo is stored at rootPath/<id>.7k. If it decodes, it is shown and the ID
			// leaves logoUrls. Otherwise the placeholder shows, and one request is sent unless the
			// ID is already waiting in logoUrls.
			Bitmap b1 = BitmapFactory.decodeFile(basePath + currentGameId + ".7k");
			if(b1 !=null){
				b1 = Bitmap.createScaledBitmap(b1, defaultWidth, defaultHeight, true);
				gameLogo.setImageBitmap(b1);
				logoUrls.remove(currentGameId);
			}else{
				gameLogo.setImageResource(R.drawable.game_logo);
				String logoUrl = gameInfo.getThumbnailUrl();
				if(!logoUrls.containsKey(currentGameId)){
					logoUrls.put(currentGameId, logoUrl);
					sendLogoRequest(currentGameId, logoUrl);
				}
			}
			previewAdapter.setGame(gameInfo);
			previewAdapter.notifyDataSetChanged();
			
			ImageButton[] logos = {similarLogo1, similarLogo2, similarLogo3, similarLogo4};
		    TextView[] names = {similarName1, similarName2, similarName3, similarName4};
			ArrayList array = gameInfo.getSimilarGames();
			// getGameId supplies the ID used for the tag and the cached logo file, and getName
			// supplies the shown name. Only four slots exist, so at most four similar games can be
			// shown.
			for(int i=0; i<array.size() && i<logos.length; i++){
				GameInfo game = (GameInfo)array.get(i);
				String id = game.getGameId();
				logos[i].setTag(id);
				names[i].setText(game.getName());
				Bitmap b2 = BitmapFactory.decodeFile(basePath + id + ".7k");
				if(b2 != null){
					b2 = Bitmap.createScaledBitmap(b2, defaultWidth, defaultHeight, true);
					logos[i].setImageBitmap(b2);
					logoUrls.remove(id);
				}else{
					logos[i].setImageResource(R.drawable.game_logo);
					String logoUrl = game.getIconUrl();
					if(!logoUrls.containsKey(id)){
						logoUrls.put(id, logoUrl);
						sendLogoRequest(id, logoUrl);
					}
				}
			}
			// The buttons follow the download state in this order. A loaded game shows play. A
			// running task shows stop and is rebound to this page's progress bar, starting from 0.
			// A queued game shows wait. Anything else shows download.
			if(AppConfig.gameDb.isFavoriteLoaded(currentGameId)){
				playButton.setVisibility(View.VISIBLE);
				favorDownProgress.setVisibility(View.INVISIBLE);
				downloadBg.setVisibility(View.INVISIBLE);
			}else{				
				playButton.setVisibility(View.INVISIBLE);
				favorDownProgress.setVisibility(View.VISIBLE);
				if(downloadTasks.containsKey(currentGameId)){
					downloadBg.setVisibility(View.VISIBLE);
					downloadProgress.setProgress(0);
					downloadButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
					waitButton.setVisibility(View.GONE);	
					currentTask = (SwfDownloadTask)downloadTasks.get(currentGameId);
					currentTask.setProgressBar(downloadProgress);
				}else if(pendingGames.contains(gameInfo)){
					downloadBg.setVisibility(View.INVISIBLE);
					downloadButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					waitButton.setVisibility(View.VISIBLE);		
				}else{
					downloadBg.setVisibility(View.INVISIBLE);
					downloadButton.setVisibility(View.VISIBLE);
					stopButton.setVisibility(View.GONE);
					waitButton.setVisibility(View.GONE);
				}
			}
			// These steps run only when arriving from another page. The game tab is checked
			// without running onCheckedChanged, the old page is pushed for the back key, and the
			// page switches. A refresh of the detail page itself skips all of this.
			if(currentPage != gameInfoPage){
				buttonGroup.setOnCheckedChangeListener(null);
				buttonGroup.check(R.id.gameButton);
				buttonGroup.setOnCheckedChangeListener(MainActivity.this);
				gameImage.startAnimation(buttonAnimation);
				pageStack.push(currentPage);
				switchPage(gameInfoPage, currentPage);
				currentPage = gameInfoPage;
			}
		}else{
			Toast.makeText(this, "游戏加载失败...", Toast.LENGTH_SHORT).show();
		}
	}
	
	
		
	 /**
	  * Starts FlashPlayView with no extras.
	  */
	 public final void openFlashPlayer() {
					        Intent intent = new Intent();   
							intent.setClass(MainActivity.this, FlashPlayView.class);
					
							startActivity(intent);
	 }
	 
	 /**
	  * Confirming goes through RetryClickListener, while cancelling does nothing.
	  */
	 public final void showRetryDialog(){
		 new AlertDialog.Builder(MainActivity.this)
	       .setTitle("重试")
	       .setMessage("更新数据失败，是否重试？")
	       .setPositiveButton("确定", new RetryClickListener(this))
	       .setNegativeButton("取消", new NoOpClickListener(this)).create().show();
	 }

	 final void fetchUpdates (){
		 // Reads the stored version of each data set from the BoxDataControl preferences. The four
		 // lists default to a fixed large value and the welcome image, keyed by
		 // AppConfig.welcomeImageSource, defaults to 0. They are passed to VersionCheckTask in
		 // this order after a leading 10000.
		 SharedPreferences sp = this.getSharedPreferences("BoxDataControl", MODE_PRIVATE);
		 long focusImgVer = sp.getLong("focusimg_version", 2147483646);
	     long recommendListVer = sp.getLong("recommendlist_version", 2147483646);
	     long gameListVer = sp.getLong("gamelist_version", 2147483646);
	     long hotWordsVer = sp.getLong("hotwords_version", 2147483646);
	     long welcomeImgVer = sp.getLong(AppConfig.welcomeImageSource, 0);
	     VersionCheckTask vcTask = new VersionCheckTask();
	     vcTask.setHandler(handler);
	     vcTask.setActivity(MainActivity.this);
	     vcTask.execute(new Long[]{10000L,focusImgVer,recommendListVer,gameListVer,hotWordsVer,welcomeImgVer});
	 }
	
		/**
		 * Parses files/recommendlist.json into GameData objects in file order, leaving description
		 * and size unset. Each entry must have all seven fields read below, with recommendation as
		 * an integer. A missing field, bad JSON or an unreadable file throws to the caller, and
		 * refreshCurrentPage ignores that.
		 */
		private List loadRecommendList() throws IOException, JSONException {		
		List games = new ArrayList();
		File file = new File(getFilesDir (),"recommendlist.json");
		FileInputStream inputStream = new FileInputStream(file);
		
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		for (int count;(count = inputStream.read(buffer)) != -1;){
			sb.write(buffer, 0, count);
		}
		inputStream.close();
		String json = sb.toString();
		JSONObject json_result = new JSONObject(json);
       
		JSONArray jGames = json_result.getJSONArray("games");
		for (int i = 0; i < jGames.length(); i++) {
			JSONObject jGame = jGames.getJSONObject(i);
			String id = jGame.getString("_id");
			String thumbnail_url = jGame.getString("thumbnail_url");
			String name = jGame.getString("name");
			String category = jGame.getString("category");
			int recommendation = jGame.getInt("recommendation");
			String swf_url = jGame.getString("swf_url");
			String gameTag = jGame.getString("game_tag");
			GameData gi = new GameData();
			gi.setGameId(id);
			gi.setThumbnailUrl(thumbnail_url);
			gi.setName(name);
			gi.setCategory(category);
			gi.setRecommendation(recommendation);
			gi.setSwfUrl(swf_url);
			gi.setGameTag(gameTag);
			games.add(gi);
		}

		return games;
	}
	 

}
