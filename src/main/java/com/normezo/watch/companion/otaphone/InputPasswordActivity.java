/*
 * Collects a Wi-Fi password for the SSID named in the starting intent and sends it through
 * OtaTransportCmd. A text watcher enables the confirm button only while the input holds at least
 * four characters. The back arrow and the Back key both lead to cancelPasswordInput, which either
 * sends a cancel command or posts message 4 to the handler, and then finishes. onCreate registers
 * a receiver for three actions that onDestroy unregisters, and onNewIntent runs the same setup
 * again with the new intent.
 */
package com.normezo.watch.companion.otaphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.Log;

public class InputPasswordActivity  extends Activity {
	/**
	 * Action strings in the filter that onCreate registers for WifiBroadReceiver.
	 */
	public final static String BROADCAST_SSID = "com.huai.watch.otaphone.broadcastssid";
	public final static String BROADCAST_RESULT = "com.huai.watch.otaphone.broadcastresult";
	public final static String CANCEL_WIFI_ACTION = "com.huai.watch.otaphone.cancelwifi";
	private TextWatcher textWatcher;
	private EditText passwordInput;
	private TextView ssidTextView;
	/**
	 * Static, so it is shared by every instance of this activity; each setupFromIntent call
	 * overwrites it.
	 */
	private static String ssid;
	private Context context;
	private OtaTransportCmd transportCmd;
	private Handler handler;
	private WifiBroadReceiver wifiReceiver;
	private View confirmButton;

	public InputPasswordActivity() {
		super();
		// Built in the constructor so it already exists when setupFromIntent attaches it to the
		// password field.
		this.textWatcher = new TextWatcher() {
			public boolean cancelVisible = false;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: after "abc" the length is 3, so the button stays disabled; a fourth
				// character enables it, and deleting back to three disables it again. The
				// isEnabled checks mean setEnabled is called only when the state actually flips.
				if (InputPasswordActivity.this.confirmButton != null && InputPasswordActivity.this.getPasswordLength() >= 4L && !InputPasswordActivity.this.confirmButton.isEnabled()) {
					InputPasswordActivity.this.confirmButton.setEnabled(true);
				}
				if (InputPasswordActivity.this.confirmButton != null && InputPasswordActivity.this.getPasswordLength() < 4L && InputPasswordActivity.this.confirmButton.isEnabled()) {
					InputPasswordActivity.this.confirmButton.setEnabled(false);
				}
				if (InputPasswordActivity.this.passwordInput.getText().length() > 0 && !this.cancelVisible) {
					this.cancelVisible = true;
				} else if (InputPasswordActivity.this.passwordInput.getText().length() < 0 && this.cancelVisible) {
					this.cancelVisible = false;
				}
			}

			public void afterTextChanged(Editable editable) {
			}
		};
	}

	/**
	 * Needs setContentView to have run, because every view here comes from findViewById; it also
	 * needs handler and transportCmd, which the click listeners use.
	 */
	private void setupFromIntent(Intent intent) {
		ActionbarLayout title = (ActionbarLayout) this.findViewById(R.id.title_bar);
		title.setTitleText(this.getResources().getString(R.string.input_wifi_password_title));
		title.setBackArrowClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				InputPasswordActivity.this.cancelPasswordInput();
			}
		});
		this.confirmButton = this.findViewById(R.id.confirm);
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.e("InputPasswordActivity", "ssid  Activity length = " + InputPasswordActivity.this.getPasswordLength());
				// Sends the length and the text, then posts message 3 with arguments 0 and 1 to
				// the handler; unlike cancelling, this does not finish the activity.
				InputPasswordActivity.this.transportCmd.cmdSendPassword(InputPasswordActivity.this.getPasswordLength(), InputPasswordActivity.this.passwordInput.getText().toString());
				InputPasswordActivity.this.handler.obtainMessage(3, 0, 1).sendToTarget();
			}
		});
		// Starts disabled so the watcher decides when the button may be used.
		this.confirmButton.setEnabled(false);
		this.ssidTextView = (TextView) this.findViewById(R.id.ssid_text);
		// If the extra is absent, ssid is null and string concatenation shows it as "null" in the
		// label.
		ssid = intent.getStringExtra("intent_ssid");
		Log.e("InputPasswordActivity", " Activity ssid = " + ssid);
		this.ssidTextView.setText(this.getResources().getString(R.string.input_wifi_password_ssid) + " " + ssid);
		this.passwordInput = (EditText) this.findViewById(R.id.password_input);
		this.passwordInput.addTextChangedListener(this.textWatcher);
	}

	/**
	 * transportCmd is fetched again when it is null, because onDestroy clears it. When not
	 * connected, the handler gets message 4 instead of the cancel command. In both cases the
	 * activity finishes.
	 */
	private void cancelPasswordInput() {
		if (this.transportCmd == null) {
			this.transportCmd = OtaTransportCmd.getInstance(this.context);
		}
		if (this.transportCmd.isConnected()) {
			this.transportCmd.cmdCancePasswordInput();
		} else {
			this.handler.obtainMessage(4).sendToTarget();
		}
		this.finish();
	}

	/**
	 * Returns a long so the watcher can compare it with 4L.
	 */
	private long getPasswordLength() {
		return this.passwordInput.getText().toString().length();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_input_password);
		DeviceCompatibility.setStatusBarDarkMode(this, true);
		this.context = this;
		this.handler = new PasswordHandler();
		this.wifiReceiver = new WifiBroadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_SSID);
		intentFilter.addAction(BROADCAST_RESULT);
		intentFilter.addAction(CANCEL_WIFI_ACTION);
		this.registerReceiver(this.wifiReceiver, intentFilter);
		this.transportCmd = OtaTransportCmd.getInstance(this.context);
		((CompanionApplication) this.getApplication()).setPasswordActivity(this);
		this.setupFromIntent(this.getIntent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		this.unregisterReceiver(this.wifiReceiver);
		this.transportCmd = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only the first press of the Back key is consumed, and it is treated like
		// the back arrow. Repeats and every other key go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getRepeatCount() != 0) {
			return super.onKeyDown(keyCode, keyEvent);
		}
		this.cancelPasswordInput();
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Recreates the handler and the command object if they are missing, because
		// setupFromIntent wires click listeners that dereference both.
		if (this.handler == null) {
			this.handler = new PasswordHandler();
		}
		if (this.transportCmd == null) {
			this.transportCmd = OtaTransportCmd.getInstance(this.context);
		}
		this.setupFromIntent(intent);
	}

	protected void onPause() {
		super.onPause();
		// endSession here and startSession in onResume bracket each visible period of the screen.
		Analytics.endSession(this);
	}

	protected void onResume() {
		super.onResume();
		Analytics.startSession(this);
	}
}
