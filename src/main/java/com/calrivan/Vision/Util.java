/*
 * Static helpers the app calls with its current Activity, most returning 1/0 ints or strings. Some
 * hold state between calls: the Wi-Fi and wake locks stay held from changeToWakeMode until
 * onStopWakeMode, and ScreenSize stays 0x0 until initScreenSize fills it for getScreenWidth and
 * getScreenHeight. MountObbFile starts an asynchronous mount of the main expansion file, and
 * GetObbMountPath polls for its outcome.
 */
package com.calrivan.Vision;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.InputStream;
import java.lang.reflect.Method;

public class Util {
	/**
	 * Null means not held; set and acquired by changeToWakeMode, released and cleared by
	 * onStopWakeMode.
	 */
	static WifiManager.WifiLock wifiLock = null;
    static PowerManager.WakeLock wakeLock = null;
    static Point ScreenSize = new Point();
    static String g_filepathToObb = "";
    /**
     * "" while the mount is pending or after being read, the mounted directory on success, or
     * "ERROR" on any other state.
     */
    static String g_obbMountPath = "";
    static StorageManager g_storageManager = null;
	
    public static String getDeviceID(Activity act) {
        Context ctx = act.getApplicationContext();
        // Returns the per-device ANDROID_ID string from secure settings.
        return android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static void showWebview(Activity act, String strUrl) {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)); 
    	act.startActivity(i);
    }

    public static void quit(Activity act) {
    	act.finish();
        // Killing the process right after finish ends it at once, so lifecycle callbacks such as
        // onDestroy may not get to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void changeToWakeMode(Activity act)
    {
    	Context ctx = act.getApplicationContext();
    	// Each lock is created and acquired only when none is held, so repeated calls take it once
    	// and a single onStopWakeMode call balances it.
    	if (wifiLock == null)
    	{
    		WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
    		wifiLock = wm.createWifiLock("wifilock");
    		// With reference counting, each acquire needs its own release; only one acquire is
    		// made here.
    		wifiLock.setReferenceCounted(true);
    		wifiLock.acquire();
    	}
    	if (wakeLock == null) // prevent sleeping
    	{
    		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
    		// SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on, at least dimmed.
    		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wakelock");
    		wakeLock.acquire();
    	}
    }

	public static void onStopWakeMode()
	{
    	if (wifiLock != null)
    	{
    		wifiLock.release();
    		wifiLock = null;
    	}
    	if (wakeLock != null)
    	{
    		wakeLock.release();
    		wakeLock = null;
    	}
	}

    public static int getWiFiConnected(Activity act)
    {
        Context ctx = act.getApplicationContext();
    	ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isWiFi = false;
        if (activeNetwork != null)
        {
        	// Only TYPE_WIFI counts; mobile data, other network types or no active network all
        	// give 0.
        	isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
        }
        
        if(isWiFi == false) return 0;
        else return 1;
    }

	public static int getNetworkConnected(Activity act)
	{
        Context ctx = act.getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting already counts as connected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		
		if(isConnected == false)
			return 0;
		else
			return 1;
	}

	public static void OpenAndroidMarket(Activity act)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,
	            Uri.parse("market://details?id=com.wassapp.oneshotonekill"));

		// If no installed app handles market: URIs, startActivity throws
		// ActivityNotFoundException.
		act.startActivity(intent);
	}

	public static void OpenGlobalAndroidMarket(Activity act)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,
	            Uri.parse("market://details?id=com.wassapp.oneshotonekillsea"));

		act.startActivity(intent);
	}

	public static int CheckGF365(Activity act)
	{
	    PackageManager pm = act.getPackageManager();
	    Intent startLink = pm.getLaunchIntentForPackage("kr.co.gconhub.gf365.common.kr.android.google");
	    
	    // Returns 1 only when the package manager yields a launch intent for that package.
	    if (startLink == null)
	    	return 0;
	    else
	    	return 1;
	}

	public static String GetGF365Token(Activity act)
	{
		if (act.getIntent() != null)
		{
			Uri uri = act.getIntent().getData();
			if (uri != null)
			{
				// For a launch URI like ...?evtToken=abc this returns "abc"; a missing intent, URI
				// or parameter, or an empty value, gives "".
				String strToken = uri.getQueryParameter("evtToken");
				if (strToken != null && strToken.length() > 0)
				{
					return strToken;
				}
			}
		}
		
		return "";
	}

	public static void ShowGF365LandingPage(Activity act)
	{
		String strUrl = "https://m.gamefestival365.co.kr/gf365.do?eventid=10045&storeType=20100";
		
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
    	act.startActivity(intent);
	}

	public static String GetPackageVersion(Activity act)
	{
	    Context ctx = act.getApplicationContext();
	    String packageName = ctx.getPackageName();
	    String versionName = "";
	     
	    try {
	        PackageInfo packageinfo = act.getPackageManager().getPackageInfo(packageName, 0);
	        versionName = packageinfo.versionName;
	        
	    	} catch (PackageManager.NameNotFoundException e) {}
	    
	    return versionName;
	}
	
	public static void SetMediaVolumeControl(Activity act)
	{
		// While this activity is in front, the hardware volume keys adjust the media stream.
		act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

    @SuppressLint("NewApi")
    public static void initScreenSize(Activity act) {
    	Display display = act.getWindowManager().getDefaultDisplay();

    	// API 17+ takes real metrics, which include the system bars; API 14 to 16 call getRawWidth
    	// and getRawHeight by reflection; API 13 uses getSize; older versions use getWidth and
    	// getHeight.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    	{
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            ScreenSize.x = displayMetrics.widthPixels;
            ScreenSize.y = displayMetrics.heightPixels;
    	}
    	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    	{
    		try
    		{
    			// Any failure in the reflective lookup or call falls back to getWidth and
    			// getHeight.
    			Method widthMethod = Display.class.getMethod("getRawWidth");
    			Method heightMethod = Display.class.getMethod("getRawHeight");
    			ScreenSize.x = (Integer) widthMethod.invoke(display);
    			ScreenSize.y = (Integer) heightMethod.invoke(display);
    		}
    		catch (Throwable t)
    		{
    			ScreenSize.x = display.getWidth();
    			ScreenSize.y = display.getHeight();
    		}
    	}
    	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    	{
            display.getSize(ScreenSize);
    	}
    	else
    	{
    		ScreenSize.x = display.getWidth();
    		ScreenSize.y = display.getHeight();
    	}

    }

	public static int getScreenWidth(Activity act) {
		return ScreenSize.x;
	}

	public static int getScreenHeight(Activity act) {
		return ScreenSize.y;
	}

	public static int checkTabletDeviceWithProperties(Activity act) {
		try {
			// Runs getprop through the shell and returns 1 if the property text contains "tablet"
			// in any case; any error gives 0.
			java.lang.Process p = Runtime.getRuntime().exec("getprop ro.build.characteristics");
			InputStream ism = p.getInputStream();
			byte[] bts = new byte[1024];

			// One read of at most 1024 bytes; unfilled bytes stay zero and do not affect the
			// contains check.
			ism.read(bts);
			ism.close();

			String str = new String(bts);
			if (str.toLowerCase().contains("tablet"))
				return 1;
			else
				return 0;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return 0;
	}

    @SuppressLint("NewApi")
    public static String getLocaleID(Activity act)
    {
        Context ctx = act.getApplicationContext();
    	Configuration cfg = ctx.getResources().getConfiguration();
    	
    	// From API 24 the first locale in the list is used; earlier versions have a single locale.
    	// Only the language code is returned, e.g. "en".
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    		return cfg.getLocales().get(0).getLanguage();
    	else
    		return cfg.locale.getLanguage();
    }

	public static int GetPackageVersionCode(Activity act)
	{
	    Context ctx = act.getApplicationContext();
	    String packageName = ctx.getPackageName();
	    int versionCode = 0;
	     
	    try {
	        PackageInfo packageinfo = act.getPackageManager().getPackageInfo(packageName, 0);
	        // Gives 0 if the package lookup fails.
	        versionCode = packageinfo.versionCode;
	        
	    } catch (PackageManager.NameNotFoundException e) {}
	    
	    return versionCode;
	}

	public static void MountObbFile(Activity act) {
		Context ctx         = act.getApplicationContext();
        String  strPackage  = ctx.getPackageName();
        int     nVersion    = GetPackageVersionCode(act);
        
        // For example, version code 12 of package com.example.app gives
        // <obbDir>/main.12.com.example.app.obb.
        g_filepathToObb  = ctx.getObbDir() + "/main." + nVersion + "." + strPackage + ".obb";
        // Cleared before mounting so that a poll made while mounting sees "" as pending.
        g_obbMountPath   = "";
        
        g_storageManager = (StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE);
        // A null key mounts without a decryption key; the listener is called later with the final
        // state.
        g_storageManager.mountObb(g_filepathToObb, null, new OnObbStateChangeListener(){
        	@Override
        	public void onObbStateChange(final String path, final int state) {
                super.onObbStateChange(path, state);
                // MOUNTED stores the mount directory; every other state, including unmounts and
                // errors, stores "ERROR".
                if (state == OnObbStateChangeListener.MOUNTED) {
                    g_obbMountPath = g_storageManager.getMountedObbPath(g_filepathToObb);
                    Log.i("OBB-MOUNT", "path: " + g_obbMountPath);
                } else {
                    Log.i("OBB-MOUNT", "state: " + state);
                    g_obbMountPath = "ERROR";
                }
        	}
        });
	}

	public static String GetObbMountPath(Activity act) {
		// Read-and-clear, so the "ERROR" or path is reported once and later polls see "".
		String strResult = g_obbMountPath;
		g_obbMountPath = "";
    	return strResult;
    }
}
