/*
 * Shows an event page in a full-screen WebView and lets its script call back into the app through
 * the bridge registered as HybridApp. onCreate appends the intent's adId, uId, mId and etc2 to the
 * event address, sets up the event table and loads the page, while the chrome client turns script
 * alerts and confirms into native dialogs. Bridge methods record event visits and installed apps
 * in a local SQLite database, check whether a package is installed, and open apps, browser or
 * store links. The page's detail-view flag decides whether Back clears that view or finishes the
 * activity.
 */
package com.zalnomex.freecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.List;

import com.zalnomex.freecharge.common.Variable;
import com.zalnomex.freecharge.util.Function;
import com.zalnomex.freecharge.util.SqliteLst;

public class OhcChargeActivity extends Activity {
	Context context;

	/** <<View>> **/
	LinearLayout rootLayout;
	WebView webView;
	ProgressDialog progressDialog;

	/** <<DB>> **/
	Function sqlHelper = new Function();
	/**
	 * Shared by every bridge method: openDatabase replaces it and closeDatabase closes it, so each
	 * use pairs the two calls.
	 */
	SQLiteDatabase database;

	/** <<Variable>> **/
	String eventUrl = "http://w6.banner-host.example/charge/banner/list.do";
	/**
	 * Only logged on Back; nothing here changes it from 0.
	 */
	int exitCode = 0;
	/**
	 * Set by the page through changeActivationDetailView; while it is true, Back asks the page to
	 * clear its detail view instead of finishing.
	 */
	boolean activationDetailVisible = false;



	public void openDatabase() {
		database = this.openOrCreateDatabase(sqlHelper.dbName, sqlHelper.mode, null);
	}

	public void closeDatabase() {
		database.close();
	}

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		/**<<Intent>>**/
		final Intent intent = getIntent();
		String adId = intent.getStringExtra("adId");
		String uId = intent.getStringExtra("uId");
		String mId = intent.getStringExtra("mId");
		String etc2 = intent.getStringExtra("etc2");
		
		
		try {
			// A failure is only logged, so the page still loads even if setting up the table
			// throws.
			SqliteLst.initEventTable(this);
		} catch(Exception e) {
			Variable.log("ohcLog", e.toString());
		}
		
		// Each value is escaped with Uri.encode so characters in it cannot break the query string.
		eventUrl += "?adId="+Uri.encode(adId);
		eventUrl += "&uId="+Uri.encode(uId);
		eventUrl += "&mId="+Uri.encode(mId);
		eventUrl += "&etc2="+Uri.encode(etc2);
		
		/**<<log>>**/
		Variable.log("ohcLog", "eventURL : "+eventUrl);


