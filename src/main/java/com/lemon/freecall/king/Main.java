/*
 * Runs a card game whose board, deal, undo and win or no-move checks live in native methods, while
 * the activity handles the menu, dialogs, win/loss statistics, optional ads, network state and a
 * daily update check. onCreate picks a layout depending on whether ads are shown. When the ad
 * layout has an ad slot, it also wires the ad manager and a connectivity receiver. It then loads
 * the stored statistics, picks a random deal number, binds the panel view to this activity and
 * reveals the controls two seconds later. startGame, resetGame, recordWin and recordLoss share
 * gameInProgress, the deal fields and the counters. Callbacks reach the activity through the
 * static instance field.
 */
package com.lemon.freecall.king;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.multi.UpdateManager;
import com.lemon.publish.LemonManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.uuapps.ad.AdListener;
import net.uuapps.ad.AdManager;
import net.uuapps.ad.Logger;

import update.app.config.UpdateConfig;

@SuppressLint("WrongViewCast")
public class Main extends Activity
{
	/**
	 * Assigned in onCreate, so it points at the most recently created activity; the delayed
	 * runnable and the message handler read state through it.
	 */
	public static Main instance;
	/**
	 * Used both as the private preferences file name for statistics and as the package name handed
	 * to the update manager.
	 */
	public static String prefsName = "com.lemon.freecall.king";
	/**
	 * Counts consecutive CONNECTED connectivity broadcasts; a disconnect and stopAds reset it to
	 * 0, and only the step from 0 to 1 restarts ads.
	 */
	public static int networkConnectCount;

	/**
	 * Last deal number passed to setDealNumber; startGame, resetGame and onCreate assign it.
	 */
	int dealNumber = 0;
	
	LemonManage lemonManage;
	PanelView panelView;
	boolean gameInitialized;
	int screenWidth, screenHeight;

	/**
	 * Session counters live only in memory and are zeroed when the user leaves. The all* and cur*
	 * counters and userBackCount persist through loadStats and saveStats.
	 */
	int sessionSucceed, sessionFail;
	int curContinueSucceed, curContinueFail;
	int allSucceed, allFail;
	int allContinueFail, allContinueSucceed;
	int userBackCount;
	
	public Signature m_playid;

	/**
	 * Deal of the running or most recent game; 0 means no game has been started, which the restart
	 * menu item checks.
	 */
	int currentGameNumber;
	Button newGameButton;
	EditText numberInput;
	ImageView optionsButton;
	/**
	 * True from startGame until resetGame, recordWin or recordLoss; while false, canLeaveGame
	 * needs no confirmation.
	 */
	public boolean gameInProgress;

	AdManager adManager;

	/**
	 * These three fields back the length-checking watcher built in the constructor.
	 */
	private CharSequence textBeforeChange;
	private int selectionStart;
	private int selectionEnd;

	public Main()
	{
		// 输入长度检查器，未挂接到任何输入框
		new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// When the text before the edit was longer than 7, it deletes from one character
				// before the selection start up to the selection end, re-sets the text and puts
				// the cursor back at the old selection start.
				selectionStart = numberInput.getSelectionStart();
				selectionEnd = numberInput.getSelectionEnd();
				if (textBeforeChange.length() > 7) {
					Toast.makeText(getApplicationContext(), "你输入的字数已经超过了7位限制！", Toast.LENGTH_LONG).show();
					s.delete(selectionStart - 1, selectionEnd);
					int cursor = selectionStart;
					numberInput.setText(s);
					numberInput.setSelection(cursor);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				textBeforeChange = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};
	}
	
	/**
	 * Reads the persisted counters from the private preferences file, each defaulting to 0 on
	 * first run; the key names must match those written in saveStats.
	 */
	private void loadStats()
	{
		SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
		allSucceed = pref.getInt("AllSucceed", 0);
		allFail = pref.getInt("AllFail", 0);
		allContinueFail = pref.getInt("AllContinueFail", 0);
		allContinueSucceed = pref.getInt("AllContinueSucceed", 0);
		curContinueSucceed = pref.getInt("curContinueSucceed", 0);
		curContinueFail = pref.getInt("curContinueFail", 0);
		userBackCount = pref.getInt("UserBackCount", 0);
	}

	
	
