// The start (README), standing in for Android and the native game: starts the app as Android does,
// then runs the calls file a line a step, letting the app settle after each. The tests skip it.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	Application app;
	public Activity game;
	public final List<ActivityController<?>> shown = new ArrayList<>();
	public final List<Intent> opened = new ArrayList<>();
	final List<Intent> forResult = new ArrayList<>();

	@Test
	public void run() throws Exception {
		Host.install(new File(System.getProperty("storage", "target/storage")));
		// Unlike Android, which starts the launcher activity through the system, this builds the
		// activity straight from its launch intent with Robolectric and takes it through setup in
		// one call.
		game = launch(System.getProperty("link", ""));
		System.out.println("started " + app.getClass().getSimpleName() + ", " + game.getClass().getSimpleName());
		settle();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/example.calls")))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			step(line.trim().split("\\s+"));
			settle();
		}
	}

	/** The launcher activity, as Android starts it, its launch intent carrying the link. */
	public Activity launch(String link) throws Exception {
		app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (!link.isEmpty()) launch.setData(Uri.parse(link));
		return start(launch);
	}

	public void step(String... words) throws Exception {
		Activity top = shown.get(shown.size() - 1).get();
		if (words[0].equals("page")) {
			String[] call = words[1].split("\\.");
			Object bridge = shadowOf(webView(top)).getJavascriptInterface(call[0]);
			Method method = bridge.getClass().getMethod(call[1]);
			method.setAccessible(true);
			method.invoke(bridge);
		} else if (words[0].equals("tap")) {
			shadowOf(webView(top)).getWebViewClient().shouldOverrideUrlLoading(webView(top), words[1]);
		} else if (words[0].equals("dismiss")) {
			ShadowDialog.getLatestDialog().dismiss();
		} else if (words[0].equals("broadcast")) {
			app.sendBroadcast(new Intent(words[1]));
		} else {
			String[] name = words[0].split("\\.");
			Class<?> cls = Class.forName("com.calrivan.Vision." + name[0]);
			for (Method m : cls.getMethods()) {
				if (m.getName().equals(name[1])) {
					call(m, words);
					return;
				}
			}
			System.out.println(cls.getField(name[1]).get(null));
		}
	}

	// The game's activity for an Activity parameter, the line's words in order for the String ones
	void call(Method m, String[] words) throws Exception {
		Class<?>[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0, w = 1; i < types.length; i++) {
			args[i] = types[i] == Activity.class ? game : words[w++];
		}
		Object answer = m.invoke(null, args);
		if (m.getReturnType() != void.class) System.out.println(answer);
	}

	public static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		shown.add(Robolectric.buildActivity(cls, intent).setup());
		return shown.get(shown.size() - 1).get();
	}

	// Starts the activities that the app started (prints any other intent as what would open), closes
	// the finished ones and hands a result back to the game's activity, until nothing changes.
	public void settle() throws Exception {
		for (boolean changed = true; changed; ) {
			Host.settle();
			changed = false;
			IntentForResult started;
			// Only intents started from the game's activity are seen here; intents that resolve
			// outside the app are printed and kept in opened, never started, unlike on a device.
			while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) {
				Intent next = started.intent;
				ResolveInfo ours = app.getPackageManager().resolveActivity(next, 0);
				if (ours != null && ours.activityInfo.packageName.equals(app.getPackageName())) {
					next.setClassName(app, ours.activityInfo.name);
					System.out.println("shows " + ours.activityInfo.name + (next.getExtras() == null ? "" : " " + next.getExtras()));
					start(next);
					if (started.requestCode >= 0) forResult.add(next);
					changed = true;
				} else {
					System.out.println("opens " + next.getAction() + " " + next.getDataString());
					opened.add(next);
				}
			}
			for (ActivityController<?> controller : new ArrayList<>(shown)) {
				Activity activity = controller.get();
				if (!activity.isFinishing()) continue;
				shown.remove(controller);
				controller.pause().stop().destroy();
				System.out.println("closed " + activity.getClass().getSimpleName());
				// A result goes back only to the game's activity, and only for an intent started
				// with a request code of zero or more, matched by the intent object itself.
				if (forResult.remove(activity.getIntent()))
					shadowOf(game).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				changed = true;
			}
		}
	}
}
