// Stand-in for the Xsolla SDK's status answer of a paid payment form.
package com.xsolla.android.sdk.api.model.\u0441heckout;

public class XStatus {
	final long invoice;

	public XStatus(long invoice) {
		this.invoice = invoice;
	}

	public long getInvoice() {
		return invoice;
	}

	public String toString() {
		return "XStatus: invoice " + invoice + " paid";
	}
}
