/*
 * Runs in a fixed order: startSetup binds, and only after its listener reports success may a query
 * be made, since mService is assigned only in onServiceConnected. queryInventoryAsync does its
 * service calls on a new thread and posts the result back through mHandler; the in-progress flag
 * is cleared only inside that posted runnable. disposeWhenFinished either unbinds at once or
 * leaves that to the posted runnable, which then skips the listener. Owned purchases are only
 * verified, never stored; the Inventory holds only SKU details.
 */
package com.calrivan.Vision.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

// Google Play's in-app billing service (API 3): binds it, queries the owned purchases, checking
// each one's signature with the app's public key, and the items' details. Listeners run on the main thread.
public class IabHelper {
	static final String TAG = "IabHelper";
	/**
	 * Sent as the first argument of every service call: isBillingSupported, getPurchases and
	 * getSkuDetails.
	 */
	static final int API_VERSION = 3;
	// Play's response codes, and the helper's own
	static final int OK = 0, UNAVAILABLE = 3, REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/**
	 * Thrown when a query is started before the result of the previous one has been posted and run
	 * on the main thread.
	 */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * The application context, not the one passed in; used to bind, to unbind and for the package
	 * name sent with each call.
	 */
	Context mContext;
	/**
	 * Decoded and parsed afresh on every verifyPurchase call.
	 */
	String mSignatureBase64;
	/**
	 * Bound to the main looper, so setup failures and query results reach their listeners on the
	 * main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected, and null again after a disconnect or dispose.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Set on the caller's thread when a query starts, and cleared on the main thread when its
	 * result is delivered.
	 */
	boolean mAsyncInProgress = false;
	/**
	 * Set by disposeWhenFinished while a query runs; the posted result then disposes instead of
	 * calling the listener.
	 */
	boolean mDisposeAfterAsync = false;
	// The last query, which queryInventoryAsync(listener) repeats
	boolean mQuerySkuDetails;
	/**
	 * These are the caller's own list references, not copies. Before the first query they are
	 * null, and querySkuDetails treats a null list as nothing to fetch.
	 */
	List<String> mItemSkus, mSubsSkus;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		// the helper logs only its errors, so there is no debug log to switch
	}

	/**
	 * The listener hears back in one of two ways. If no service matches Play's bind intent, or
	 * bindService returns false, UNAVAILABLE is posted. Otherwise onServiceConnected reports
	 * isBillingSupported's code, or REMOTE_EXCEPTION if that call throws.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the intent to the Play Store package, so only its service can be bound.
		intent.setPackage("com.android.vending");
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Only support for the "inapp" type is checked; support for subscriptions is
					// never asked.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
					listener.onIabSetupFinished(new IabResult(response, response == OK
							? "Setup successful." : "Billing v3 is not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception during setup."));
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				// mServiceConn is kept, so dispose still unbinds after a disconnect.
				mService = null;
			}
		};
		// Either failure sets mServiceConn to null, so a later dispose does not unbind a
		// connection that was never made.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			// Posted rather than called, so the listener runs after startSetup has returned, as it
			// does in the connected case.
			mHandler.post(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(new IabResult(UNAVAILABLE, "Billing service unavailable on device."));
				}
			});
		}
	}

	/**
	 * Saves the arguments, then runs queryInventory on a new thread with a fresh Inventory. A
	 * second call made before the posted result has run throws, even on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
			final List<String> subsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		if (mAsyncInProgress)
			throw new IabAsyncInProgressException("Another async operation is in progress.");
		mAsyncInProgress = true;
		mQuerySkuDetails = querySkuDetails;
		mItemSkus = itemSkus;
		mSubsSkus = subsSkus;
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryInventory(inv, querySkuDetails, itemSkus, subsSkus);
				mHandler.post(new Runnable() {
					public void run() {
						mAsyncInProgress = false;
						// When disposal was requested during the query, the listener is never
						// called and the filled Inventory is dropped.
						if (mDisposeAfterAsync) dispose();
						else listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(mQuerySkuDetails, mItemSkus, mSubsSkus, listener);
	}

	/**
	 * Returns the first non-OK code from three steps in order: purchases, then in-app details,
	 * then subscription details. For example, if purchases verify and querySkuDetails is false,
	 * the result is OK with an empty Inventory. A JSONException from a SkuDetails becomes
	 * BAD_RESPONSE.
	 */
	IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus) {
		try {
			int response = queryPurchases();
			if (response == VERIFICATION_FAILED)
				return new IabResult(response, "Purchase signature verification failed.");
			if (response == OK && querySkuDetails)
				response = querySkuDetails(inv, "inapp", itemSkus);
			if (response == OK && querySkuDetails)
				response = querySkuDetails(inv, "subs", subsSkus);
			return new IabResult(response, response == OK ? "Inventory refresh successful." : "Error refreshing inventory.");
		} catch (RemoteException e) {
			return new IabResult(REMOTE_EXCEPTION, "Remote exception during the query.");
		} catch (JSONException e) {
			return new IabResult(BAD_RESPONSE, "Bad JSON in the response.");
		}
	}

	/**
	 * Pages through the owned in-app purchases. The first call passes a null token, and the loop
	 * ends when Play returns no token or an empty one. For example, a first page that returns
	 * token "t1" leads to a second call with "t1", and a page with no token ends the loop with OK.
	 */
	int queryPurchases() throws RemoteException {
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), "inapp", continueToken);
			int response = getResponseCode(owned);
			if (response != OK) return response;
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A missing purchase list or signature list counts as a bad response, not as no
			// purchases.
			if (purchases == null || signatures == null) return BAD_RESPONSE;
			for (int i = 0; i < purchases.size(); i++) {
				// Stops at the first signature that fails, so later purchases and later pages are
				// never checked.
				if (!verifyPurchase(purchases.get(i), signatures.get(i))) return VERIFICATION_FAILED;
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return OK;
	}

	/**
	 * A null or empty SKU list returns OK without calling the service.
	 */
	int querySkuDetails(Inventory inv, String itemType, List<String> skus) throws RemoteException, JSONException {
		if (skus == null || skus.isEmpty()) return OK;
		Bundle query = new Bundle();
		// Copied into an ArrayList because putStringArrayList takes only that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
		int response = getResponseCode(details);
		if (response != OK) return response;
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (list == null) return BAD_RESPONSE;
		// Each entry is keyed by its productId; an entry with the same productId as an earlier one
		// replaces it in the map.
		for (String json : list) inv.addSkuDetails(new SkuDetails(json));
		return OK;
	}

	// Play answers the code as an Integer or a Long, and may leave it out for success
	static int getResponseCode(Bundle b) {
		Object o = b.get("RESPONSE_CODE");
		return o == null ? OK : ((Number) o).intValue();
	}

	// SHA1withRSA over the purchase's JSON, with the base64 X.509 RSA public key
	boolean verifyPurchase(String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// A key that cannot be decoded or parsed throws inside the try, so that every purchase
			// then fails verification.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "Purchase signature verification failed: " + e);
			return false;
		}
	}

	// The helper launches no purchase flow, so no activity result is its own
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * While a query runs, this only sets the flag and the posted result disposes; otherwise it
	 * unbinds now.
	 */
	public void disposeWhenFinished() {
		if (mAsyncInProgress) mDisposeAfterAsync = true;
		else dispose();
	}

	void dispose() {
		// Unbinds only after a successful bind, since a failed setup sets mServiceConn to null.
		// Because both fields are cleared, a second dispose does nothing.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}
}
