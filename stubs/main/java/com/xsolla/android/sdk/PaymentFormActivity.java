// Stand-in for the Xsolla SDK's payment form: it takes no payment and answers unpaid, an XError
// registered under the id in the result's "payment_result". Only a test's own call
// (XsollaSDK.answerNextPaymentPaid) makes the next form answer paid, with an XStatus.
package com.xsolla.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xsolla.android.sdk.api.model.XError;
import com.xsolla.android.sdk.api.model.\u0441heckout.XStatus;

public class PaymentFormActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = getIntent().getStringExtra("token");
		boolean paid = XsollaSDK.paidInvoice != 0 && !TextUtils.isEmpty(token);
		Object answer = paid ? new XStatus(XsollaSDK.paidInvoice)
				: new XError(TextUtils.isEmpty(token) ? "no payment token" : "payment not completed");
		XsollaSDK.paidInvoice = 0;
		setResult(paid ? RESULT_OK : RESULT_CANCELED,
				new Intent().putExtra("payment_result", XsollaObject.register(answer)));
		finish();
	}
}
