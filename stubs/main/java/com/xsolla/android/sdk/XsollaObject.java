// Stand-in for the Xsolla SDK's registry of the objects that the payment form answers with.
package com.xsolla.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class XsollaObject {
	static final Map<Long, Object> registered = new HashMap<Long, Object>();

	static synchronized long register(Object object) {
		long id = registered.size() + 1;
		registered.put(id, object);
		return id;
	}

	public static synchronized Object getRegisteredObject(long id) {
		return registered.get(id);
	}
}