	/**
	 * Writes the same seven keys that loadStats reads; session counters are not stored.
	 */
	private void saveStats()
	{
		SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		ed.putInt("AllSucceed", allSucceed);
		ed.putInt("AllFail", allFail);
		ed.putInt("AllContinueSucceed", allContinueSucceed);
		ed.putInt("AllContinueFail", allContinueFail);
		ed.putInt("curContinueSucceed", curContinueSucceed);
		ed.putInt("curContinueFail", curContinueFail);
		ed.putInt("UserBackCount", userBackCount);

		// commit writes synchronously, so the counters are stored before the killProcess calls
		// that follow recordLoss in the exit paths.
		ed.commit();
	}	
	
	/** 过滤器 */  
	class DigitLimitFilter implements InputFilter  
	{  
		private	int  maxLength= 0;
		
		public  DigitLimitFilter(int nMax)
		{
			maxLength  = nMax-1; // 根据输入框中可输入的最大文字个数来进行设置  
			
			// The toast is kept in the shared outer field, so each new filter replaces it and
			// later calls show the latest one, placed 235 px below the top.
			filterToast=Toast.makeText(Main.this,"数字不能超过7位",Toast.LENGTH_LONG);
			filterToast.setGravity(Gravity.TOP, 0, 235);  
		}
	  
		@Override  
		public CharSequence filter(CharSequence source, int start, int end,  
				Spanned dest, int dstart, int dend)  
		{  
			// nLen is the current length minus the replaced range, nExCount is the room left and
			// nCount is the incoming length. With limit 7, text "123456" and a paste of "89": nLen
			// 6, nExCount 1, nCount 2, so the toast shows and only "8" is kept. At 7 characters
			// nExCount is 0 and "" rejects the input; null accepts the source unchanged.
			int nLen=dest.length() - ( dend - dstart);  
			int  nExCount= maxLength-nLen;
			int  nCount=end-start; 
			   
			if (nExCount < nCount)  
			{   
				filterToast.show();
			}
	 
			if(nExCount<=0)
			{
				return "";
			}
		   
			if (nExCount >= nCount)  
				return null;  
			else  
				return source.subSequence(start, nExCount+start);
		}  
	} 
	
	private Toast filterToast=null;

	  
	/**
	 * Listens for Wi-Fi network state, Wi-Fi enable state and general connectivity broadcasts;
	 * onCreate registers it only when the ad slot exists.
	 */
	private void registerNetReceiver() 
	{  
		IntentFilter  mFilter = new IntentFilter();  
	      
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);  
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	    
		networkReceiver = new NetworkReceiver();  
	      
