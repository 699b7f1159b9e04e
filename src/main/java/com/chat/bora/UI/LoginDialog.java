/*
 * Title-less dialog asking the user to pick male, female or foreigner at login. Each option click
 * builds a LoginController, sets the hosting MainActivity as its listener, registers the user with
 * the matching string and closes the dialog.
 */
package com.chat.bora.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.chat.bora.MainActivity;
import com.chat.bora.R;
import com.chat.bora.controller.LoginController;

public class LoginDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity activity;
	LinearLayout maleOption;
	LinearLayout femaleOption;
	LinearLayout foreignerOption;

	/**
	 * The context must be an Activity, and onClick needs it to be a MainActivity, else the casts
	 * throw.
	 */
	public LoginDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.activity = (Activity) context;
	}
	
	@Override
	public void onClick(View v) {
		LoginController controller = new LoginController (this.activity);
		controller.setListener((MainActivity) this.activity);
		switch (v.getId()) {
			case R.id.maleOption:
				controller.registerUser ("male");
				break;
			case R.id.femaleOption:
				controller.registerUser ("female");
				break;
			case R.id.foreignerOption:
				controller.registerUser ("foreigner");
				break;
			default:
				break;
		}
		// Runs for any click, including ids that match no option.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog);

		maleOption = (LinearLayout) findViewById(R.id.maleOption);
		femaleOption = (LinearLayout) findViewById(R.id.femaleOption);
		foreignerOption = (LinearLayout) findViewById(R.id.foreignerOption);

		maleOption.setOnClickListener(this);
		femaleOption.setOnClickListener(this);
		foreignerOption.setOnClickListener(this);
		// Taps outside do not close it; back still can, as the dialog stays cancelable.
		setCanceledOnTouchOutside(false);

	}
}
