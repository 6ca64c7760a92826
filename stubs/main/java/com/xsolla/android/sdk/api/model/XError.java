// Stand-in for the Xsolla SDK's error answer of the payment form.
package com.xsolla.android.sdk.api.model;

public class XError {
	final String message;

	public XError(String message) {
		this.message = message;
	}

	public String toString() {
		return "XError: " + message;
	}
}