		this.registerReceiver(networkReceiver, mFilter);  
	}
	      
	/**
	 * Called from stopAds and tryCloseAd; the receiverRegistered and receiverUnregistered flags
	 * let stopAds skip it after tryCloseAd, because unregistering a receiver that is not
	 * registered throws.
	 */
	private void unregisterNetReceiver() 
	{ 
		this.unregisterReceiver(networkReceiver);  
	}  
	                  
	                  
	NetworkReceiver networkReceiver;  
	/**
	 * Only connectivity broadcasts change state. A connection increments networkConnectCount, and
	 * only the first after a reset restarts ads, so repeated CONNECTED broadcasts do not restart
	 * them; any other state zeroes the count and cancels the pending ad rotation.
	 */
	public class NetworkReceiver extends BroadcastReceiver 
	{           
		@Override  
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();  

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) 
			{  
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			} 
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) 
			{ 
				NetworkInfo networkInfo=intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);  
	                      
				if(NetworkInfo.State.CONNECTED==networkInfo.getState())
				{  
					Logger.log("lisi", "有网络连接"+networkConnectCount);
	                          
					networkConnectCount++;
	                          
					if(networkConnectCount==1)
					{
						// adContainer exists only when the ad slot was found in onCreate, so ads
						// are restarted only in that layout.
						if (adContainer != null)
						{
							// Clears any queued rotation callback before ads start again.
							AdManager.getInstance().rotateHandler.removeCallbacks(AdManager.getInstance().rotateRunnable);
							adManager.startAds();
						}
					}
				} 
				else 
				{  
					Logger.log("lisi", "无网络连接");
	                          
					networkConnectCount=0;
	                        
					AdManager.getInstance().rotateHandler.removeCallbacks(AdManager.getInstance().rotateRunnable);
				}
	                    
			}  
		}  
	}
	 
	
	/**
	 * Collects only the permissions among the three that are not yet granted and asks for them in
	 * one request with code 1024; nothing is asked when all are granted. The caller checks SDK_INT
	 * because checkSelfPermission on Activity exists only from Android M.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestPhonePermissions()
	{
		List<String> permissions = new ArrayList<String>();
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) 
		{
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
		{
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
		{
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (permissions.size() != 0) 
		{
			requestPermissions(permissions.toArray(new String[permissions.size()]), 1024);
		}
	}
  
	/**
	 * Loads the native library when the class is loaded, before any native method below can be
	 * called.
	 */
	static 
	{  
        System.loadLibrary("zhangsanfreecall");
        networkConnectCount=0;
    }

	/**
	 * Native declarations; board state is held on the native side. This class calls Begin, DoBack,
	 * IsSucceed, IsNoWay, ClearCards and SetCanPaint.
	 */
	public native int GetCardCount(int w);

	public native void GetCards(final byte[] result);

	public native int GetOneCardX();

	public native int GetOneCardY();

	public native boolean HasSelected();

	public native int GetSelX();

	public native int GetSelY();
 
	public native int PutDown(int i, int j);

	public native boolean AutoTo();

	public native void Begin(int dealnumber);

	public native boolean CheckMoveListToEmpty();

	public native int DoCheckOverToEmpty(boolean first);

	public native boolean DoBack();

	public native int GetWantMoveCount();

	public native int GetCanMoveCount();

	public native int GetImgIndex(final byte i);

	public native boolean IsSucceed();

	public native boolean IsNoWay();

	public native void ClearCards();

	public native void SetCanPaint(int left,int top,int right,int bottom);  

	public native void GetMidCards(final byte[] result);

	public native int GetTopHeight();

	
	/**
	 * Tears ads down: marks the ad config as not loaded, resets the ad manager, cancels rotation
	 * and unregisters the network receiver unless tryCloseAd already did. Called from onDestroy
	 * and the exit menu item.
	 */
	public void stopAds()
	{
		Logger.log("lisi", "desAd=" + networkConnectCount);
		AdManager.getInstance().configLoaded=false;
		networkConnectCount=0;
		Logger.log("onDestroy", "onDestroy"+AdManager.getInstance().getCurrentType());
		AdManager.getInstance().reset();
		AdManager.getInstance().rotateHandler.removeCallbacks(AdManager.getInstance().rotateRunnable);
		if(receiverRegistered&&!receiverUnregistered)
		{
			unregisterNetReceiver();
			receiverRegistered=false;
		}
		networkConnectCount=0;
	}
	
	/**
	 * Switches on arg1, not what, to drive the privacy dialog held by lemonManage. 1 shows an
	 * error toast. 2 shows a network error text with only the confirm button. 3 shows the loaded
	 * text with cancel and agree and makes the dialog non-cancelable. 4 shows the text with only
	 * the yszc_tongyi control. Other values are ignored.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.arg1)
			{
			case 1:
				System.out.println("读取协议文件异常");
				Toast.makeText(instance, "读取协议文件异常", Toast.LENGTH_LONG).show();
				break;
			case 2:
				System.out.println("网络连接异常");
				lemonManage.tv_content.setText("网络连接异常，无法正常读取隐私政策和用户协议");
				lemonManage.tv_queding.setVisibility(View.VISIBLE);
				lemonManage.tv_cancle.setVisibility(View.GONE);
				lemonManage.tv_tongyi.setVisibility(View.GONE);
				lemonManage.yszc_tongyi.setVisibility(View.GONE);
				break;
			case 3:
				lemonManage.dialog.setCancelable(false);
				lemonManage.tv_content.setText(lemonManage.ysxystr);
				lemonManage.yszc_tongyi.setVisibility(View.GONE);
				lemonManage.tv_queding.setVisibility(View.GONE);
				lemonManage.tv_cancle.setVisibility(View.VISIBLE);
				lemonManage.tv_tongyi.setVisibility(View.VISIBLE);
				break;
			case 4:
				lemonManage.tv_content.setText(lemonManage.ysxystr);
				lemonManage.yszc_tongyi.setVisibility(View.VISIBLE);
				lemonManage.tv_queding.setVisibility(View.GONE);
				lemonManage.tv_cancle.setVisibility(View.GONE);
				lemonManage.tv_tongyi.setVisibility(View.GONE);
				break;
				}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}});
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
		// Request code 0 is the Settings screen started by menu item 1.
		if( requestCode == 0  )
		{			
			SharedPreferences pp= PreferenceManager.getDefaultSharedPreferences(this);
			boolean bChk = pp.getBoolean("key_options_voice",true);
			String strInterval=pp.getString("key_options_depth_frequency","0");
			if(bChk){
				lemonManage.bSoundOpened=1;
			}else{
				lemonManage.bSoundOpened=0;
			}
			
         // The stored strings are parsed with Integer.parseInt, which throws NumberFormatException
         // on non-numeric values.
         int index= Integer.parseInt(strInterval);
			
			// Card assets and the background are reloaded only when their index actually changed;
			// the sound flag and a redraw are applied every time.
			if( index!=lemonManage.iViewCardIndex )
			{
				lemonManage.iViewCardIndex=index;
				panelView.board.reloadAssets();
			}
		

			int nBgIndex=Integer.parseInt(pp.getString("iBgIndex","0"));
			if(nBgIndex!=lemonManage.iBgIndex){
				lemonManage.iBgIndex=nBgIndex;
				panelView.board.loadBackground();
			}
			
			lemonManage.SaveVoice();
			panelView.invalidate();
		}

	}
	

	RelativeLayout adContainer = null;   
	 
	/**
	 * Counts onAdShown events; tryCloseAd compares it with 8.
	 */
	private int adEventCount = 0;
	private boolean adCompleted = false;
	
	public boolean receiverRegistered = false;
	public boolean receiverUnregistered = false;
	
	/**
	 * While ads have been shown 8 times or fewer and none completed, it does nothing and returns
	 * receiverUnregistered. After the 9th show, or once onAdCompleted fired, it clears the
	 * container, resets ads, cancels rotation, unregisters the receiver and returns false.
	 */
	public boolean tryCloseAd() {
			if (adEventCount <= 8 && !this.adCompleted) {
					return receiverUnregistered;
			}
			adContainer.removeAllViews();
			AdManager.getInstance().reset();
			AdManager.getInstance().rotateHandler.removeCallbacks(AdManager.getInstance().rotateRunnable);
			unregisterNetReceiver();
			receiverUnregistered = true;
			return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		dealNumber = 0;
		
		// Window features must be requested before setContentView, so this precedes the layout
		// choice.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		instance = this;
		
		lemonManage = new LemonManage();	

		gameInitialized = false;
		boolean showAD=false;
		
		if( lemonManage.IsViewGG() )//加入广告的一系列设置
		{	
			Log.v("onCreate","Mobwin");
			setContentView(R.layout.main_ad);
			showAD =true;
		}
		else{
			setContentView(R.layout.main);
		}
		
		
		lemonManage.CheckAndChangeGG(7);		
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Screen size is read once here and used for the native paint bounds and the board bounds.
		screenWidth=this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=this.getWindow().getWindowManager().getDefaultDisplay().getHeight();		

		if( showAD )
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				requestPhonePermissions();
			}

			LinearLayout adlayout=findViewById(R.id.ad_layout);
			
			// Without the ad slot, adManager stays null, adContainer stays null and the receiver
			// is never registered.
			if( adlayout !=null )
			{
				adContainer = new RelativeLayout(this);
				adContainer.setLayerType(RelativeLayout.LAYER_TYPE_SOFTWARE, null);
				
				ViewGroup.LayoutParams lp =  adlayout.getLayoutParams();
				lp.width = screenHeight;
				
				adlayout.setLayoutParams(lp);
				adlayout.addView(adContainer);
				 
				FrameLayout adFrame = new FrameLayout(this);
				FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// An invisible full-width frame is added over the content and handed to the ad
				// manager together with the container.
				adFrame.setVisibility(View.INVISIBLE);
				adFrame.setLayerType(RelativeLayout.LAYER_TYPE_SOFTWARE, null);
				this.addContentView(adFrame, frameLp);
				
				adManager = AdManager.getInstance();
				adManager.appKey = "gg_freecellking3.xml";
				adManager.init(MMUApplication.getAppContext(), this, adContainer, adFrame);

				adManager.setAdListener(new AdListener() {
					
					@Override
					public void onAdShown() {
						adEventCount++;
					}
			
					@Override
					public void onAdCompleted() {
						adCompleted = true;
					}
			
					@Override
					public void onClose() {
						tryCloseAd();
					}
				});


				registerNetReceiver();
				// Recorded so stopAds unregisters only a receiver that was actually registered.
				receiverRegistered=true;
				
				lemonManage.CheckIsFirstGGDay();
			}
		}

		
		
		lemonManage.LoadVoice();
		lemonManage.YinsiShow();//隐私政策

		loadStats();

		sessionSucceed = 0;
		sessionFail = 0;
		
		currentGameNumber=0;
		
		lemonManage.InitSound();
		
		
		gameInProgress=false;
		// onKeyDown handles Back only when iBgIndex is not -1, and -1 also makes the settings
		// comparison see a change and load the background.
		instance.lemonManage.iBgIndex = -1;
		numberInput = findViewById(R.id.number);
		// A limit of 8 allows 7 characters; random deals range 0 to 999999, so they always fit.
		numberInput.setFilters(new InputFilter[]{new DigitLimitFilter(8)});
		
		int initialDealNumber = (int)(Math.random() * 1000000);
		setDealNumber(initialDealNumber);
		numberInput.setText(Integer.toString(initialDealNumber));
		
		newGameButton = findViewById(R.id.newa);			
		numberInput.setVisibility(View.GONE);
		newGameButton.setVisibility(View.GONE);
		
		newGameButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				playSound(1);
				// An empty field gives a random deal; otherwise the at most 7 characters are
				// parsed, which stays well inside int range for a numeric entry.
				int dealnum = numberInput.getText().length() <= 0 ? (int)(Math.random() * 1000000) : Integer.parseInt(numberInput.getText().toString());

				startGame(dealnum);
				panelView.invalidate();//重绘

			}
		});
		
		// The native side gets the full-screen paint area before the panel view is bound.
		SetCanPaint(0,0,screenWidth,screenHeight);
			
		
		// The board is pointed back at this activity and given full-screen bounds before its
		// assets load.
		panelView = findViewById(R.id.panel);
		panelView.main=this;
		panelView.board.game = this;
		panelView.board.boundTop = 0;
		panelView.board.boundLeft = 0;
		panelView.board.boundRight = screenWidth;
		panelView.board.boundBottom = screenHeight;
		panelView.board.reloadAssets();

		optionsButton = findViewById(R.id.option);	

		optionsButton.setVisibility(View.GONE);
		optionsButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				lemonManage.Play(1);
				openOptionsMenu();
			}
		});
		
		// The thread only posts message 0; the update work itself runs in updateHandler on the
		// thread that created it.
		new Thread() {
			public void run() {
				updateHandler.sendEmptyMessage(0);
			};
		}.start();

		// Deal and option controls stay hidden until the delayed runnable reveals them.
		enableControlsLater();
	}
	
	/**
	 * Configures the update manager. When it is initialized, it compares today's yyyyMMdd with the
	 * saved date. On the same day it checks only if the app is not the latest; on a new day it
	 * checks and saves the date. Otherwise it loads and parses the config. Any exception is caught
	 * and ignored, so the game continues.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				UpdateManager manager = new UpdateManager(Main.this);
				manager.xmlName = "up_freecellking.xml";
				UpdateManager.apkName = "freecellking.apk";
				manager.packageName = Main.prefsName;
				manager.updateUrl ="https://updates.example/update/";
				UpdateConfig.appName = "freecellking";
				if(manager.isInitialized())
				{
					SimpleDateFormat timesdf = new SimpleDateFormat("yyyyMMdd");
					String timeStr = timesdf.format(new Date());
					String oldTimeStr = lemonManage.Getdate();
					if (oldTimeStr == timeStr || timeStr.equals(oldTimeStr)) {
						if(!manager.isLatest()) {			
							manager.checkUpdate();
							lemonManage.Savedate(timeStr);		
						}
					}
					else {
						manager.checkUpdate();
						lemonManage.Savedate(timeStr);
					}
				}
				else {
					String xml = manager.loadConfig();
					manager.parseConfig(xml,false);
				}
			}
			catch(Exception ex)
			{
			}
		}
	};
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids map to onOptionsItemSelected: 4 new game, 6 statistics, 7 undo, 8 restart, 1
		// settings, 5 manual deal, 2 exit, 9 privacy dialog.
		super.onCreateOptionsMenu(menu);

		menu.add(0, 4, 0, R.string.menu_NewGame);

		menu.add(0, 6, 1,  R.string.menu_status);

		menu.add(0, 7, 2, R.string.menu_Back);

		menu.add(0, 8, 3, R.string.menu_Restart);
		
		menu.add(0,1, 4, R.string.menu_option);
		
		menu.add(0, 5, 5,  R.string.replay);
		
		menu.add(0, 2, 7, R.string.exit);
		
		menu.add(0, 9, 8, R.string.int_text);

		return true;
	}

	@Override
	protected void onDestroy() 
	{
		// Statistics are saved first, then super.onDestroy runs and ads are torn down.
		saveStats();

		super.onDestroy();
		 
		stopAds();
	}

	
	public void setDealNumber(int dnumber) 
	{
		dealNumber = dnumber;
	}

	
	/**
	 * Ends the game and clears the board through resetGame, which also picks a new random deal
	 * number, then raises the session, total and current-streak counts. Example: current streak 3
	 * and best 3 gives current 4, which beats 3, so best becomes 4; the loss streak is zeroed and
	 * all is saved.
	 */
	public void recordWin() 
	{
		gameInProgress = false;
		resetGame();
		sessionSucceed++;
		allSucceed++;

		curContinueSucceed++;
		if (curContinueSucceed > allContinueSucceed) 
		{
			allContinueSucceed = curContinueSucceed;
		}
		curContinueFail = 0;

		saveStats();

		setDealNumber(dealNumber);

	}


	/**
	 * Back is consumed only when iBgIndex is not -1. If leaving is allowed, the board is cleared,
	 * session counts are zeroed and the home screen is brought up while the process keeps running.
	 * Otherwise confirming counts a loss and kills the process.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event)
	{
		if(instance.lemonManage.iBgIndex != -1 )
		{		
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{ 
				playSound(1);
				if( canLeaveGame() )
				{
					resetGame();
					panelView.invalidate();
					sessionSucceed = 0;
					sessionFail = 0;
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(i);
				}
				else
				{
					new AlertDialog.Builder(this).setTitle(R.string.giveup_title).setMessage(R.string.giveup_exit)
							.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									playSound(1);
									resetGame();
									panelView.invalidate();
									recordLoss();
									sessionSucceed = 0;	sessionFail = 0;
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).setNegativeButton(R.string.giveup_cancel, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									playSound(1);
								}
							}).show();
				}
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	

	/**
	 * Every handled item plays a click. Paths that would abandon a running game ask first. New
	 * game, manual deal and exit record the abandonment with recordLoss; restart's confirm path
	 * restarts without it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		int nItemId = item.getItemId(); 
		{	
			switch (nItemId)
			{
				case 1:{
					// Launch Preference activity
					Intent i = new Intent(this, Settings.class);
					startActivityForResult(i, 0);
					break;}
				case 5:{// Manual selection
					playSound(1);
					if( canLeaveGame() )
					{
						showCustomDealDialog();
					}
					else
					{
						new AlertDialog.Builder(this).setTitle(R.string.giveup_title).setMessage(R.string.giveup_countinue)
								.setPositiveButton(R.string.giveup_confirm, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
										resetGame();
										panelView.invalidate();
										recordLoss();
										showCustomDealDialog();
									}
								}).setNegativeButton(R.string.giveup_cancel, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
									}
								}).show();
					}
					break;
				}
				case 4:{// New game
					playSound(1);
					if( canLeaveGame() )
					{
						int dealnum = (int)(Math.random() * 1000000);
						startGame(dealnum);
						panelView.invalidate();//重绘
					}
					else
					{
						new AlertDialog.Builder(this).setTitle(R.string.giveup_title).setMessage(R.string.giveup_countinue)
								.setPositiveButton(R.string.giveup_confirm, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
										resetGame();
										panelView.invalidate();
										recordLoss();
										int dealnum = (int)(Math.random() * 1000000);
										startGame(dealnum);
										setTitle(instance.getString(R.string.app_name) +"["+ dealnum + "]");
										panelView.invalidate();//重绘	
									}
								}).setNegativeButton(R.string.giveup_cancel, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
									}
								}).show();
					}	
					break;
				}
				case 2:{
					playSound(1);
					if( canLeaveGame() )
					{
						resetGame();
						panelView.invalidate();
						sessionSucceed = 0;	sessionFail = 0;
						stopAds();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					else
					{
						new AlertDialog.Builder(this).setTitle(R.string.giveup_title).setMessage(R.string.giveup_exit)
								.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
										resetGame();
										panelView.invalidate();
										recordLoss();
										sessionSucceed = 0;	sessionFail = 0;
										stopAds();
										finish();
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}).setNegativeButton(R.string.giveup_cancel, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
									}
								}).show();
					}
					break;
				}
				case 3:{
					playSound(1);
					new AlertDialog.Builder(this).setTitle(R.string.rule_title).setMessage(R.string.rule_content_old)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									playSound(1);
								}
							}).show();
					break;
				}
				case 7:{
					playSound(1);
					// DoBack returning false means no undo was possible; each successful undo
					// increments and saves userBackCount.
					if( !DoBack() )
					{
						new AlertDialog.Builder(this).setTitle(R.string.giveup_title).setMessage(R.string.cant_back)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
									}
								}).show();
					}
					else
					{
						userBackCount++;
						saveStats();
						panelView.invalidate();
					}
					break;
				}
				case 6:{
					playSound(1);
					final View v = getLayoutInflater().inflate(R.layout.stats, findViewById(R.id.stats_layout_root));

					TextView SessionSucceedView = v.findViewById(R.id.sessionsucceed); 
					TextView SessionFailView = v.findViewById(R.id.sessionfail); 

					TextView AllSucceedView = v.findViewById(R.id.allsucceed); 
					TextView AllFailView = v.findViewById(R.id.allfail); 
					TextView MaxContinueSucceedView = v.findViewById(R.id.maxcontsucceed); 
					TextView MaxContinueFailView = v.findViewById(R.id.maxcontfail); 
					TextView CurrentContinueView = v.findViewById(R.id.currentcont); 
					TextView UserBackView = v.findViewById(R.id.backuserd); 

					// Integer percentage, guarded against zero games. Example: 2 wins and 1 loss
					// gives 200/3 = 66%.
					int pctg = 0;
					if ((sessionSucceed + sessionFail) > 0) 
					{
						pctg = sessionSucceed * 100 / (sessionSucceed + sessionFail);
					}

					SessionSucceedView.setText(instance.getString(R.string.sessionsucceedtitle) + sessionSucceed + "(" + pctg + "%)");
					SessionFailView.setText(instance.getString(R.string.sessionfailtitle) + sessionFail);

					pctg = 0;
					if ((allSucceed + allFail) > 0) 
					{
						pctg = allSucceed * 100 / (allSucceed+ allFail);
					}

					AllSucceedView.setText(instance.getString(R.string.alltotalsucceedtitle) + allSucceed + "(" + pctg + "%)");
					AllFailView.setText(instance.getString(R.string.alltotalfailtitle) + allFail);

					MaxContinueSucceedView.setText(instance.getString(R.string.maxcontisucceedtitle) + allContinueSucceed);
					MaxContinueFailView.setText(instance.getString(R.string.maxcontifailtitle) + allContinueFail);


					// recordWin and recordLoss each zero the opposite streak, so at most one is
					// non-zero; a loss streak is shown with the users2 suffix.
					if( curContinueFail == 0 )
					{
						CurrentContinueView.setText(instance.getString(R.string.contisucceedtitle) + curContinueSucceed + instance.getString(R.string.times));
					}
					else{
						CurrentContinueView.setText(instance.getString(R.string.contisucceedtitle) + curContinueFail + instance.getString(R.string.users2));
					}

					UserBackView.setText(instance.getString(R.string.backd) +  userBackCount +instance.getString(R.string.users));


					new AlertDialog.Builder(this).setTitle(R.string.menu_status).setView(v)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									playSound(1);
								}
							}).show();

					break;
				}
				case 8:{
					playSound(1);
					// Zero is taken as no game started yet.
					if( currentGameNumber == 0 )
					{
						new AlertDialog.Builder(this).setTitle(R.string.giveup_title).setMessage(R.string.noincoming)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
									}
								}).show();
					}
					else if( canLeaveGame() )
					{
						startGame(currentGameNumber);
						panelView.invalidate();//重绘
					}
					else
					{
						new AlertDialog.Builder(this).setTitle(R.string.giveup_title).setMessage(R.string.giveup_countinue)
								.setPositiveButton(R.string.giveup_confirm, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
										startGame(currentGameNumber);
										panelView.invalidate();//重绘
									}
								}).setNegativeButton(R.string.giveup_cancel, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										playSound(1);
									}
								}).show();
					}
					
					break;
				}
				case 9:{
					lemonManage.alertYszc();
					break;
				}
			}
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Offers a 7-digit input prefilled with a random deal; OK starts the entered deal, or a random
	 * one when the field is empty.
	 */
	public void showCustomDealDialog() 
	{		
		final View v = getLayoutInflater().inflate(R.layout.customdeal, findViewById(R.id.customdeal_layout_root));
		EditText dealInput = v.findViewById(R.id.deal_number);
		dealInput.setFilters(new InputFilter[]{new DigitLimitFilter(8)});
		dealInput.setText(Integer.toString((int)(Math.random() * 1000000)));


		new AlertDialog.Builder(this).setTitle(R.string.manual_deal).setView(v)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						playSound(1);
						EditText dealInput = v.findViewById(R.id.deal_number);
						
						dealInput.setFilters(new InputFilter[]{new DigitLimitFilter(8)});
						int dealnum = dealInput.getText().length() <= 0 ? (int)(Math.random() * 1000000) : Integer.parseInt(dealInput.getText().toString());
						startGame(dealnum);
						panelView.invalidate();//重绘
					}
				}).setNegativeButton(R.string.giveup_cancel, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						playSound(1);
					}
				}).show();
	}

	/**
	 * Leaving needs no confirmation when no game runs, or when the native engine reports the game
	 * won or out of moves.
	 */
	public boolean canLeaveGame() 
	{
		if (!gameInProgress) 
		{
			return true;
		}

		return IsSucceed() || IsNoWay();
	}

	public Handler delayHandler = new Handler();

	/**
	 * After 2000 ms on the main thread, reloads the sound setting and background, shows the
	 * new-game button, deal input and options button, and redraws.
	 */
	public void enableControlsLater() 
{
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				instance.lemonManage.LoadVoice();
				instance.panelView.board.loadBackground();
				instance.newGameButton.setVisibility(View.VISIBLE);
				instance.numberInput.setVisibility(View.VISIBLE);
				instance.optionsButton.setVisibility(View.VISIBLE);

				instance.panelView.invalidate();

			}
		}, 2000);
	}
	

	/**
	 * bSoundOpened is 1 or 0 from the settings screen; only a positive value plays.
	 */
	public void playSound(final int sound) {
		if (lemonManage.bSoundOpened > 0) {
			lemonManage.Play(sound);
		}
	}
	
	/**
	 * The deal controls are shown again only in the ad layout. The native board is cleared and a
	 * fresh random deal is placed in both the input and dealNumber.
	 */
	public void resetGame() 
	{
		if(lemonManage.IsViewGG())
		{
			newGameButton.setVisibility(View.VISIBLE);
			numberInput.setVisibility(View.VISIBLE);
		}		
		gameInProgress=false;
		ClearCards();	
		
		setTitle(getString(R.string.app_name));
		int dealnum = (int)(Math.random() * 1000000);
		
		numberInput.setText(Integer.toString(dealnum));
		setDealNumber(dealnum);
	}
	
	/**
	 * Hides the deal controls, shows the deal in the title, remembers it for restart, marks the
	 * game running and has the native side deal it.
	 */
	public void startGame(int dealnumber)
	{
		newGameButton.setVisibility(View.GONE);
		numberInput.setVisibility(View.GONE);
		setTitle(getString(R.string.app_name) + "[" + dealnumber + "]");
		currentGameNumber = dealnumber;
		gameInProgress=true;
		Begin(dealnumber);
		setDealNumber(dealnumber);	 
	}
	
	/**
	 * Mirrors recordWin for losses but does not clear the board; each caller calls resetGame
	 * first. Example: loss streak 2 and best 5 gives 3, so best stays 5 and the win streak is
	 * zeroed.
	 */
	public void recordLoss() 
	{
			gameInProgress = false;
			sessionFail++;
			allFail++;

			curContinueFail++;
			if (curContinueFail > allContinueFail) 
			{
				allContinueFail = curContinueFail;
			}
			curContinueSucceed = 0;

			saveStats();

			setDealNumber(dealNumber);
	}

}
