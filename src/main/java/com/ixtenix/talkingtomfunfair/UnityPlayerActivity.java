/*
 * Hosts the Unity player as the activity's whole content view and connects it to O7SDK services.
 * Lifecycle callbacks and input events are forwarded to mUnityPlayer. The game calls the public
 * methods to drive the age gate, GDPR, in-app billing, rewarded ads, news screens and analytics.
 * Results go back to Unity through UnityPlayer.UnitySendMessage, mostly to the object
 * RecivePlatformMessage, as pipe- and underscore-delimited strings or '1'/'0' flags. Purchase
 * results arrive on EventBus id -202 and ad results through the O7AdCallbacks methods registered
 * in onCreate, while hadEnterLua (set by enterLuaCode, cleared in onDestroy) gates auto-news
 * opening and crash reporting.
 */
package com.ixtenix.talkingtomfunfair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.o7sdk.O7CrossPromoController;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,O7CrossPromoController,O7AdCallbacks,EventListener
{
	/**
	 * Tags expected in the first pipe-separated field of a handleSendEvent payload; each selects
	 * one analytics event kind.
	 */
	private static final String TUTORIAL_BEGIN = "1";
	private static final String TUTORIAL_COMPLETE = "2";
	private static final String IN_APP_PURCHASE = "3";
	private static final String EARN_CURRENCY = "4";
	private static final String SPEND_CURRENCY = "5";

	private static String TAG = "UnityPlayerActivity";
	protected UnityPlayer mUnityPlayer;
	/**
	 * Product ids stored by initBillingInfo and null until then; setAllProductInfos and
	 * getAllProductInfo loop over it, so they must only run after initBillingInfo has stored a
	 * list.
	 */
	String[] m_productInfoList = null;
	/**
	 * True once the game has called enterLuaCode; only then does onAutoNewsReady ask Unity to open
	 * auto news and AndroidExceptionRecived forward crash reports. Reset in onDestroy.
	 */
	boolean hadEnterLua = false;

    private static final byte[] salt = new byte[]{0 , 0, 0, 0,
				      0, 0, 0, 0,
				      0, 0, 0, 0,
				      0, 0, 0, 0,
				      0, 0, 0, 0}; 
	
	// Setup activity layout
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView below, because Android rejects window features requested
		// after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		// Subscribes to several EventBus ids, but onEvent's switch only acts on -202 (purchase
		// state changes); the other ids reach it and fall through.
		EventBus.getInstance().addListener(-1100, this);
		EventBus.getInstance().addListener(-1101, this);

		EventBus.getInstance().addListener(-202, this);

		EventBus.getInstance().addListener(-200, this);

		EventBus.getInstance().addListener(-900, this);
		EventBus.getInstance().addListener(-901, this);

		// The Unity player view fills the whole window and takes focus, so input reaches it
		// through the overrides below.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// This activity is passed twice, as the Activity and as the O7CrossPromoController.
		O7SDK.onCreate(this, this, "o7talkingtomfunfair");

		// The debug button opens the Preferences activity, as testAds does, through
		// UnityPlayer.currentActivity rather than this.
		O7SDK.setDebugButtonAction(new Runnable() {
            public void run() {
                Intent preferences = new Intent(UnityPlayer.currentActivity, Preferences.class);
				UnityPlayer.currentActivity.startActivity(preferences);
            }
        });
		
		// Sets first_grid_downloaded to true on every launch; commit() writes synchronously before
		// onCreate continues.
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("first_grid_downloaded", true);
        editor.commit();
		
		// The three ad handles are cached in fields and all report to this activity's
		// O7AdCallbacks methods; loadRewardAd, isLoadAdSuccess and playAd depend on rewardedAds
		// being set here.
		interstitialAds = O7SDK.getInterstitials();
        rewardedAds = O7SDK.getRewardedVideos();
        bannerAds = O7SDK.getBanners();

        interstitialAds.setCallback(this);
        rewardedAds.setCallback(this);
        bannerAds.setCallback(this);
		
		TomApplication.getTopExceptionHandler().checkAndShowStackTrace(this);

	}
	
	/**
	 * Replaces the stored intent so later getIntent calls see the most recent launch intent
	 * instead of the one that created the activity.
	 */
	@Override protected void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }
	
	@Override 
	public void onEvent(int eventId, Object data)
	{
		switch(eventId)
		{
			
			
				case -202:{
					// Builds '<itemId>_<code>' for Unity. For item gems, purchased gives 'gems_1',
					// error 'gems_2' and canceled 'gems_3'; any other state sends 'gems_' with no
					// code.
					PurchaseManager.PurchaseState state = ((PurchaseStateChangeData)data).getPurchaseState();
					String itemId = ((PurchaseStateChangeData)data).getItemId();
					String str = itemId + "_";
					if(state == PurchaseManager.PurchaseState.CANCELED) {
					}
				    
				    if(state == PurchaseManager.PurchaseState.PURCHASED) {
				    	// Every purchased item is passed to consume before Unity is sent the
				    	// message.
				    	O7SDK.getIapManager().consume(itemId);
				    	str += "1";
				    }
				    
				    else if(state == PurchaseManager.PurchaseState.ERROR) {
				    	str += "2";
				    }
				    else if(state == PurchaseManager.PurchaseState.CANCELED) {
				    	str += "3";
				    }
					UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PurchaseStateMessage",str);
						 
				}
					break;
				
			
		}
	}
	
	/**
	 * Pushes the same id_price list that getAllProductInfo builds to Unity as ProductListMessage.
	 */
	public void setAllProductInfos(){
		if (!O7SDK.getIapManager().isBillingAvailable()){
			
		}
		JSONObject items = new JSONObject();
		String str = "";
		for(String temp : m_productInfoList){
			String price = O7SDK.getIapManager().getPrice(temp);
			if (price == null || price.equals("")){
				price = "test";
			}
			str+=temp + "_" + price +"|";
		}
		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "ProductListMessage",str);
	}
	
	/**
	 * Returns 'id_price|' for each id in m_productInfoList, using 'test' when getPrice gives null
	 * or empty. For example, ids a and b with prices 0.99 and none give 'a_0.99|b_test|', trailing
	 * pipe included. Returns an empty string when billing is unavailable.
	 */
	public String getAllProductInfo(){
		String str = "";
		if (!O7SDK.getIapManager().isBillingAvailable()){
			return str;
		}
		for(String temp : m_productInfoList){
			String price = O7SDK.getIapManager().getPrice(temp);
			if (price == null || price.equals("")){
				price = "test";
			}
			str+=temp + "_" + price +"|";
		}
		return str;
	}

	@Override protected void onDestroy ()
	{
		// Teardown order: stop EventBus delivery, log the exit session event, quit the Unity
		// player, then let Activity and O7SDK finish.
		hadEnterLua = false;
		EventBus.getInstance().removeListener(this);
		O7SDK.addEvent("exit", "session", "other", "", null, null, "", null, "", false);
		mUnityPlayer.quit();
		super.onDestroy();
		O7SDK.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		// Activity, Unity player and O7SDK are paused in that order; onResume resumes them in the
		// same order.
		super.onPause();
		mUnityPlayer.pause();
		O7SDK.onPause(this);
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		O7SDK.onResume(this);
	}
		
	public void onBackPressed() {
		boolean isSDKHandle = O7SDK.onBackPressed();
		// not handled by SDK
		if(!isSDKHandle) {
			super.onBackPressed();
		}
	}

	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
	}

	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
	}
	
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the critical running level is passed on as low memory; other trim levels are
		// ignored.
		if(level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multi-key events go straight to Unity. All others take the normal dispatch path, which
		// reaches onKeyDown and onKeyUp below and is forwarded from there.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	/**
	 * Sends LoginBG '1' when mustShowAgeGate is positive. Otherwise it sends '0', followed by the
	 * type-1 GDPR provider list when mustShowGdprConsent is positive.
	 */
	public void checkO7AgeGate(){
	    	
	    	int isShowAgeGate = O7SDK.mustShowAgeGate(getApplicationContext());
	    	
	    	if ( isShowAgeGate > 0){
	    		UnityPlayer.UnitySendMessage("LoginBG", "OnDataReceive", "1"); //显示年龄段
	    		
	    	}else{
	    		UnityPlayer.UnitySendMessage("LoginBG", "OnDataReceive", "0"); //不显示年龄
	    		int gdprValue = O7SDK.mustShowGdprConsent();
	    		if ( gdprValue > 0){
	    			String value1 = O7SDK.getGdprConsentProviders(1);
	    			UnityPlayer.UnitySendMessage("RecivePlatformMessage", "UpdateAndNewPreferencesMessage",value1);
	    		}
	    	}
	}
	
	public boolean isPassAgeGatye(){
		return O7SDK.isAgeGatePassed();
	}
	
	
	/**
	 * typ 1 means num is a birth year. It is saved, ad tracking is enabled if the gate now passes
	 * and GDPR consent isn't required, and Unity learns whether the gender gate follows ('1' or
	 * '0'). Any other typ means num is a gender. It is saved, and Unity gets the type-1 GDPR
	 * provider list if consent must be shown, else '-1'. Always returns an empty string.
	 */
	public String SendAgeGate(int typ, int num){
		
		if (typ == 1 ){
			
			//save birth age
        	O7SDK.setUserBirthYear(this, num);
			boolean gender = O7SDK.mustShowGenderGate();
			boolean isPass = O7SDK.isAgeGatePassed();
			
			if (isPass && !O7SDK.isGdprConsentRequired()){
				
				O7SDK.setAdTrackingEnabledStatus(getApplicationContext(),true);
			}
			
			
			if (gender ){
				UnityPlayer.UnitySendMessage("RecivePlatformMessage", "O7GenderGateStateMessage","1"); //显示性别
			}else{
				UnityPlayer.UnitySendMessage("RecivePlatformMessage", "O7GenderGateStateMessage","0"); //不显示性别
			}
			
		}else{
			 
        	O7SDK.setUserGender(num);
        	int gdprValue = O7SDK.mustShowGdprConsent();
        	boolean needGdpr = O7SDK.isGdprConsentRequired();
        	
        	
			if (gdprValue > 0){
        		String value1 = O7SDK.getGdprConsentProviders(1);
        		String value2 = O7SDK.getGdprConsentProviders(2);
        		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "O7GenderGateStateMessage",value1); //这个地方要显示GDP
        	}else{
        		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "O7GenderGateStateMessage","-1");
        	}
		}
		
		return "";
	}

	/**
	 * Sends the country list as 'code_name' pairs joined by '|' with no trailing pipe. For
	 * example, codes AA, BB and names Alpha, Beta give 'AA_Alpha|BB_Beta'. The names array must
	 * match the codes index for index and be at least as long.
	 */
	public  void setO7OtherInfo()
	{
		//获取是否开启国家列表编辑
		boolean overdyflg = O7SDK.isCountryCodeOverrideEnabled();
		
		String[] countryCodeList =O7SDK.getValidCountryCodes();
		String[] countryNameList = O7SDK.getValidCountryNames();
		String countryNameStr = "";
	
		for (int i =0; i < countryCodeList.length;i++)
		{
			if (i < countryCodeList.length - 1 )
				countryNameStr = countryNameStr + countryCodeList[i] + "_"+countryNameList[i] +"|";
			else
				countryNameStr = countryNameStr + countryCodeList[i] + "_"+countryNameList[i];
		}
		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "O7CountryListMessage",countryNameStr); //发送所有国家名

	}
	/**
	 * Sends the country list first. Then, if an IAP manager exists, it splits productIds on '|'
	 * (escaped because split takes a regex), stores the ids for the price methods and asks for
	 * billing support for them; for example, 'a|b' stores [a, b].
	 */
	public void initBillingInfo(String productIds){
		setO7OtherInfo();
		if (O7SDK.getIapManager() != null){
			String[] productInfoList = productIds.split("\\|"); 
			m_productInfoList = productInfoList;
			// Double-brace initialization: an anonymous ArrayList subclass whose initializer
			// copies the ids, which it can read because productInfoList is effectively final.
			O7SDK.getIapManager().checkBillingSupported(new ArrayList<String>() {{
		        for(int k=0;k<productInfoList.length;k++){
		        	 add(productInfoList[k]);
		        }
			}});
		}
	}
	
	/***********************内购消息部分 start****************************/	
	public void buyProduct(String id)
	{
		O7SDK.getIapManager().buy(id);
	}
	/***********************内购消息部分 end****************************/	
	
	/***********************广告接入部分 start****************************/	
	private O7FullpageAd interstitialAds;
    private O7FullpageAd rewardedAds;
    private O7BannerAd bannerAds;

    /**
     * Fetches only when no rewarded video is loaded yet; onAdLoadSuccess or onAdLoadFail later
     * report the outcome to Unity as PlayAdState.
     */
    public void loadRewardAd() {
        if(!O7SDK.getRewardedVideos().isLoaded()) {
            rewardedAds.fetch(this );
        }
    }

    /**
     * Only rewarded ads are reported; load failures of other ad types are ignored.
     */
    public void onAdLoadFail(O7AdType type) {
        if(type == O7AdType.REWARDED) {
            UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PlayAdState", "LoadFail");
        }
    }

    public void onAdLoadSuccess(O7AdInfo info) {
        if(info.getAdType() == O7AdType.REWARDED) {
            UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PlayAdState", "LoadSuccess");
        }
    }
	
	public boolean isLoadAdSuccess(){
		return rewardedAds.isLoaded();
	}

	/**
	 * The show call is posted to the UI thread so it runs there whatever thread calls playAd; the
	 * end of the ad arrives later in onAdClosed or onAdShowFail.
	 */
	public void playAd(){
		
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	rewardedAds.show(UnityPlayerActivity.this);
            }
        });
	}

	public void playBanner(){
	}
	
	public void playInterstitial(){
	}
	
	/**
	 * Sends ResumGameMessage so the game resumes after a failed show, for every ad type.
	 */
	public void onAdShowFail(O7AdType type) {
		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "ResumGameMessage", "1");//unity恢复
    }

    public void onAdShowSuccess(O7AdInfo info) {
        UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PlayAdState", "ShowSuccess");
    }

    public void onAdClicked(O7AdInfo info) {
        UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PlayAdState", "onAdClicked");
    }

    public void onClick(View v) {
    	UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PlayAdState", "onClick");
    }

    /**
     * Unity always gets ResumGameMessage first, then a PlayAdState telling whether the ad ran to
     * completion (onAdClosed_Over) or was cut short (onAdClosed_Interrupt).
     */
    public void onAdClosed(O7AdInfo info, boolean completed) {
		
        UnityPlayer.UnitySendMessage("RecivePlatformMessage", "ResumGameMessage", "1");//unity恢复
        if(completed) {
            UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PlayAdState", "onAdClosed_Over");
        } else {
            UnityPlayer.UnitySendMessage("RecivePlatformMessage", "PlayAdState", "onAdClosed_Interrupt");
        }
    }
    /***********************广告接入部分 end****************************/	
    
    /***********************new部分 start****************************/
	public void onAutoNewsClosed()
	{
		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "ResumGameMessage", "1");//unity恢复
	}
	/**
	 * Auto news is only offered once hadEnterLua is set; a ready signal that comes before that is
	 * dropped, not queued.
	 */
	public void onAutoNewsReady(boolean success)
	{
		if (success && hadEnterLua){
			UnityPlayer.UnitySendMessage("RecivePlatformMessage", "OpenAutoNewsMessage", "1");
		}
	}
	public void onManualNewsClosed()
	{
		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "ResumGameMessage", "1");//unity恢复
	}
	/**
	 * Sends the manual news button image path to Unity whether or not loading succeeded.
	 */
	public void onManualNewsReady(boolean success)
	{
		String manulNewsIcon = O7SDK.getManualNewsButtonPath();
		UnityPlayer.UnitySendMessage("RecivePlatformMessage", "O7ImagePathMessage", manulNewsIcon);
	}
	/**
	 * Both news openers post to the UI thread; closing is reported through onManualNewsClosed or
	 * onAutoNewsClosed, which tell the game to resume.
	 */
	public void openManualNews(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7SDK.showManualNews();
            }
        });
	}

	public void openAutoNews(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7SDK.showAutoNews();
            }
        });
	}
	/***********************管理icon图案路径 start****************************/	
	public String getManualImagePath()
	{
		return O7SDK.getManualNewsButtonPath();
	}
	/**
	 * Readiness flags are returned to Unity as the strings '1' or '0'.
	 */
	public String getAutoNewsOnReady(){
		boolean isReady = O7SDK.isAutoNewsReady();
		if (isReady){
			return "1";
		}else{
			return "0";
		}
	}
	public String getManulNewsOnReady(){
		boolean isReady = O7SDK.isManualNewsReady();
		if (isReady){
			return "1";
		}else{
			return "0";
		}
	}
	
	//test function
	public void testAds()
	{
		Intent preferences = new Intent(UnityPlayer.currentActivity, Preferences.class);
		UnityPlayer.currentActivity.startActivity(preferences);
	}
	/***********************管理icon图案路径end****************************/	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Every activity result is also handed to O7SDK after the Activity's own handling.
		O7SDK.onActivityResult(this, requestCode, resultCode, intent);
	}

	/**
	 * payload is the split handleSendEvent message: [tag, productId, currency, type, itemCount,
	 * amount]. Integer.valueOf throws NumberFormatException on non-numeric counts, and too few
	 * fields throw ArrayIndexOutOfBoundsException.
	 */
	public void addInAppPurchaseEvent(String[] payload)
	{
		String productId = payload[1];
		String currency = payload[2];
		String type = payload[3];
		int itemCount = Integer.valueOf(payload[4]);
		int amount = Integer.valueOf(payload[5]);
		O7SDK.addEventInAppPurchase(productId,currency,type,itemCount,amount);
	}

	/**
	 * Both tutorial events use the fixed id firstUseTutorial.
	 */
	private void addTutorialBeginEvent()
	{
		String tutorialId = "firstUseTutorial";
		O7SDK.addEventTutorialBegin(tutorialId);
	}

	private void addTutorialCompleteEvent()
	{
		String tutorialId = "firstUseTutorial";
		O7SDK.addEventTutorialComplete(tutorialId);
	}

	/**
	 * payload is [tag, currencyId, source, amount, balance]; for example, '4|coins|quest|10|250'
	 * records 10 coins earned from quest with 250 left.
	 */
	private void addEarnCurrencyEvent(String[] payload)
	{
		String currencyId = payload[1];
		String source = payload[2];
		int amount = Integer.valueOf(payload[3]);
		int balance = Integer.valueOf(payload[4]);
		O7SDK.addEventEarnCurrency(currencyId, source, amount, balance);
	}

	/**
	 * Same field layout and parsing rules as addEarnCurrencyEvent.
	 */
	private void addSpendCurrencyEvent(String[] payload)
	{
		String currencyId = payload[1];
		String source = payload[2];
		int amount = Integer.valueOf(payload[3]);
		int balance = Integer.valueOf(payload[4]);
		O7SDK.addEventSpendCurrency(currencyId, source, amount, balance);
	}

	/**
	 * Maps the leading tag to an index, then dispatches on it; for example, '5|gems|shop|3|7'
	 * selects idx 4 and logs a spend. An unknown tag leaves idx at -1, so nothing is sent. split
	 * drops trailing empty fields, so a message ending in empty values yields fewer parts.
	 */
	public void handleSendEvent(String payload) {
		String[] parts = payload.split("\\|");
		String tag = parts[0];
		int idx = -1;
		switch (tag)
		{
			case TUTORIAL_BEGIN:
				idx = 0;
				break;
			case TUTORIAL_COMPLETE:
				idx = 1;
				break;
			case IN_APP_PURCHASE:
				idx = 2;
				break;
			case EARN_CURRENCY:
				idx = 3;
				break;
			case SPEND_CURRENCY:
				idx = 4;
				break;
			default:
				break;
		}
		
		switch(idx)
		{
			case 0: //首次游戏引导开始
				addTutorialBeginEvent();
			break;
			case 1: //首次游戏引导结束
				addTutorialCompleteEvent();
			break;
			case 2: //充值
				addInAppPurchaseEvent(parts);
				break;
			case 3: //赚取游戏内货币（虚拟货币的产生或者获取）
				addEarnCurrencyEvent(parts);
				break;
			case 4: //消耗游戏内货币（虚拟货币的消耗或者花费）
				addSpendCurrencyEvent(parts);
				break;
		}

	}
	
	/**
	 * Passes the ad-tracking checkbox state straight to O7SDK.
	 */
	public void changeCheckBoxAd(boolean isCheck){
		O7SDK.setAdTrackingEnabledStatus(getApplicationContext(),isCheck);
	}

	public String getEprivacy(){
		boolean isShow = O7SDK.showEprivacy();
		if (isShow){
			return "1";
		}else{
			return "0";
		}
	}

	public String getProvi(){
		boolean isShow = O7SDK.showPrivo();
		if (isShow){
			return "1";
		}else{
			return "0";
		}
	}
	
	//设置国家信息给o7平台
	public void setCountryCode(String countrycode)
	{
		O7SDK.saveCountryAndSendEvent(countrycode, getApplicationContext());
	}
	
	public void setGdprInfo(String info)
	{
		O7SDK.setGdprConsentProviders(info);
	}
	
	/**
	 * startActivity throws ActivityNotFoundException if no installed app can view the URL.
	 */
	public void openPrivacyPolicy()//打开隐私策略
	{
		String url = O7SDK.getPrivacyURL(false);
		Uri uri = Uri.parse(url);
		Intent openPolicy = new Intent(Intent.ACTION_VIEW,uri); 
		startActivity(openPolicy);
	}
	
	public String  getUDIDHash()//获取设备编号
	{
		return O7SDK.getUDIDHash(getApplicationContext());
	}
	
	public boolean getAdTrackingEnabledStatus()
	{
		return O7SDK.getAdTrackingEnabledStatus();
	}
	
	
	/**
	 * Returns the type-2 provider string, or an empty string when it is null.
	 */
	public String getGdprConsentProvidersFromSetting()
	{
		String value = O7SDK.getGdprConsentProviders(2);
		if (value == null || value == ""){
			return "";
		}
		return value;
	}
	
	
	public boolean checkBaseAdRequest() 
	{
		return O7SDK.isGdprConsentRequired();
	}
	
	/**
	 * Expects nine '|' fields: eid, gid, res, p1, p2, p3, p4, soi, soiexp. 'null' in a text field
	 * becomes an empty string, and numeric fields parse to Long. For example,
	 * 'e|g|5|null|x|0|9|null|null' sends p1 '', p2 'x', p3 0, p4 9 and res 5. res is read third
	 * but passed eighth to addEvent.
	 */
	public void addAndSendEventToO7(String sendMessage, boolean isFlush) {
		String [] parts = sendMessage.split("\\|");
		String eid = parts[0];
		String gid = parts[1];
		Long res = null;
		// Long.valueOf throws NumberFormatException for non-numeric text, including the word null.
		if (parts[2].equals("0")){
			res = 0L;
		}else{
			res = Long.valueOf(parts[2]);
		}
		String p1 = "";
		if (parts[3].equals("null")){
			p1 = "";
		}else
		{
			p1 = parts[3];
		}
		
		String p2 = "";
		if (parts[4].equals("null")){
			p2 = "";
		}else
		{
			p2 = parts[4];
		}
	
		Long p3 = null;
		if (parts[5].equals("0")){
			p3 = 0L;
		}else{
			p3 = Long.valueOf(parts[5]);
		}
		Long p4 = null;
		if (parts[6].equals("0")){
			p4 = 0L;
		}else{
			p4 = Long.valueOf(parts[6]);
		}
		
		String soi = "";
		if (parts[7].equals("null")){
			soi = "";
		}else
		{
			soi = parts[7];
		}

		String soiexp = "";
		if (parts[8].equals("null")){
			soiexp = "";
		}else
		{
			soiexp = parts[8];
		}

		O7SDK.addEvent(eid, gid, p1, p2, p3, p4, soi, res, soiexp, isFlush);
	}
	
	/**
	 * Returns whether the path exists, whether it is a file or a directory.
	 */
	public boolean IsExistIconFile(String fileDir)
	{
		File f = new File(fileDir);
		if (f.exists()) {
			// 路径存在的
		}
		return f.exists();
	}
	public String GetCountryInfo()
	{
		return  O7SDK.getCountryCode();
	}
	public void sendGameUserIdToO7(String userId)
	{
		O7SDK.setPlayerId(getApplicationContext(),userId);
	}
	/**
	 * Parses str only to test whether it is valid JSON; a failure is printed and nothing is
	 * returned.
	 */
	public void getJsonTest(String str)
	{
		try {
			JSONObject item = new JSONObject(str);
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	public void gotoURL(String gurl)
	{
		Uri uri = Uri.parse(gurl);
		Intent openBrowse = new Intent(Intent.ACTION_VIEW,uri); 
		startActivity(openBrowse);
	}
	/* 获取 obb文件 的路径
	 * */
	public static  String getObbFilePath(Context context) {
		try {
			// Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb;
			// for example, versionCode 42 and package p give .../Android/obb/p/main.42.p.obb.
			// Returns null when the package lookup fails.
			String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),  0);
			String filePath = externalPath +"/Android/obb/" +context.getPackageName() +
					File.separator +"main." +
					packageInfo.versionCode +"."+context.getPackageName() +".obb";
			return filePath;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null ;
	}


	/**
	 * Extracts every entry of zipFile under targetDir by plain string concatenation, so targetDir
	 * must end with a separator. A failing entry is printed and extraction moves on to the next
	 * entry; if the archive can't be opened, the error is printed and nothing is extracted.
	 */
	private static void Unzip(String zipFile, String targetDir) {
		try {
			int BUFFER = 4096;
			String strEntry;
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				try {
					Log.i("Unzip: ", "="+ entry);
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					
					
					File entryFile = new File(targetDir+ strEntry);  
					  
					
					// Parent directories are created before the file is opened, since
					// FileOutputStream fails when the directory is missing.
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) 
					{
						entryDir.mkdirs();
					}
					
					FileOutputStream fos = new FileOutputStream(entryFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
					// read returns -1 at the end of the current entry, not of the archive, so each
					// pass of this loop copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Unlike Unzip, inserts File.separator between the target path and entry names, creates
	 * directory entries as folders and passes IOException to the caller.
	 */
	public static void unzip(File zipFile, String outPathString) throws IOException {
		createDirectoryIfNeeded(outPathString);
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry zipEntry;
		String entryName = "";

		while ((zipEntry = inZip.getNextEntry()) != null) {
			entryName = zipEntry.getName();

			if (zipEntry.isDirectory()) {
				// get the folder name
				entryName = entryName.substring(0, entryName.length() - 1);
				// Directory entry names end in '/', which is stripped just above before the folder
				// is created.
				File folder = new File(outPathString + File.separator + entryName);
				folder.mkdirs();
			} else {
				File file = new File(outPathString + File.separator + entryName);
				// Parent folders are created first because a file entry may come without a
				// separate directory entry.
				createDirectoryIfNeeded(file.getParent());
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}
	/*
	建立文件夹folderPath
	*/
	public static String createDirectoryIfNeeded(String folderPath) {
		// Creates folderPath and any missing parents unless it is already a directory; returns the
		// path unchanged so calls can be chained.
		File folder = new File(folderPath);
		// if the directory is not there , create it
		if (!(folder.exists() && folder.isDirectory())) {
			folder.mkdirs();
		}
		return folderPath;
	}

	/**
	 * Runs a license check with key as the public key. The policy is reset first, so the answer
	 * comes from a new server response rather than from stored data. Outcomes are only logged; on
	 * allow, the first expansion URL is read when the policy reports any.
	 */
	public static void getObbUrl(Context context, String key){
		
		APKExpansionPolicy aep = new APKExpansionPolicy(context, new AESObfuscator(salt, context.getPackageName(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		aep.resetPolicy();
		LicenseChecker checker = new LicenseChecker(context, aep, key);
		
		checker.checkAccess(new LicenseCheckerCallback() {
			
			@Override
			public void dontAllow(int reason) {
				Log.i(TAG, "dontAllow:"+reason);
			}
			
			@Override
			public void applicationError(int errorCode) {
				Log.i(TAG, "applicationError:"+errorCode);
			}
			
			@Override
			public void allow(int reason) {
				Log.i(TAG, "allow:"+reason);
				
				if(aep.getExpansionURLCount() > 0){
					String url = aep.getExpansionURL(0);					
				}

			}
		});
	}

	/**
	 * True when any network reports CONNECTED; false when the service or its network list is
	 * missing.
	 */
	public boolean isNetworkAvalible(Context context){
		boolean isNetAvalible = false;
		ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ( connectMgr != null){
			NetworkInfo[] networks = connectMgr.getAllNetworkInfo();
			if (networks != null){
				for (int i = 0; i < networks.length; i++){
					if (networks[i].getState() == NetworkInfo.State.CONNECTED){
						isNetAvalible = true;
						break;
					}
				}
			}
		}
		return isNetAvalible;
	}
	public void enterLuaCode()
	{
		hadEnterLua = true;
	}
	
	/**
	 * Forwards a Unity exception to O7SDK as 'message;stacktrace', and only after enterLuaCode has
	 * run.
	 */
	public void AndroidExceptionRecived(String message, String stacktrace)
	{
		if (hadEnterLua)
		{
			O7SDK.saveAndSendStackTrace(message + ";" + stacktrace);
		}
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
