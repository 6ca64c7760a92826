// Stand-in for the Xsolla Android SDK's entry point: opens its payment form stand-in for a result.
package com.xsolla.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class XsollaSDK {
	public static final int REQUEST_CODE = 9875;

	static long paidInvoice = 0;

	public static void createPaymentForm(Activity activity, String token, boolean isTestMode) {
		activity.startActivityForResult(new Intent(activity, PaymentFormActivity.class)
				.putExtra("token", token).putExtra("test_mode", isTestMode), REQUEST_CODE);
	}

	/** Only for a test's own call: the next form opened with a token answers paid with this invoice. */
	public static void answerNextPaymentPaid(long invoice) {
		paidInvoice = invoice;
	}
}
