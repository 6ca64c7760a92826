package com.calrivan.Vision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.calrivan.Vision.billing.IabBroadcastReceiver;
import com.calrivan.Vision.billing.IabHelper;
import com.calrivan.Vision.billing.IabResult;
import com.calrivan.Vision.billing.Inventory;
import com.calrivan.Vision.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SkuDetailsActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener {
    static final int RC_REQUEST = 10001;

    // Debug tag, for logging
    static final String TAG = "SkuDetailsActivity";

    // SkuDetails DB
    public static String strPublicKey = "";
    public static int nSkuDetailsResult = 0;
    public static String strSkuJsonArray = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //////////////////////////////////////////////////////////////////////////////////////////
        // Load the native library named after the last segment of the package name
        String libName = this.getPackageName();
        System.loadLibrary(libName.substring(libName.lastIndexOf(".") + 1));
        //////////////////////////////////////////////////////////////////////////////////////////

        // SkuDetails DB
        nSkuDetailsResult = 0;

        // Don't show the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Don't dim the content behind the window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        // Make the background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        // Keep the SkuDetails Activity open when touching outside the window bounds
        this.setFinishOnTouchOutside(false);

        // Public key used to verify signatures, set from native code
        String base64EncodedPublicKey = strPublicKey;
        
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                	complain("IabHelper is null");
                	return;
                }

                // Listen for Play's purchases-updated broadcast while open
                mBroadcastReceiver = new IabBroadcastReceiver(SkuDetailsActivity.this);
                IntentFilter filter = new IntentFilter(IabBroadcastReceiver.ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
                else
                    registerReceiver(mBroadcastReceiver, filter);

                // IAB is fully set up. Now, query the details of the requested SKUs.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    List<String> skulist = new ArrayList<String>();
                    
                    try
                    {
                    	JSONArray skuarray = new JSONArray(strSkuJsonArray);
                    	
                    	int i = 0;
                    	while(skuarray.isNull(i) == false)
                    	{
                    		String str = skuarray.getString(i);
                            skulist.add(str);
                            i++;
                    	}
                    }
                    catch(JSONException e)
                    {
                        complain("Error process sku detail.");
                    }
                    
                    mHelper.queryInventoryAsync(true, skulist, null, mGotInventoryListener);
                }
                catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

    	// very important!
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
        	mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) {
        	complain("IabHelper is null");
        }
        else if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
            {
            	complain("IabHelper is null");
            	return;
            }

            // Is it a failure?
            if (result.isFailure()) {
            	complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            
            try {
            	JSONArray skuarray = new JSONArray(strSkuJsonArray);
            	
            	int i = 0;
            	while(skuarray.isNull(i) == false)
            	{
            		String str = skuarray.getString(i);
                    SkuDetails skuDetails = inventory.getSkuDetails(str);
                    String strPrice = skuDetails.getPrice();
                	SetItemPrice(str, strPrice);
                	i++;
            	}
            }
            catch(JSONException e)
            {
                complain("Error process sku detail.");
            }
            
            FinishSkuDetails(true);
        }
    };

    // In-app billing helper; disposed of in onDestroy
    IabHelper mHelper;

    // Registered once setup succeeds
    IabBroadcastReceiver mBroadcastReceiver;

    void complain(String message) {
        Log.e(TAG, "**** SkuDetailsActivity Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.setOnDismissListener(new DialogInterface.OnDismissListener(){
	    	public void onDismiss(DialogInterface dialog) {
                FinishSkuDetails(false);
	    	}
        });
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    void FinishSkuDetails(boolean bSuccess) {
    	if (bSuccess)
    		nSkuDetailsResult = 1;
    	else 
    		nSkuDetailsResult = -1;
    	finish();
    }

    public static void SetSkuDetailsPublicKey(String strKey) {
    	strPublicKey = strKey;
    }

    public static void SetSkuJsonArray(String strJsonArray) {
    	strSkuJsonArray = strJsonArray;
    }

    public static void ShowSkuDetailsActivity(Activity act) {
        Intent intent = new Intent(act, SkuDetailsActivity.class);
        act.startActivity(intent);
    }

    public static native void SetItemPrice(String sku, String price);
}
