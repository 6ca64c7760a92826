/*
 * Tests the web page that UIViewActivity shows inside the game. Each test shows a page, closes it
 * through the page's JavaScript bridge, the back key or a tapped link, and then reads
 * GetWebViewResult. The expected result is 1 after the finishtoday call, -1 otherwise, and 0 on a
 * second read.
 */
package com.calrivan.Vision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import stubs.AppStart;

public class UIViewActivityTest extends Game {
	void showPage() throws Exception {
		UIViewActivity.ShowWebInGame(game, "https://example.com/event.html");
		app.settle();
		assertEquals("https://example.com/event.html", shadowOf(AppStart.webView(shown())).getLastLoadedUrl());
	}

	// The page's result once it is closed
	int closed() throws Exception {
		app.settle();
		// Once the page has closed, only the game's activity may still be open.
		assertEquals(1, app.shown.size());
		return UIViewActivity.GetWebViewResult(game);
	}

	@Test
	public void finishTodayGivesOneReadOnce() throws Exception {
		showPage();
		app.step("page", "wbobj.finishtoday");
		assertEquals(1, closed());
		assertEquals(0, UIViewActivity.GetWebViewResult(game));
	}

	@Test
	public void finishOnceAndTheBackKeyGiveMinusOne() throws Exception {
		showPage();
		app.step("page", "wbobj.finishonce");
		assertEquals(-1, closed());
		showPage();
		shown().onBackPressed();
		assertEquals(-1, closed());
	}

	@Test
	public void tappedLinkOpensInTheBrowserAndClosesThePage() throws Exception {
		showPage();
		app.step("tap", "https://example.com/notice.html");
		assertEquals(-1, closed());
		assertEquals("https://example.com/notice.html", app.opened.get(0).getDataString());
	}
}
