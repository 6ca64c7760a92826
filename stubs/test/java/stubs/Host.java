// Puts the hosts' stand-ins in place under Robolectric: the device's ANDROID_ID and storage, Play's
// billing service, Xsolla's merchant API (XsollaUtil pointed at it); and lets the app settle.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;

import com.calrivan.Vision.XsollaUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class Host {
	public static PlayBillingService billing;
	public static XsollaMerchantApi xsolla;
	static String xsollaUrl;
	static Set<Thread> hostThreads;

	public static final Intent BILLING_BIND =
			new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

	public static void install(File storage) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, the same on every run, where a device has its own value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
		billing = new PlayBillingService("stubs/play-catalog.properties");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(BILLING_BIND, info);
		// Binding to Play's billing intent hands back the in-process PlayBillingService, not
		// another app's service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING_BIND, info.getComponentInfo().getComponentName(), billing);

		if (xsolla == null) {
			xsolla = new XsollaMerchantApi();
			xsollaUrl = xsolla.start();
			hostThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
		}
		XsollaUtil.g_strXsollaApiUrl = xsollaUrl;

		ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
	}

	/** Runs the main looper until it, and the threads that the app started since install, are idle. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				Thread.State state = t.getState();
				busy |= !hostThreads.contains(t) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
			}
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) return;
			Thread.sleep(10);
		}
	}
}
