/*
 * Lets a user log in with a name and password, optionally remembering both in private shared
 * preferences. onCreate restores the remembered values into the form. LoginListener checks
 * connectivity, saves or clears the stored credentials according to the checkbox, validates both
 * fields, and starts a LoginApiAccess request while a progress dialog shows. onDataChanged handles
 * the reply: a failed load or an error flag dismisses the dialog with a toast, and a success flag
 * opens MainActivity with the session id.
 */
package com.zentafen.matchapp.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zentafen.match.apiaccess.LoginApiAccess;
import com.zentafen.match.util.NetworkDetector;
import com.zentafen.matchapp.MainActivity;
import com.zentafen.matchapp.R;
import com.zentafen.matchapp.model.LoginInfo;
import com.mobile.networking.apiaccess.AbsApiAccess;

import java.util.HashMap;

public class LoginActivity extends Activity implements AbsApiAccess.OnChangedListener{
	public static final String REMEMBER_USERID_KEY = "remember";
	public static final String REMEMBER_PSW_KEY = "psw";
	public static final String USERID_KEY = "userid"; 
	public static final String PSW_KEY = "pswid";
	private static final String PREFS_NAME = "prefsname";
	/**
	 * Has a single entry keyed "sessionid", filled from each login reply and passed on to
	 * MainActivity.
	 */
	private HashMap<String, String> session = new HashMap<String, String>();
	private Button loginBtn;
	private Button cancelBtn;
	private EditText user;
	private EditText psw;
	private SharedPreferences mSettings;
	private CheckBox cb = null;
	private ProgressDialog progress;
	private LoginApiAccess loginAccess;
	public static final int TIMEOUT = 1;
	private LoginInfo info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		user = (EditText) findViewById(R.id.login_username);
		psw = (EditText) findViewById(R.id.login_password);
		// Must be set before the preference reads below, which all go through it.
		mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		cb = (CheckBox) findViewById(R.id.login_checkout);
		// Both flags default to true when nothing is stored. saveRemember writes them together, so
		// after any login attempt they hold the same value.
		cb.setChecked(getRemember());
		cb.setChecked(getRememberPsw());

		loginAccess = LoginApiAccess.getInstance();
		loginBtn = (Button) findViewById(R.id.login_btn);
		cancelBtn = (Button) findViewById(R.id.login_cancle_btn);
		cancelBtn.setOnClickListener(new FinishListener());
		loginBtn.setOnClickListener(new LoginListener());
		user.setText(getUserName());
		psw.setText(getPsw());
	}
	private boolean getRemember(){
		return mSettings.getBoolean(REMEMBER_USERID_KEY, true);
	}
	private boolean getRememberPsw(){
		return mSettings.getBoolean(REMEMBER_PSW_KEY, true);
	}
	private void saveUserName(String userid){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(USERID_KEY, userid);		
		editor.commit();
	}
	private void savePsw(String psw){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(PSW_KEY, psw);		
		editor.commit();
	}
	private void saveRemember(boolean remember){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(REMEMBER_USERID_KEY, remember);
		editor.putBoolean(REMEMBER_PSW_KEY, remember);
		editor.commit();
	}
	private String getUserName(){
		return mSettings.getString(USERID_KEY, "");
	}
	private String getPsw(){
		return mSettings.getString(PSW_KEY, "");
	}

	class LoginListener implements View.OnClickListener {
		private String loginUser;
		private String loginPsw;
		@Override
		public void onClick(View v) {
				// Without a connection, the click only shows the timeout toast, and nothing is
				// saved or sent.
				boolean networkState = NetworkDetector.detect(LoginActivity.this);
				if(!networkState){
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				}else{
					loginUser = user.getText().toString();
					loginPsw = psw.getText().toString();
					// Credentials are saved or wiped before validation, so a checked box stores
					// even a blank name.
					if(cb.isChecked()){
						saveRemember(true);
						saveUserName(loginUser);
						savePsw(loginPsw);
					}else{
						saveRemember(false);
						saveUserName("");
						savePsw("");
					}
						// trim makes a field of only spaces count as empty. For example, "  " as
						// the user shows the user error toast and sends no request.
						if(null!=loginUser && !loginUser.trim().equals("")){
							if(null!=loginPsw && !loginPsw.trim().equals("")){
								loginAccess.setUser(loginUser, loginPsw);
								// Registering here routes the reply to this activity's
								// onDataChanged. That method dismisses the progress dialog shown
								// just after fetchResult.
								loginAccess.addListener(LoginActivity.this);
								loginAccess.fetchResult();
								progress = ProgressDialog.show(LoginActivity.this,"login","logging......");
							}else{
								
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_error_psw), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_error_user), Toast.LENGTH_SHORT).show();
						}
				
						}
	}
	}

	
	
	class FinishListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	@Override
	public void onDataChanged() {
		info = loginAccess.getResult();
		// Load failure is checked before the reply content, so a failed request never reads info's
		// fields.
		if (loginAccess.isLoadedFailed()) {
			progress.dismiss();
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.timeout),
					Toast.LENGTH_SHORT).show();
		} else if (info != null) {
			String flag = info.getResult();
			String sessionId = info.getSessionId();
			session.put("sessionid", sessionId);
			// Only "error" and "success" are acted on. Any other flag value takes neither branch.
			if (flag.equals("error")) {
				progress.dismiss();
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			} else if (flag.equals("success")) {
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				// MainActivity receives a Bundle under extra "session" whose "sessionid" entry is
				// the whole HashMap, e.g. {sessionid=<id>}. The id is therefore two lookups deep.
				Bundle map = new Bundle();
				map.putSerializable("sessionid", session);
				intent.putExtra("session", map);
				startActivity(intent);
				progress.dismiss();
			}
		}
	}
}
