// Stand-in for the Xsolla Android SDK's entry point, which no registry here serves: it opens
// the payment form stand-in (PaymentFormActivity) for a result, as the SDK opens its form.
package com.xsolla.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class XsollaSDK {
	public static final int REQUEST_CODE = 9875;

	static long paidInvoice = 0;

	public static void createPaymentForm(Activity activity, String token, boolean isTestMode) {
		Intent intent = new Intent(activity, PaymentFormActivity.class);
		intent.putExtra("token", token);
		intent.putExtra("test_mode", isTestMode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** Only for a test's own call: the next form opened with a token answers paid with this invoice. */
	public static void answerNextPaymentPaid(long invoice) {
		paidInvoice = invoice;
	}
}
