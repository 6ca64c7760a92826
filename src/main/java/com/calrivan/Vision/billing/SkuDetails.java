package com.calrivan.Vision.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as Google Play lists them in its JSON.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getPrice() {
		return mPrice;
	}
}
