/*
 * Runs an Xsolla payment. The caller first sets the user id, country and language; OpenXsollaShop
 * then POSTs a JSON request to the merchant token endpoint and opens the SDK payment form with the
 * returned token. OnXsollaResult, fed from an activity's onActivityResult, records success with an
 * invoice number or failure with an error text. Results sit in static fields that the Get methods
 * return once and then clear, so 0, 0 and "" mean nothing new.
 */
package com.calrivan.Vision;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.xsolla.android.sdk.XsollaObject;
import com.xsolla.android.sdk.XsollaSDK;
import com.xsolla.android.sdk.api.model.XError;
import com.xsolla.android.sdk.api.model.\u0441heckout.XStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class XsollaUtil {
	static final String TAG = "XsollaUtil";
	protected static String g_strID = "";
	protected static String g_strContry = "";
	protected static String g_strLanguage = "";
	/**
	 * 1 after a successful payment, -1 after a failed one or when no token could be fetched, 0
	 * when nothing is pending or it has already been read.
	 */
	protected static int g_nXsollaResult = 0;
	protected static long g_nXsollaItemCode = 0;
	protected static String g_strXsollaError = "";
	public static String g_strXsollaApiUrl = "https://api.xsolla.com";	// Xsolla's merchant API
	
	public static void SetXsollaCountry(Activity act)
	{
        Context ctx = act.getApplicationContext();
    	Configuration cfg = ctx.getResources().getConfiguration();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    		g_strContry = cfg.getLocales().get(0).getCountry();
    	else
    		g_strContry = cfg.locale.getCountry();
		Log.i(TAG,"Country : " + g_strContry);
	}
	
	public static void SetXsollaLanguage(String strLanguage)
	{
		Log.i(TAG,"Language : " + strLanguage);
		// Maps codes to those the payment UI takes: "in" becomes "id", "vn" becomes "vi", "th"
		// stays, and any other code, e.g. "fr", becomes "en".
		if(strLanguage.equals("in"))
			g_strLanguage = "id";	// UI only support ID but not in
		else if(strLanguage.equals("vn"))
			g_strLanguage = "vi";	// UI only support VI but not vn
		else if(strLanguage.equals("th"))
			g_strLanguage = "th";
		else	// all other languages
			g_strLanguage = "en";
		Log.i(TAG,"Language : " + g_strLanguage);
	}

	public static void SetXsollaID(String strID)
	{
		g_strID = strID;
		// A new id starts a new purchase, so any earlier result, item code and error are cleared.
		g_nXsollaResult = 0;
		g_nXsollaItemCode = 0;
		g_strXsollaError = "";
	}

	public static int GetXsollaResult(Activity act)
	{
		int nResult = g_nXsollaResult;
		g_nXsollaResult = 0;
		return nResult;
	}

	public static long GetXsollaItemCode(Activity act)
	{
		long nItemCode = g_nXsollaItemCode;
		g_nXsollaItemCode = 0;
		return nItemCode;
	}

	public static String GetXsollaError(Activity act)
	{
		String strError = g_strXsollaError;
		g_strXsollaError = "";
		return strError;
	}

	public static void OpenXsollaShop(Activity act)
	{
		// The token request runs synchronously on the calling thread, with 3-second connect and
		// read timeouts.
		String strToken = GetXsollaToken();
		if (strToken.isEmpty()) {
			g_nXsollaResult = -1;	// no token, no payment form: GetXsollaToken set the error
			return;
		}
		XsollaSDK.createPaymentForm(act, strToken, false);
	}

	public static void OnXsollaResult(Activity act, int requestCode, int resultCode, Intent data)
	{
		long result_id;
		
        switch (requestCode) {
            // Only request code 9875 is handled; other codes, and a null data intent, leave the
            // results unchanged.
            case 9875:
                if (data != null) {
                    // "payment_result" holds an id registered with XsollaObject, which resolves to
                    // an XStatus on RESULT_OK and to an XError otherwise.
                    result_id = data.getExtras().getLong("payment_result");
                	
        			if (resultCode == Activity.RESULT_OK)
                    {
                    	XStatus statusData = (XStatus) XsollaObject.getRegisteredObject(result_id);
                    	Log.i(TAG,Long.toString(result_id));
                    	Log.i(TAG,statusData.toString());
                    	
                    	g_nXsollaResult = 1;
                    	// The invoice number from the status becomes the item code that
                    	// GetXsollaItemCode reports.
                    	g_nXsollaItemCode = statusData.getInvoice();
                    }
                    else
                    {
                    	XError xError = (XError) XsollaObject.getRegisteredObject(result_id);
                    	g_nXsollaResult = -1;
                    	g_strXsollaError = xError.toString();
                    }
                }
            	break;

            default:
                break;
        }
	}

    protected static JSONObject GetJSONRequestData()
    {
        // Builds
        // {"user":{"id":{"value":id},"country":{"value":country,"allow_modify":true}},"settings":{"project_id":0,"language":lang}}
        // from the fields set earlier. If a put throws, the object is returned as far as it was
        // filled.
        JSONObject jsonrequest = new JSONObject();

        try {
        	JSONObject jsonuser = new JSONObject();

        	JSONObject jsonid = new JSONObject();
        	jsonid.put("value", g_strID);
            jsonuser.put("id", jsonid);
        	
        	JSONObject jsoncountry = new JSONObject();
        	jsoncountry.put("value", g_strContry);
        	jsoncountry.put("allow_modify", true);
            jsonuser.put("country", jsoncountry);

            jsonrequest.put("user", jsonuser);

        	JSONObject jsonsetting = new JSONObject();
        	jsonsetting.put("project_id", 0);	// Xsolla project ID
        	jsonsetting.put("language", g_strLanguage);
            jsonrequest.put("settings", jsonsetting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonrequest;
    }
    
	protected static String GetXsollaToken() {

		String xsollatoken = "";

		try {
			// Construct data
			String authorization = "YOUR_MERCHANT_ID:YOUR_API_KEY";
			// Basic authentication header: the Base64 of "id:key", with NO_WRAP so that no line
			// break ends up in the header value.
			String encodedAuth = "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);

			URL url = new URL(g_strXsollaApiUrl + "/merchant/merchants/YOUR_MERCHANT_ID/token");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(3 * 1000);
			conn.setReadTimeout(3 * 1000);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Authorization", encodedAuth);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			OutputStream os = conn.getOutputStream();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			os.write(GetJSONRequestData().toString().getBytes());
			os.flush();
			os.close();

			int responseCode = conn.getResponseCode();
			// Only HTTP 200 reads a token; any other code stores "getResponseCode fail : <code>"
			// as the error and returns "".
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream is = conn.getInputStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteBuffer = new byte[1024];
				int nLength = 0;
				// Copies the whole response body in 1 KB chunks until read returns -1.
				while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
					baos.write(byteBuffer, 0, nLength);
				}
				is.close();
				conn.disconnect();
				byte[] byteData = baos.toByteArray();
				String response = new String(byteData);

				JSONObject responseJSON = new JSONObject(response);

				// A missing "token" throws JSONException, and a non-string value throws
				// ClassCastException; both are caught below.
				xsollatoken = (String) responseJSON.get("token");
				return xsollatoken;
			}
			Log.i(TAG,"getResponseCode fail : " + responseCode);
			g_strXsollaError = "getResponseCode fail : " + responseCode;
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			// Any network, JSON or cast failure stores the exception text as the error, and the
			// method returns "".
			g_strXsollaError = e.toString();
		}

		return xsollatoken;
	}
}
