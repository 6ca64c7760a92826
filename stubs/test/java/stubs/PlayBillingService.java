// Stand-in for Google Play's in-app billing service (AIDL IInAppBillingService, API 3): in-app items
// are supported; it lists the SKUs of its catalog (play-catalog.properties beside the stubs: sku=price)
// and sells nothing; no owned purchases, unless a test's own call adds one.
package stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
	final Properties catalog = new Properties();
	final ArrayList<String> purchases = new ArrayList<>();
	final ArrayList<String> signatures = new ArrayList<>();

	PlayBillingService(String catalogFile) throws IOException {
		try (FileReader in = new FileReader(catalogFile, StandardCharsets.UTF_8)) {
			catalog.load(in);
		}
	}

	/** Only for a test's own call: the user owns this purchase, signed so. */
	public void addOwnedPurchase(String purchaseJson, String signature) {
		purchases.add(purchaseJson);
		signatures.add(signature);
	}

	// 0: OK, 3: billing unavailable
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = answer(isBillingSupported(apiVersion, packageName, type));
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalog.containsKey(sku))
				details.add(new JSONObject(Map.of("productId", sku, "type", type, "price", catalog.getProperty(sku), "title", sku)).toString());
		}
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return answer(3);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(isBillingSupported(apiVersion, packageName, type));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return answer;
	}

	static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
