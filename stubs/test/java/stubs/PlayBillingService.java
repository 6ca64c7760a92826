// Stand-in for Google Play's in-app billing service (AIDL IInAppBillingService, API 3): in-app
// items are supported; the details of the SKUs in its catalog (play-catalog.properties beside the
// stubs, "sku=price;title"); no owned purchases, unless a test's own call adds one. It sells nothing.
package stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_DEVELOPER_ERROR = 5;

	public final Properties catalog = new Properties();
	final ArrayList<String> purchases = new ArrayList<String>();
	final ArrayList<String> signatures = new ArrayList<String>();

	PlayBillingService(String catalogFile) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(catalogFile), StandardCharsets.UTF_8)) {
			catalog.load(in);
		}
	}

	/** Only for a test's own call: the user owns this purchase, signed so. */
	public void addOwnedPurchase(String purchaseJson, String signature) {
		purchases.add(purchaseJson);
		signatures.add(signature);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null || isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
			answer.putInt("RESPONSE_CODE", skus == null ? RESULT_DEVELOPER_ERROR : RESULT_BILLING_UNAVAILABLE);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus) {
				String entry = catalog.getProperty(sku);
				if (entry == null) continue;
				String[] priceTitle = entry.split(";", 2);
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", priceTitle[0])
						.put("title", priceTitle.length > 1 ? priceTitle[1] : sku).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return answer;
	}
}
