/*
 * Checks how SkuDetailsActivity passes prices and a result to the game. Each test sets the public
 * key and the SKU list, shows the activity, and then reads ShadowNativeGame.prices and
 * nSkuDetailsResult. Owned purchases are signed here with freshly generated RSA keys to exercise
 * IabHelper's verification. The expected result is 1 on success and -1 on failure.
 */
package com.calrivan.Vision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.calrivan.Vision.billing.IabBroadcastReceiver;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Test;

import stubs.Host;
import stubs.ShadowNativeGame;

public class SkuDetailsActivityTest extends Game {
	static final String PURCHASE = "{\"productId\":\"vision.gem.100\",\"purchaseState\":0}";

	/**
	 * Generates a new pair on each call, so every caller gets its own key.
	 */
	static KeyPair key() throws Exception {
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/**
	 * Signs PURCHASE with SHA1withRSA, the algorithm that verifyPurchase checks, and encodes it
	 * without line breaks.
	 */
	static String sign(KeyPair key) throws Exception {
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(key.getPrivate());
		sig.update(PURCHASE.getBytes());
		return Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
	}

	// The game asks for the prices of two SKUs; a shown error is dismissed
	int showPrices(KeyPair appKey) throws Exception {
		ShadowNativeGame.prices.clear();
		SkuDetailsActivity.SetSkuDetailsPublicKey(Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
		SkuDetailsActivity.SetSkuJsonArray("[\"vision.gem.100\",\"vision.gem.500\"]");
		SkuDetailsActivity.ShowSkuDetailsActivity(game);
		app.settle();
		if (app.shown.size() > 1) app.step("dismiss");
		app.settle();
		return SkuDetailsActivity.nSkuDetailsResult;
	}

	@Test
	public void pricesReachTheGame() throws Exception {
		assertEquals(1, showPrices(key()));
		assertEquals(Arrays.asList("vision.gem.100=\u20a91,200", "vision.gem.500=\u20a95,500"), ShadowNativeGame.prices);
	}

	@Test
	public void broadcastWhileOpenSendsThePricesAgain() throws Exception {
		ShadowNativeGame.prices.clear();
		SkuDetailsActivity.SetSkuJsonArray("[\"vision.gem.100\"]");
		SkuDetailsActivity.ShowSkuDetailsActivity(game);
		app.start(shadowOf(game).getNextStartedActivity());
		Host.settle();
		// The activity was started directly and only Host.settle has run, so no dismiss step comes
		// before the broadcast. The broadcast is expected to send the one SKU's price again, which
		// makes two entries.
		app.step("broadcast", IabBroadcastReceiver.ACTION);
		Host.settle();
		assertEquals(2, ShadowNativeGame.prices.size());
	}

	@Test
	public void noBillingServiceShowsTheErrorThenMinusOne() throws Exception {
		// With no service matching the bind intent, startSetup reports UNAVAILABLE, so the test
		// expects -1 and no prices.
		shadowOf(game.getPackageManager()).removeResolveInfosForIntent(Host.BILLING_BIND, "com.android.vending");
		assertEquals(-1, showPrices(key()));
		assertEquals(0, ShadowNativeGame.prices.size());
	}

	@Test
	public void ownedPurchasesMustBeSignedWithTheAppsKey() throws Exception {
		KeyPair appKey = key();
		Host.billing.addOwnedPurchase(PURCHASE, sign(appKey));
		assertEquals(1, showPrices(appKey));
		// The second purchase is signed with another key, so queryPurchases stops with
		// VERIFICATION_FAILED even though the first purchase still verifies.
		Host.billing.addOwnedPurchase(PURCHASE, sign(key()));
		assertEquals(-1, showPrices(appKey));
	}
}
