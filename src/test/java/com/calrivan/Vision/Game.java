/*
 * Base of the app tests. Before each test, Host.install sets up the billing service, the payment
 * API and storage in a fresh temporary folder, and then the launcher activity is started and kept
 * as game. shown() returns the topmost activity still open, and opened() returns the data of the
 * next intent that game started.
 */
package com.calrivan.Vision;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppStart;
import stubs.Host;

// The app as Android starts it, with the hosts' stand-ins; the game's activity is the launcher's.
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	AppStart app = new AppStart();
	Activity game;

	@Before
	public void start() throws Exception {
		Host.install(storage.getRoot());
		game = app.game = app.launch("");
	}

	Activity shown() {
		return app.shown.get(app.shown.size() - 1).get();
	}

	String opened() {
		return shadowOf(game).getNextStartedActivity().getDataString();
	}
}