		/**<<Layout>>**/
		rootLayout = new LinearLayout(this);
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParam);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		/**<<webView>>**/
		webView = new WebView(this);
		ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewParams);
		webView.setVerticalScrollbarOverlay(true);			//웹뷰 스크롤바 오버레이
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes AndroidBridge's @JavascriptInterface methods to page script as window.HybridApp.
		webView.addJavascriptInterface(new AndroidBridge(), "HybridApp");
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		rootLayout.addView(webView);

		setContentView(rootLayout);			//Activity View Setting

		/*** WebViewSetting ***/
		webView.loadUrl(eventUrl);

		webView.setWebChromeClient(new
				WebChromeClient() {
					@Override
					public boolean onJsAlert(WebView view, String url,
											 String message, final android.webkit.JsResult result) {
						new android.app.AlertDialog.Builder(OhcChargeActivity.this)
						.setTitle("  ")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();
						// Returning true tells the WebView the dialog is handled; the script waits
						// until result.confirm runs, and setCancelable(false) means the user can
						// only leave the dialog through OK.
						return true;
					}

					@Override
					public boolean onJsConfirm(WebView view, String url,
											   String message, final android.webkit.JsResult result) {
						new android.app.AlertDialog.Builder(view.getContext())
						.setTitle("  ")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton("취소", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.create()
						.show();
						// OK confirms and the negative button cancels, so the script's confirm
						// call gets true or false.
						return true;
					}
				}
				);

		webView.setWebViewClient(new WebViewClient() {
			/** The bridge serves the event host's pages only: any other address opens outside this WebView. */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Hosts are compared exactly, so a subdomain counts as external; a url without a
				// host gives a null host, equals returns false and the address is handed out.
				if (Uri.parse(eventUrl).getHost().equals(Uri.parse(url).getHost())) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch(Exception e) {
					e.printStackTrace();
				}
				// Returning true stops the WebView from loading the external address itself, even
				// when no activity could open it.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					progressDialog.cancel();
				} catch(Exception e) {}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}


	/**
	 * Backbutton Exit
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Variable.log("ohcLog", "keyCode : "+keyCode);
		int keyCode2 =KeyEvent.KEYCODE_BACK;
		Variable.log("ohcLog", "keyCode2 : "+keyCode2);
		if (keyCode==keyCode2) {
					
			try {
				Variable.log("ohcLog", "appExit : " + exitCode);

				// Only windowClose passes a null event, and that path finishes even while the
				// detail view is shown.
				if(event == null) {
					this.finish();
				} else if(activationDetailVisible) {
					// Runs the page's viewClear function and keeps the activity open; the flag
					// stays true until the page resets it through changeActivationDetailView.
					webView.loadUrl("javascript:viewClear()");
				}else {
					this.finish();
				}
			}catch(Exception e) {
				Variable.log("ohcLog", e.toString());
			}
			// Back is always consumed here, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * WebView Java Interface
	 */
	private class AndroidBridge {
		/**
		 * Created on the UI thread while onCreate builds the bridge, so tasks posted to it run
		 * there instead of on the thread that carries JavaScript calls.
		 */
		Handler handler = new Handler();
		/**
		 * Kept between calls: rewardChk overwrites it only inside its loop, so an empty package
		 * list or an exception returns the previous answer.
		 */
		String rewardStatus = "N";


		/*** 상세보기 화면 활성화 여부 ***/
		@JavascriptInterface
		public void changeActivationDetailView(boolean active) {
			activationDetailVisible = active;
		}
		
		/**
		 * 이벤트 이동 기록 처리
		 * insert : 기록 추가
		 * del1   : e_id 기준 삭제
		 * del2   : usedate 기준 삭제
		 * select : 최근 30일 기록 조회
		 * @param flag, subTarget, subTarget2
		 * @return
		 */
		@JavascriptInterface
		public String eventInfo(String flag, String subTarget, String subTarget2) throws Exception {
			// An unknown flag does nothing and returns the empty string.
			String result = "";		//Return value

			if("insert".equals(flag)) {
				String[] cols = {"e_id", "action", "usedate"};
				String[] vals = {subTarget, "move", "datetime('now', 'localtime')"};

				openDatabase();
				sqlHelper.insertRow(database, "OHC_EVENTINFO", cols, vals);
				closeDatabase();

			} else if("del1".equals(flag)) {
				openDatabase();
				sqlHelper.deleteRows(database, "OHC_EVENTINFO", "e_id", subTarget);
				closeDatabase();

			} else if("del2".equals(flag)) {
				openDatabase();
				// subTarget and subTarget2 are not used here; the thirty-day cut-off is a fixed
				// value.
				sqlHelper.deleteOldRows(database, "OHC_EVENTINFO", "usedate", "30");
				closeDatabase();

			} else if("select".equals(flag)) {
				String sql = "";
				sql += " select * from OHC_EVENTINFO ";
				sql += " where usedate > datetime('now', 'localtime', '-30 days') ";

				openDatabase();
				Cursor cursor = database.rawQuery(sql, null);
				cursor.moveToFirst();

				// Example: two rows newer than thirty days whose second column holds a and b give
				// "a,b," with a trailing comma, and no rows give the empty string.
				for(int i = 0; i < cursor.getCount(); i++) {
					result += cursor.getString(1).trim() + ",";
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}

			return result;
		}

		/**
		 * 이메일 전송 인터페이스
		 * @param email
		 * @return void
		 */
		@JavascriptInterface
		public void sendMail(String email) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "제목");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "내용");
			// The chooser lets the user pick a mail app; the subject and body are fixed texts.
			startActivity(Intent.createChooser(emailIntent, "이메일 전송"));
		}
		
		/**
		 * 앱 실행을 위한 패키지명 전송
		 * @param package1
		 */
		@JavascriptInterface
		public void openApp(final String package1) throws Exception {
			Variable.log("ohcLog", "package1 : "+package1);

			// Null when the package is not installed or has no launcher activity, in which case
			// nothing happens.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(package1);
			if (launchIntent != null) {
				startActivity(launchIntent);
			}
		}

		/**
		 * 웹 이동을 위한 url 전송
		 * @param url
		 */
		@JavascriptInterface
		public void goWebView(final String url) {
			// Posted to the handler so startActivity runs on the UI thread; an address that no app
			// can open is caught and only logged.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * 마켓 연결
		 * @param url
		 */
		@JavascriptInterface
		public void goMarket(final String url) throws Exception {
			// Works like goWebView, opening the store address with ACTION_VIEW.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * 앱 설치 값 INSERT
		 * @param eId, package1
		 */
		@JavascriptInterface
		public void saveInstallApp(String eId, String package1) {
			// An existing row for eId makes the result non-empty, so a second call with the same
			// eId inserts nothing.
			String flag = selectInstallApp(eId);
			Variable.log("ohcLog", "flag : "+flag);

			if(flag == null || "".equals(flag)) {
				String[] cols = {"e_id", "package1", "usedate"};
				String[] vals = {eId, package1, "datetime('now', 'localtime')"};

				openDatabase();
				sqlHelper.insertRow(database, "OHC_INSTALLAPP", cols, vals);
				closeDatabase();
			}
		}

		/**
		 * INSTALL_APP, EVENT_ID 체크
		 * @param eId
		 */
		@JavascriptInterface
		public String selectInstallApp(String eId) {
			String result = "";

			String sql = "";
			sql += " select * from OHC_INSTALLAPP ";
			sql += " where e_id like ? ";

			openDatabase();
			// eId is bound as a parameter, but because the test uses LIKE, any % or _ in it act as
			// wildcards.
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(eId)});
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++) {
				// Builds a comma-ended list from the first column of each matching row, so a
				// single row gives its value followed by one comma.
				result += cursor.getString(0).trim() + ",";
				cursor.moveToNext();
			}
			cursor.close();
			closeDatabase();

			return result;
		}

		/**
		 * 패키지 설치 여부 확인
		 * @param package1
		 */
		@JavascriptInterface
		public String rewardChk(String package1) {
			try {
				List<ApplicationInfo> packages;

				PackageManager pm;
				pm = getPackageManager();
				// GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data,
				// so those count as installed.
				packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				for(ApplicationInfo packageInfo : packages) {
					// The loop stops at the first match with Y; each non-matching entry before it
					// sets N.
					if(packageInfo.packageName.equals(package1)) {
						rewardStatus = "Y";
						break;
					}else {
						rewardStatus = "N";
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

			return rewardStatus;
		}

		/**
		 * 창닫기
		 */
		@JavascriptInterface
		public void windowClose() {
			Variable.log("ohcLog", "window close!!");
			// The null event makes onKeyDown finish the activity whatever the detail-view flag
			// holds.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
