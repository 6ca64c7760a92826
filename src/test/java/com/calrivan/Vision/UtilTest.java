/*
 * Tests Util's static helpers against the running launcher activity. They cover the device id,
 * links opened as intents, the wake and Wi-Fi locks, network state, a partner app check and its
 * launch token, version and screen facts, and mounting an expansion file. Each test sets the
 * device state through Robolectric's shadows first and then compares Util's answer.
 */
package com.calrivan.Vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.Host;

public class UtilTest extends Game {
	@Test
	public void startCreatesTheApplicationAndTheLauncherActivity() {
		// Checks that the manifest's application class is in use and that the launcher activity is
		// MainActivity, still running.
		assertTrue(RuntimeEnvironment.getApplication() instanceof calrivanVision);
		assertTrue(game instanceof MainActivity && !game.isFinishing());
	}

	@Test
	public void deviceIdIsAndroidId() {
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", Util.getDeviceID(game));
	}

	@Test
	public void pagesOpenInTheBrowser() {
		Util.showWebview(game, "https://example.com/notice");
		assertEquals("https://example.com/notice", opened());
		Util.OpenAndroidMarket(game);
		assertEquals("market://details?id=com.wassapp.oneshotonekill", opened());
		Util.OpenGlobalAndroidMarket(game);
		assertEquals("market://details?id=com.wassapp.oneshotonekillsea", opened());
	}

	@Test
	public void quitFinishes() {
		Util.quit(game);
		assertTrue(game.isFinishing());
	}

	@Test
	public void wakeModeHoldsThenReleasesTheLocks() {
		// The Wi-Fi lock is read from Util's static field before the release, so the same lock
		// object can be checked after onStopWakeMode.
		Util.changeToWakeMode(game);
		WifiManager.WifiLock wifi = Util.wifiLock;
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld() && wifi.isHeld());
		Util.onStopWakeMode();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld() || wifi.isHeld());
	}

	@Test
	public void connectionFollowsTheActiveNetwork() {
		ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			// Makes the given network type the active, connected one. Wi-Fi is expected to give 1
			// from getWiFiConnected and mobile 0, while both are expected to give 1 from
			// getNetworkConnected.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(type == ConnectivityManager.TYPE_WIFI ? 1 : 0, Util.getWiFiConnected(game));
			assertEquals(1, Util.getNetworkConnected(game));
		}
		// With no active network, both helpers are expected to return 0, so their sum is 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Util.getWiFiConnected(game) + Util.getNetworkConnected(game));
	}

	@Test
	public void partnerAppAndItsLaunchToken() throws Exception {
		// With no launcher activity registered for the partner package, CheckGF365 is expected to
		// return 0.
		assertEquals(0, Util.CheckGF365(game));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "kr.co.gconhub.gf365.common.kr.android.google";
		info.activityInfo.name = "Main";
		// Registering a launcher activity for that package is expected to make it return 1.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.activityInfo.packageName), info);
		assertEquals(1, Util.CheckGF365(game));

		// The token is expected to come from the evtToken query parameter of the launch link: a
		// plain launch gives an empty string, and a launch whose link has evtToken=ev42 gives
		// ev42.
		assertEquals("", Util.GetGF365Token(game));
		assertEquals("ev42", Util.GetGF365Token(app.launch("vision://open?evtToken=ev42")));
		Util.ShowGF365LandingPage(game);
		assertTrue(opened().startsWith("https://m.gamefestival365.co.kr/"));
	}

	@Test
	public void deviceFacts() {
		assertEquals("1.0", Util.GetPackageVersion(game));
		assertEquals(1, Util.GetPackageVersionCode(game));
		Util.SetMediaVolumeControl(game);
		assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
		assertEquals(1, Util.checkTabletDeviceWithProperties(game));
		// A screen of 360 by 640 dp at xhdpi, which is a density of 2, gives the expected 720 by
		// 1280 pixels, and the ko qualifier gives the expected locale.
		RuntimeEnvironment.setQualifiers("ko-w360dp-h640dp-xhdpi");
		Util.initScreenSize(game);
		assertEquals(720, Util.getScreenWidth(game));
		assertEquals(1280, Util.getScreenHeight(game));
		assertEquals("ko", Util.getLocaleID(game));
	}

	@Test
	public void obbMountsOnceFoundAndReadsOnce() throws Exception {
		// With no expansion file in the OBB directory, the mount path is expected to read "ERROR".
		Util.MountObbFile(game);
		Host.settle();
		assertEquals("ERROR", Util.GetObbMountPath(game));
		// Creates the main expansion file, with version 1 and the app's package in its name.
		assertTrue(new File(game.getObbDir(), "main.1.com.calrivan.Vision.obb").createNewFile());
		Util.MountObbFile(game);
		Host.settle();
		// After the mount, the first read gives an existing directory and the second gives an
		// empty string, so the path is read only once.
		assertTrue(new File(Util.GetObbMountPath(game)).isDirectory());
		assertEquals("", Util.GetObbMountPath(game));
	}
}
