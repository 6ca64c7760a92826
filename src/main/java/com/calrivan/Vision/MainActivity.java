package com.calrivan.Vision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the native library named after the last segment of the package name
		String libName = this.getPackageName();
		System.loadLibrary(libName.substring(libName.lastIndexOf(".") + 1));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XsollaUtil.OnXsollaResult(this, requestCode, resultCode, data);
	}
}
