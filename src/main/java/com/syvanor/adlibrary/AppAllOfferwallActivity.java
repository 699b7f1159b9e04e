/*
 * Shows an offerwall web page in a WebView and connects it to native actions: joining an ad,
 * sending an inquiry email, copying to the clipboard, and downloading or uploading images.
 * onCreate chooses one of three modes from the intent extras: a join request that finishes when
 * done, an inquiry email that finishes at once, or the full WebView page. Page JavaScript calls
 * the AppAllOfferwall interface, which stores request fields on the activity and starts an
 * HttpConnectionThread; the thread posts a Message whose what is its request type, and the handler
 * answers on the UI thread with toasts or page JavaScript calls. Image actions pass through a
 * write-then-read storage permission chain before picking or downloading, and they share imageUrl,
 * imageAction and resultUrl across those steps.
 */
package com.syvanor.adlibrary;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAllOfferwallActivity extends Activity {
	/**
	 * Values for imageAction; once both storage permissions are granted, IMG_ACTION_UPLOAD leads
	 * to pickImage and any other value leads to downloadFile.
	 */
	private static final int IMG_ACTION_DOWNLOAD = 0;
	private static final int IMG_ACTION_UPLOAD = 3;
	/**
	 * Intent extra keys. onCreate takes the join mode when AD_KEY_EXTRA is non-empty and the
	 * inquiry mode when EMAIL_EXTRA is longer than three characters.
	 */
	public static String AD_KEY_EXTRA = "ad_key";
	public static String PKG_NM_EXTRA = "pkg_nm";
	public static String OFFER_USR_UID_EXTRA = "offer_usr_uid";
	public static String EMAIL_EXTRA = "email";
	public static String PAY_TP_EXTRA = "pay_tp";
	public static String AD_FOREIGN_EXTRA = "ad_foreign";
	public static String OFFER_KEY_EXTRA = "offer_key";
	public static String USER_ID_EXTRA = "user_id";
	public static String ADID_EXTRA = "APPALL_GOOGLE_ADID";
	
	private WebView webView;
	private String userId = null;
	private String offerKey = null;
	private String adId = null;
	private String adKey = null;
	private String pkgName = null;
	private String offerUsrUid = null;
	/**
	 * "NOT" is the starting value; a join reply with result 0 replaces it with the server's url,
	 * and uploadImageFile reuses the field for the uploaded file name after resetting it to "".
	 */
	private String resultUrl = "NOT";
	private String adForeign = "";
	private String payType = "4";
	
	/**
	 * True only in the join and inquiry modes launched from the intent; the handler then finishes
	 * after a join result, and sendJoinRequest sends os=aw instead of os=a.
	 */
	private boolean finishWhenDone = false;
	/**
	 * Set by the page's downloadImage or uploadImage before the permission chain runs, then read
	 * after permission is granted to choose and drive the action.
	 */
	private String imageUrl = "";
	private int imageAction = IMG_ACTION_DOWNLOAD;
	
	/**
	 * Static so the static show and dismiss helpers can reach it; showWaitDialog builds a dialog
	 * only while this is null, so dismissWaitDialog must clear it before another can appear.
	 */
	private static ProgressDialog waitDialog = null;
	private ProgressDialog progressDialog;
	/**
	 * Holds the most recently started background request; the handler clears it when a join result
	 * arrives.
	 */
	private HttpConnectionThread httpThread = null;
	/**
	 * Built with the activity on the main thread, so handleMessage runs on the UI thread. msg.what
	 * is the thread's request type: 1 carries a join result in arg1, 3 marks a finished upload, 4
	 * marks a clipboard copy; type 2 matches no branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				httpThread = null;
				dismissWaitDialog();

				// arg1 is sendJoinRequest's return value: the server's result code, -401 for a
				// malformed URL, or -402 for an I/O or JSON failure, which reaches the default
				// branch as "error code: -402".
				switch (msg.arg1) {
				case -401:
					Toast.makeText(AppAllOfferwallActivity.this, "서버연결이 실패하였습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 50:
					Toast.makeText(AppAllOfferwallActivity.this, "참여완료 확인중입니다.", Toast.LENGTH_SHORT).show();
					break;
				case 300:
					Toast.makeText(AppAllOfferwallActivity.this, "이미 참여하였습니다.", Toast.LENGTH_SHORT).show();
					// Codes 300 and 200 also call reloadPage, which asks the page to run
					// refreshPage().
					reloadPage();
					break;
				case 200:
					Toast.makeText(AppAllOfferwallActivity.this, "광고가 종료되었습니다.", Toast.LENGTH_SHORT).show();
					reloadPage();
					break;
				case 100:
					Toast.makeText(AppAllOfferwallActivity.this, "파라미터 오류입니다.", Toast.LENGTH_SHORT).show();
					break;
				// On result 0 resultUrl already holds the server's url, so the completion modal
				// appears only when the server returned the literal "NOT"; any other url reloads
				// the page and opens that url outside the WebView.
				case 0:
					if(resultUrl.equals("NOT")) {
						if (webView != null) {
							webView.loadUrl("javascript:showEarnCompleteModal();");
						}
					} else {
						reloadPage();
						openUrl(AppAllOfferwallActivity.this, resultUrl);
					}
					break;
				default:
					Toast.makeText(AppAllOfferwallActivity.this, "error code: " + msg.arg1, Toast.LENGTH_SHORT).show();
					break;
				}

				// In the join mode webView is null, so the page calls above do nothing and the
				// activity closes right after the toast.
				if (finishWhenDone) {
					finish();
				}
			} else if (msg.what == 3) {
				// After an upload, resultUrl is either the server's file name or "" on failure, so
				// the page call happens only when the upload succeeded. imageUrl goes into the
				// script as it is, without quotes, while resultUrl is wrapped in single quotes.
				dismissWaitDialog();
				if(imageUrl!=null && resultUrl!=null && imageUrl.length() > 0 && resultUrl.length() > 0) {
					String js = "javascript:set_image_filename(" + imageUrl + ",'" + resultUrl + "');";
					webView.loadUrl(js);
				}
			} else if (msg.what == 4) {
				Toast.makeText(AppAllOfferwallActivity.this, "클립보드에 보관되었습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Returns 1 when the package is installed and 2 when the lookup throws NameNotFoundException;
	 * sendJoinRequest sends the value as install_flag. packageName must be non-null because trim
	 * runs before the lookup.
	 */
	private int checkPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA).applicationInfo;
			Log.d("AppAllOfferwallActivity", "패키지가 설치 되어 있습니다.");
			Log.d("AppAllOfferwallActivity", "" + applicationInfo.loadDescription(pm));

			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 2;
		}
	}

	/**
	 * Returns the MD5 hex of the telephony device ID. When that ID is null, empty, or fifteen
	 * zeros, it hashes the Wi-Fi MAC address instead. Without READ_PHONE_STATE it returns "" and
	 * posts its toast through runOnUiThread, because sendJoinRequest calls it from a background
	 * thread. onCreate uses it as the fallback user_id, and the join request sends it as
	 * usr_ad_key.
	 */
	private String getHashedDeviceId(Context context) {
		if (this.hasPermission(Manifest.permission.READ_PHONE_STATE) == false) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(AppAllOfferwallActivity.this, "READ_PHONE_STATE is not defined.", Toast.LENGTH_LONG).show();
				}
			});
			return "";
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		String macAddress = "";

		if (deviceId == null || deviceId.length() < 1 || deviceId.equals("000000000000000")) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			macAddress = wm.getConnectionInfo().getMacAddress();
			deviceId = md5Hex(macAddress.getBytes());
		} else {
			deviceId = md5Hex(deviceId.getBytes());
		}

		return deviceId.trim();
	}

	/**
	 * Turns each digest byte into two lowercase hex characters, high nibble first, so a 16-byte
	 * MD5 gives 32 characters. Returns null if the digest cannot be created.
	 */
	private String md5Hex(byte[] buffer) {
		char[] hex = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(buffer);
			byte[] output = messageDigest.digest();
			int len = output.length;
			char[] eOut = new char[len * 2];

			int k = 0;
			for (int i = 0; i < len; i++) {
				int j = output[i];
				// Shift binds tighter than the mask, and the mask drops sign extension: byte 0xA3
				// is int -93 (0xFFFFFFA3), >>> 4 gives 0x0FFFFFFA, & 0xf gives 10 ('a'), then j &
				// 0xf gives 3, so the pair is "a3".
				eOut[k++] = hex[j >>> (4) & 0xf];
				eOut[k++] = hex[j & 0xf];
			}
			result = new String(eOut);
		} catch (Exception e) {
			/* ignore */
		}

		return result;
	}

	/**
	 * Any exception from dismiss is swallowed, and the finally block always resets waitDialog so
	 * the next showWaitDialog builds a fresh dialog.
	 */
	public static void dismissWaitDialog() {
		try {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception exception) {
		} finally {
			waitDialog = null;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets any Context start the viewer, not only an Activity. If no app
	 * can handle the URI, the exception is only printed.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while a dialog already exists, so repeated calls share one spinner until
	 * dismissWaitDialog runs.
	 */
	public static void showWaitDialog(Context context, boolean cancelable) {
		if (waitDialog == null) {
			try {
				waitDialog = new ProgressDialog(context);
				waitDialog.setIndeterminate(true);
				waitDialog.setMessage("잠시만 기다려주세요...");
				waitDialog.setCancelable(cancelable);
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.show();
			} catch (Exception exception) {
			}
		}
	}
	
	/**
	 * Type 2 builds the crop intent on the background thread. The message it posts has what=2,
	 * which the handler ignores; the crop result comes back through onActivityResult with code
	 * 555.
	 */
	private void startCrop(Uri uri) {
		httpThread = new HttpConnectionThread();
		httpThread.requestType = 2;
		httpThread.uri = uri;
		httpThread.start();
	}
	
	/**
	 * JavaScript must stay enabled because the page calls the AppAllOfferwall bridge and the
	 * activity calls refreshPage, backPressed and similar page functions. Mixed content is allowed
	 * only from Lollipop, where the setting exists.
	 */
	private void configureWebView(WebView wv) {
		WebSettings settings = wv.getSettings();
		
		settings.setSaveFormData(false);
		settings.setGeolocationEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(false);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}
	
	/**
	 * Opens a mail composer addressed to email. The body starts with a block listing the offer ID,
	 * both device identifiers and adId, followed by room for the user's question. It runs on the
	 * UI thread, so a permission toast from the identifier helpers shows directly.
	 */
	private void sendInquiryEmail(String email, String offerId) {
		Intent email_i = new Intent(Intent.ACTION_SEND);
		email_i.setType("plain/text");
		email_i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		email_i.putExtra(Intent.EXTRA_SUBJECT, "[오퍼월] 포인트 적립 문의");
		email_i.putExtra(Intent.EXTRA_TEXT, 
				"----------기본정보----------\n" +
				"1. 오퍼월 아이디 : " + offerId + "\n" +
				"2. USER_AD_KEY_1 : " + getHashedDeviceId(this) + "\n" +
				"3. USER_AD_KEY_2 : " + getBase64DeviceId(this) + "\n" +
				"4. AD_ID : " + adId + "\n" +
				"----------기본정보----------\n*기본정보는 삭제하면 안됩니다.*\n\n[여기에 문의내용 적어주세요]\n");
		startActivity(email_i);
	}
	
	/**
	 * Picks its source the same way as getHashedDeviceId but Base64-encodes it. Base64.DEFAULT
	 * adds a trailing newline that trim removes, for example "abc" becomes "YWJj\n" and then
	 * "YWJj". Sent as usr_ad_key2.
	 */
	private String getBase64DeviceId(Context context) {
		if (this.hasPermission(Manifest.permission.READ_PHONE_STATE) == false) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(AppAllOfferwallActivity.this, "READ_PHONE_STATE is not defined.", Toast.LENGTH_LONG)
							.show();
				}
			});
			return "";
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		String macAddress = "";

		if (deviceId == null || deviceId.length() < 1 || deviceId.equals("000000000000000")) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			macAddress = wm.getConnectionInfo().getMacAddress();
			deviceId = Base64.encodeToString(macAddress.getBytes(), Base64.DEFAULT);
		} else {
			deviceId = Base64.encodeToString(deviceId.getBytes(), Base64.DEFAULT);
		}

		return deviceId.trim();
	}
	
	/**
	 * First step of the permission chain. If write access is missing, it requests it with code
	 * 1000 and onRequestPermissionsResult continues from there. If access is already granted, it
	 * moves straight to the read check.
	 */
	private void requestWriteStoragePermission() {
		int permissionCheck = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			    ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1000);
			} else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1000);
			}
		} else {
			checkReadStoragePermission();
		}
	}
	
	/**
	 * Any exception from the check counts as not granted.
	 */
	private boolean hasPermission(String permission) {
		try
		{
	    	int permissionCheck = ActivityCompat.checkSelfPermission(this, permission);
	
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
		        return true;
		    }
		}
		catch (Exception e) {}
			
	    return false;
	}
	
	/**
	 * Prefixes the MimeTypeMap extension with a dot; for example, a URL ending in photo.png gives
	 * ".png". DownloadFileFromURL uses it to name the saved file.
	 */
	private String getFileExtension(String url) {
		return "." + MimeTypeMap.getFileExtensionFromUrl(url);
	}
	
	/**
	 * Second step of the chain, using request code 2000. Once read access is held, imageAction
	 * decides between picking an image for upload and downloading imageUrl.
	 */
	private void checkReadStoragePermission() {
		int permissionCheck = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
			    ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						2000);
			} else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2000);
			}
		} else {
			if(imageAction == IMG_ACTION_UPLOAD) {
				pickImage();
			} else {
				downloadFile();
			}
		}
	}
	
    /**
     * Joins the names of all accounts of type com.google with commas, for example two accounts a
     * and b give "a,b". Returns "" when there are none; sent as usr_g_account.
     */
    private String getGoogleAccounts() {
    	AccountManager manager=AccountManager.get(this);
    	Account[] accounts=manager.getAccounts();
    	String result="";

    	for (Account account : accounts) {
    		if(account.type.equals("com.google")) {
    			if(!result.equals("")) {
    				result += ",";
    			}
    			result += account.name;
    		}
    	}
    	
    	return result;
    }

    /**
     * Returns "" if the lookup throws.
     */
    private String getAndroidId() {
		String androidId = "";
    	try {
    		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {}
		
		return androidId;
	}
	
	/**
	 * Returns the active network's type name. With no active network, getActiveNetworkInfo returns
	 * null, and the caught exception leaves "".
	 */
	private String getNetworkType() {
		String netType = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netType = cm.getActiveNetworkInfo().getTypeName();
		} catch (Exception e) {}
		
		return netType;
	}
	
	/**
	 * Asks the page to run refreshPage(); does nothing in the join mode, where no WebView exists.
	 */
	private void reloadPage() {
		if (webView != null) {
			webView.loadUrl("javascript:refreshPage();");
		}
	}

	/**
	 * Shows a non-cancelable spinner first; the handler dismisses it when the what=1 message
	 * arrives.
	 */
	private void startJoinThread() {
		showWaitDialog(this, false);
		httpThread = new HttpConnectionThread();
		httpThread.requestType = 1;
		httpThread.start();
	}

	/**
	 * Runs on HttpConnectionThread. It posts a form body built from the activity's fields, the
	 * device identifiers and build details, then parses the JSON reply. It returns the reply's
	 * result, or -401 or -402 for local failures, and on result 0 it stores the reply's url in
	 * resultUrl for the handler.
	 */
	private int sendJoinRequest() {
		int ret = 0;
		String hashedDeviceId = getHashedDeviceId(this).trim();
		String base64DeviceId = getBase64DeviceId(this).trim();

		try {
			StringBuffer data = new StringBuffer();
			URL url = new URL("http://www.adservice.example/index.php/offerapp/OfferAppApi/join_v2");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			// os is "aw" in the join mode started from the intent and "a" for joins from the page.
			if(finishWhenDone) {
				data.append("os").append("=").append("aw").append("&");
			} else {
				data.append("os").append("=").append("a").append("&");
			}
			data.append("ap_key").append("=").append(offerKey).append("&");
			data.append("ad_key").append("=").append(adKey).append("&");
			data.append("usr_ad_key").append("=").append(hashedDeviceId).append("&");
			data.append("usr_ad_key2").append("=").append(base64DeviceId).append("&");
			data.append("usr_ad_id").append("=").append(adId == null ? "" : adId.trim()).append("&");
			data.append("offer_usr_uid").append("=").append(offerUsrUid).append("&");
			data.append("ad_foreign").append("=").append(adForeign).append("&");
			data.append("usr_d_model").append("=").append(Build.MODEL).append("&");
			data.append("usr_d_manu").append("=").append(Build.MANUFACTURER).append("&");
			data.append("usr_d_brand").append("=").append(Build.BRAND).append("&");
			data.append("usr_g_account").append("=").append(getGoogleAccounts()).append("&");
			data.append("usr_d_and_id").append("=").append(getAndroidId()).append("&");
			data.append("usr_d_wifi_lte").append("=").append(getNetworkType()).append("&");
			data.append("sdk_version").append("=").append("401").append("&");
			data.append("XDEBUG_SESSION_START").append("=").append(11502).append("&");
			// install_flag comes last, so the body has no trailing ampersand.
			data.append("install_flag").append("=").append(this.checkPackageInstalled(pkgName) + "");
			
			// The body is written as EUC-KR, and the reply is decoded with the same charset below.
			OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream(), "EUC-KR");
			PrintWriter writer = new PrintWriter(outStream);
			writer.write(data.toString());
			writer.flush();

			// Opening the input stream sends the request and waits for the reply, which is read
			// line by line and rejoined with newlines so the JSON parses whole.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
			StringBuilder builder = new StringBuilder();
			String line;
			
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			
			String response = builder.toString();
			Log.e("Debug code:", response);

			JSONObject json = new JSONObject(response);
			// getInt and getString throw JSONException when a key is missing, which the catch
			// below turns into -402.
			int result = json.getInt("result");

			if (result == 0) {
				resultUrl = json.getString("url");
			}

			return result;
		} catch (MalformedURLException e) {
			ret = -401;
		} catch (IOException e) {
			ret = -402;
		} catch (JSONException e) {
			e.printStackTrace();
			ret = -402;
		}
		
		return ret;
	}
	
	/**
	 * Uploads temp.jpg from the external storage root, the file the crop step writes, as a
	 * multipart form field named user_file. On result 0 resultUrl becomes the returned file_name;
	 * any exception is only logged and leaves resultUrl as "".
	 */
	private void uploadImageFile() {
		String attachmentName = "user_file";
		String attachmentFileName = "temp.jpg";
		String crlf = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection urlConnection;
		resultUrl = "";

		try {
			URL url = new URL("http://www.adservice.example/index.php/offerapp/OfferAppApi/upload_img");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			DataOutputStream request = new DataOutputStream(
					urlConnection.getOutputStream());
			// Part layout: boundary line, Content-Disposition header, blank line, file bytes,
			// CRLF, then the closing boundary with trailing hyphens.
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\""
					+ attachmentName + "\";filename=\"" + attachmentFileName
					+ "\"" + crlf);
			request.writeBytes(crlf);

			File storageDirectory = Environment.getExternalStorageDirectory();
			File imageFile = new File(storageDirectory, "/" + attachmentFileName);
			
			FileInputStream fileInputStream = new FileInputStream(imageFile.getPath());
			// Reads in chunks sized by available() and capped at 1024. A 2500-byte file goes 1024,
			// 1024, 452; then available() is 0, so the read asks for 0 bytes, returns 0, and the
			// loop ends.
			int bytesAvailable = fileInputStream.available();
			int maxBufferSize = 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			Log.d("Test", "image byte is " + bytesRead);

			while (bytesRead > 0) {
				request.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			Log.e("Test", "File is written");
			fileInputStream.close();
			request.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "EUC-KR"));
			StringBuilder builder = new StringBuilder();
			String line;
			
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			
			String response = builder.toString();
			JSONObject json = new JSONObject(response);
			int result = json.getInt("result");

			if (result == 0) {
				resultUrl = json.getString("file_name");
			}
			
			request.close();
		} catch (Exception ex) {
			Log.d("Test", "exception " + ex.getMessage());
		}
	}
	
	/**
	 * The picked image returns to onActivityResult with code 444.
	 */
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, 444);
	}
	
	/**
	 * The task saves imageUrl to external storage and shows progress with dialog 0.
	 */
	private void downloadFile() {
		new DownloadFileFromURL().execute(imageUrl);
	}

	/**
	 * Code 555 means the crop finished, so it starts the type 3 upload behind a spinner. Code 444
	 * means an image was picked, so it starts cropping. Cancelled results and null data are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 555) {
			if (resultCode == RESULT_OK) {
				if(data!=null) {
					showWaitDialog(this, false);
					httpThread = new HttpConnectionThread();
					httpThread.requestType = 3;
					httpThread.start();
				}
			}
		} else if (requestCode == 444) {
            if (resultCode == RESULT_OK) {
                if(data!=null) {
                    startCrop(data.getData());
                }
            }
        }
	}

	/**
	 * Back presses go to the page's backPressed(); the default finish happens only when there is
	 * no WebView, and the page can close the activity through closeWebview.
	 */
	@Override
	public void onBackPressed() {
		if (webView != null) {
			webView.loadUrl("javascript:backPressed();");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// offerKey and adId are read in every mode.
		offerKey = getIntent().getStringExtra(OFFER_KEY_EXTRA);
		adId = getIntent().getStringExtra(ADID_EXTRA);

		try {
			adKey = getIntent().getStringExtra(AD_KEY_EXTRA);

			// Join mode: no WebView is created; the join runs at once and the handler finishes the
			// activity after the result.
			if (adKey != null && adKey.length() > 0) {
				finishWhenDone = true;
				pkgName = getIntent().getStringExtra(PKG_NM_EXTRA);
				offerUsrUid = getIntent().getStringExtra(OFFER_USR_UID_EXTRA);

				startJoinThread();
				return;
			}
		} catch (Exception exception) {
		}
		
		try {
			String inquiryEmail = getIntent().getStringExtra(EMAIL_EXTRA);
			
			// Inquiry mode: opens the mail composer and closes straight away.
			if(inquiryEmail != null && inquiryEmail.length() > 3) {
				finishWhenDone = true;
				offerUsrUid = getIntent().getStringExtra(OFFER_USR_UID_EXTRA);
				sendInquiryEmail(inquiryEmail, offerUsrUid);
				finish();
				return;
			}
		} catch (Exception exception) {
		}

		finishWhenDone = false;
		userId = getIntent().getStringExtra(USER_ID_EXTRA);

		// Falls back to the hashed device ID; if that is also empty, for example without
		// READ_PHONE_STATE, the activity shows a toast and closes.
		if (userId == null || userId.length() < 1) {
			userId = this.getHashedDeviceId(this);
		}

		if (userId == null || userId.length() < 1) {
			Toast.makeText(this, "이 폰에서는 이용할 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		} else {
			webView = new WebView(this);
			configureWebView(webView);
			
			RelativeLayout relativeLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			webView.setLayoutParams(layoutParam);
			
			relativeLayout.addView(webView);
	        
	        // Must come before setContentView, which fixes the window features.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(relativeLayout, layoutParam);

			CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.setAcceptThirdPartyCookies(webView, true);
			}

			// The client and the bridge are attached before the first load, so the page can call
			// AppAllOfferwall as soon as it runs.
			webView.setWebViewClient(new MyBrowser());
			webView.addJavascriptInterface(new JavaScriptInterface(this), "AppAllOfferwall");
			webView.setInitialScale(1);

			// Builds the OfferApp page URL with offer_key and user_id query parameters, for
			// example offer_key=k1&user_id=u1.
			String url = String.format("%s%s?offer_key=%s&user_id=%s", "http://www.adservice.example/index.php/offerapp/", "OfferApp", offerKey, userId);
			webView.loadUrl(url);
		}
	}
	
    /**
     * Id 0 is the download progress dialog that DownloadFileFromURL opens with showDialog(0). The
     * progressDialog field keeps a reference so updateProgress can move the bar.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0: // we set this to 0
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("파일 다운로드 중...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }
	
	/**
	 * onPreExecute shows dialog 0 on the UI thread, doInBackground runs download, each percent is
	 * published as a string for onProgressUpdate, and onPostExecute dismisses the dialog and
	 * reports the result.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		/**
		 * Connects once to read the content length, then opens a second stream for the bytes. The
		 * file is saved in the external storage root as the current time in milliseconds plus
		 * imageUrl's extension. Returns the path, or null after any exception.
		 */
		protected String download(String... urls) {
			int count;
			try {
				URL url = new URL(urls[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				int lenghtOfFile = conection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				String path =
						Environment.getExternalStorageDirectory().toString() + File.separator + System.currentTimeMillis() + getFileExtension(imageUrl);
				
				File file = new File(path);
				file.createNewFile();
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The long arithmetic keeps total * 100 from overflowing int on files over
					// about 21 million bytes; for example, 3072 of 10240 bytes gives 30.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				return path;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			
			return null;
		}
		
		/**
		 * The dialog is dismissed in every case, while the completion toast appears only when a
		 * path came back.
		 */
		protected void onDownloadFinished(String file_url) {
            dismissDialog(0);
			if (file_url != null) {
				Toast.makeText(AppAllOfferwallActivity.this, "다운로드 완료되었습니다.", Toast.LENGTH_SHORT).show();
			}
		}
		
        /**
         * Parses the percent string published by download.
         */
        protected void updateProgress(String... progress) {
        	progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

		@Override
		protected String doInBackground(String... f_url) {
			return download(f_url);
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			onDownloadFinished(file_url);
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(0);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }
		
	};

	@Override
	protected void onDestroy() {
		// Removes MyBrowser from the WebView once the activity is destroyed.
		super.onDestroy();
		if (webView != null) {
			webView.setWebViewClient(null);
		}
	}

	// requestType: 1 join request, 2 crop picked image, 3 upload cropped image, 4 clipboard notice
	class HttpConnectionThread extends Thread {
		/**
		 * Set by the caller before start(); it becomes message.what, so the handler can tell the
		 * results apart. uri is used only by type 2.
		 */
		private int requestType;
		private Uri uri;
		
		@Override
		public void run() {
			super.run();
			Message message = new Message();
			message.what = requestType;

			// Type 4 does no work; it only posts what=4, so the clipboard toast runs on the UI
			// thread.
			if (requestType == 1) {
				message.arg1 = sendJoinRequest();
			} else if (requestType == 2) {
				// Asks for a square 800 by 800 crop written to temp.jpg in the external storage
				// root, the same file uploadImageFile reads; the result arrives with request code
				// 555.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 800);
				intent.putExtra("outputY", 800);
				intent.putExtra("scale", true);
				intent.putExtra("noFaceDetection", true);
				File storageDirectory = Environment.getExternalStorageDirectory();
				File imageFile = new File(storageDirectory, "/temp.jpg");

				try {
					// Creates the output file in advance; a failure is only logged.
					imageFile.createNewFile();
				} catch (IOException e) {
					Log.e("io", e.getMessage());
				}
				
				intent.putExtra("output", Uri.fromFile(imageFile));
				startActivityForResult(intent, 555);
			} else if (requestType == 3) {
				uploadImageFile();
			} else if (requestType == 4) {
				
			}

			handler.sendMessage(message);
		}
	}

	/**
	 * Its annotated methods can be called from page JavaScript as AppAllOfferwall methods. They
	 * run on a WebView background thread, so work that touches the UI or activity state is wrapped
	 * in runOnUiThread.
	 */
	class JavaScriptInterface {
		private Activity activity;

		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("deprecation")
		@JavascriptInterface
		public void copyClipboard(String url) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(url);
			} else {
				android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("Copied URL", url);
				cm.setPrimaryClip(clipData);
			}

			httpThread = new HttpConnectionThread();
			httpThread.requestType = 4;
			httpThread.start();
		}
		
		@JavascriptInterface
		public void showToast(final String toast) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@JavascriptInterface
		public void downloadImage(final String url) {
			runOnUiThread(new Runnable() {
				public void run() {
					imageUrl = url;
					imageAction = IMG_ACTION_DOWNLOAD;
					requestWriteStoragePermission();
				}
			});
		}
		
		@JavascriptInterface
		public void uploadImage(final String url) {
			// Saves the URL and upload mode; after permission the chain opens the image picker,
			// and the page later receives the upload through set_image_filename.
			runOnUiThread(new Runnable() {
				public void run() {
					imageUrl = url;
					imageAction = IMG_ACTION_UPLOAD;
					requestWriteStoragePermission();
				}
			});
		}
		
		@JavascriptInterface
		public void joinAd(final String payType, final String adKey,
				final String pkgName, final String offerUsrUid,
				final String adForeign) {
			runOnUiThread(new Runnable() {
				public void run() {
					AppAllOfferwallActivity.this.adKey = adKey;
					AppAllOfferwallActivity.this.pkgName = pkgName;
					AppAllOfferwallActivity.this.offerUsrUid = offerUsrUid;
					AppAllOfferwallActivity.this.adForeign = adForeign;
					AppAllOfferwallActivity.this.payType = payType;
					
					startJoinThread();
				}
			});
		}

		@JavascriptInterface
		public void closeWebview() {
			AppAllOfferwallActivity.this.finish();
		}
		
		@JavascriptInterface
		public void inquiry(final String email, final String offerId) {
			runOnUiThread(new Runnable() {
				public void run() {
					sendInquiryEmail(email, offerId);
				}
			});
		}
		
	}

	/**
	 * Routes page navigation: share links and off-site URLs open in outside apps, and only the
	 * service's own OfferApp pages load in the WebView.
	 */
	public class MyBrowser extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("facebook.com/sharer") || url.contains("twitter.com/intent") || url.contains("share.naver.com/web")) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 111);
			} else if (url.contains("kakaolink://send")) {
				try {
					url = url.replace("intent:", "");
					startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 111);
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
				}
			} else if (view == webView && (!"www.adservice.example".equals(Uri.parse(url).getHost()) || !url.contains("adservice.example/index.php/offerapp/OfferApp"))) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 111);
			} else
				view.loadUrl(url);

			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			try {
				view.stopLoading();
			} catch (Exception e) {
			}

			try {
				view.loadUrl("about:blank");
			} catch (Exception ex) {
			}

			Toast.makeText(AppAllOfferwallActivity.this, "서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_LONG).show();
			AppAllOfferwallActivity.this.finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String[] permissions, int[] grantResults) {
	    // Continues the storage chain: a grant for 1000 moves to the read check, and a grant for
	    // 2000 picks or downloads based on imageAction. An empty grantResults, as when the request
	    // is cancelled, counts as a denial, which shows a toast and stops.
	    switch (requestCode) {
	    case 1000:
	        if ((grantResults.length > 0) 
	            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
						checkReadStoragePermission();
	        } else {
	            Toast.makeText(AppAllOfferwallActivity.this, "권한을 승인을 해주셔야 이용할 수 있습니다.", Toast.LENGTH_SHORT).show();
	        }
	        return;
	    case 2000:
	        if ((grantResults.length > 0) 
	            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
	        	if(imageAction == IMG_ACTION_UPLOAD) {
	    			pickImage();
	    		} else {
	    			downloadFile();
	    		}
	        } else {
	            Toast.makeText(AppAllOfferwallActivity.this, "권한을 승인을 해주셔야 이용할 수 있습니다.", Toast.LENGTH_SHORT).show();
	        }
	        return;
	    }
	}
}
