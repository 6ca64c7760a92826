/*
 * Tests XsollaUtil's token request and payment form. The token call's JSON body is read back from
 * Host.xsolla.lastBody, and the form answers through the launcher activity's onActivityResult.
 * Each value is expected to be read once: after the first read, the result and the item code give
 * 0 and the error gives an empty string.
 */
package com.calrivan.Vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.xsolla.android.sdk.XsollaSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

public class XsollaUtilTest extends Game {
	@Test
	public void payerCountryLanguageAndIdReachTheApi() throws Exception {
		// vi-rVN makes the device's country VN, which SetXsollaCountry is expected to send as the
		// user's country.
		RuntimeEnvironment.setQualifiers("vi-rVN");
		XsollaUtil.SetXsollaCountry(game);
		XsollaUtil.SetXsollaID("player-7");
		// Each pair holds the language code the game passes and the language expected in the
		// request's settings; ko is expected to be sent as en.
		String[][] languages = {{"vn", "vi"}, {"in", "id"}, {"th", "th"}, {"ko", "en"}};
		for (String[] language : languages) {
			XsollaUtil.SetXsollaLanguage(language[0]);
			assertEquals("token-YOUR_MERCHANT_ID-player-7", XsollaUtil.GetXsollaToken());
			JSONObject body = new JSONObject(Host.xsolla.lastBody);
			assertEquals("player-7", body.getJSONObject("user").getJSONObject("id").getString("value"));
			assertEquals("VN", body.getJSONObject("user").getJSONObject("country").getString("value"));
			assertEquals(language[1], body.getJSONObject("settings").getString("language"));
		}
	}

	// The game opens the shop; the form, shown with the token, answers through the launcher activity
	void openShop() throws Exception {
		XsollaUtil.SetXsollaID("player-7");
		XsollaUtil.OpenXsollaShop(game);
		// peekNextStartedActivity leaves the started form in place, so app.settle can still start
		// it and deliver its result.
		assertEquals("token-YOUR_MERCHANT_ID-player-7", shadowOf(game).peekNextStartedActivity().getStringExtra("token"));
		app.settle();
	}

	@Test
	public void unpaidFormGivesMinusOneAndItsErrorReadOnce() throws Exception {
		openShop();
		assertEquals(-1, XsollaUtil.GetXsollaResult(game));
		assertEquals("XError: payment not completed", XsollaUtil.GetXsollaError(game));
		assertEquals(0, XsollaUtil.GetXsollaResult(game));
		assertEquals("", XsollaUtil.GetXsollaError(game));
	}

	@Test
	public void paidFormGivesOneAndTheInvoice() throws Exception {
		// Makes the next form answer paid with this invoice, which GetXsollaItemCode is expected
		// to return once.
		XsollaSDK.answerNextPaymentPaid(20261216L);
		openShop();
		assertEquals(1, XsollaUtil.GetXsollaResult(game));
		assertEquals(20261216L, XsollaUtil.GetXsollaItemCode(game));
		assertEquals(0, XsollaUtil.GetXsollaItemCode(game));
	}

	@Test
	public void refusedTokenOpensNoFormAndGivesMinusOneAndWhy() {
		// An empty player id is expected to make the token request fail with code 422, so no form
		// starts and the error names that code.
		XsollaUtil.SetXsollaID("");
		XsollaUtil.OpenXsollaShop(game);
		assertNull(shadowOf(game).peekNextStartedActivity());
		assertEquals(-1, XsollaUtil.GetXsollaResult(game));
		assertEquals("getResponseCode fail : 422", XsollaUtil.GetXsollaError(game));
	}
}
