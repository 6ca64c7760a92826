package com.calrivan.Vision.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the billing service found: the details of the items, by SKU.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.mSku, d);
	}
}
