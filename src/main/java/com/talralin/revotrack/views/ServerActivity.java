/*
 * Lets the user log in to and out of the sync server and, once logged in, start SyncManager
 * uploads and downloads. A login click shows a blocking progress dialog and runs Saripaar
 * validation on the annotated fields. Only if validation succeeds is a Retrofit login built from
 * those credentials sent, and its reply's token and customer id are stored in SettingsManager.
 * Logout sends the stored customer id and GCM registration id under the stored token. Network
 * results return on the main thread and dismiss the dialog; successes end in checkUiForLogin,
 * failures in an error dialog.
 */
package com.talralin.revotrack.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.SyncManager;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.services.GCMRegistrationIntentService;
import com.talralin.revotrack.utility.DialogFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.io.IOException;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ServerActivity extends BaseActivity implements Validator.ValidationListener {
	private static final String TAG = ServerActivity.class.getSimpleName();

	private SettingsManager mSettingsManager;
	private SharedPreferences mSharedPreferences;
	private ProgressDialog mAuthProgressDialog;
	private SyncManager mSyncManager;

	/**
	 * Holds the login and logout subscriptions; onDestroy unsubscribes it so their handlers do not
	 * touch views or dialogs after the activity is gone.
	 */
	private CompositeSubscription mSubscriptions;

	private Validator validator;

	/**
	 * Read by Validator: the username must be a non-empty email address, and the password
	 * non-empty, alphanumeric and at least 6 characters.
	 */
	@Email @NotEmpty private AutoCompleteTextView mUsername;
	@NotEmpty @Password(scheme = Password.Scheme.ALPHA_NUMERIC, min = 6, message = "Password is invalid. Must be at least 6 alphanumeric character.")
	private EditText mPassword;

	//change layout
	private Button mLogin;
	private Button mDownload;
	private Button mUpload;
	private Button mLogout;
	private Button mRegister;
	private Button mForgotPassword;
	private TextView mPasswordTextView;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("Server Settings");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mSyncManager = SyncManager.getInstance(getApplicationContext());

		validator = new Validator(this);
		validator.setValidationListener(this);

		mSettingsManager = SettingsManager.getInstance(this);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


		mUsername = findViewById(R.id.serverUsernameText);
		mPassword = findViewById(R.id.serverPasswordText);

		// Prefills the username from the stored customer id; after a login that id is the message
		// the server returned, so this shows whatever the server sent.
		mUsername.setText(mSettingsManager.getServerCustomerId());

		mLogin = findViewById(R.id.serverLoginButton);
		mLogin.setOnClickListener(onClickListener);
		mDownload = findViewById(R.id.serverDownloadButton);
		mDownload.setOnClickListener(onClickListener);
		mUpload = findViewById(R.id.serverUploadButton);
		mUpload.setOnClickListener(onClickListener);
		mLogout = findViewById(R.id.serverLogoutButton);
		mLogout.setOnClickListener(onClickListener);
		mRegister = findViewById(R.id.serverRegisterButton);
		mRegister.setOnClickListener(onClickListener);
		mForgotPassword = findViewById(R.id.serverForgotPasswordButton);
		mForgotPassword.setOnClickListener(onClickListener);
		mPasswordTextView = findViewById(R.id.serverPasswordTextView);

		mSubscriptions = new CompositeSubscription();

		// Picks the layout from the saved login flag, so reopening the screen while logged in
		// shows logout and sync actions directly.
		checkUiForLogin();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mSubscriptions.unsubscribe();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.serverLoginButton:
					// The progress dialog must exist before validate(), because onValidationFailed
					// and the login handlers dismiss mAuthProgressDialog.
					showAuthDialog("Trying to login");
					validator.validate();
					break;
				case R.id.serverDownloadButton:
					// Download and upload go straight to SyncManager without a progress dialog;
					// these buttons are visible only while logged in.
					mSyncManager.initSyncDownload();
					break;
				case R.id.serverUploadButton:
					mSyncManager.initSyncUpload();
					break;
				case R.id.serverLogoutButton:
					showAuthDialog("Trying to logout");
					logout();
					break;
				case R.id.serverRegisterButton:
				    mSettingsManager.setAppStatus(true);
					Intent registerIntent = new Intent(ServerActivity.this, ServerRegisterActivity.class);
					startActivity(registerIntent);
					break;
				case R.id.serverForgotPasswordButton:
                    mSettingsManager.setAppStatus(true);
					Intent forgotPasswordIntent = new Intent(ServerActivity.this, ServerForgotPasswordActivity.class);
					startActivity(forgotPasswordIntent);
					break;
			}
		}
	};

	/**
	 * The request is authenticated with the stored server token, not with the username and
	 * password typed at login.
	 */
	private void logout(){
		String gcmIdFromSharedPreferences = mSettingsManager.getGCMRegistrationId();
		Log.d(TAG, "Log our reg id :" + gcmIdFromSharedPreferences);

		mSubscriptions.add(NetworkUtil.getRetrofit(mSettingsManager.getServerToken())
				.logout(mSettingsManager.getServerCustomerId(), gcmIdFromSharedPreferences)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(this::handleLogoutResponse, this::handleLogoutError));
	}

	/**
	 * The reply's contents are not inspected: any successful response clears the logged-in flag
	 * and switches back to the login layout.
	 */
	private void handleLogoutResponse(APIResponse response){
		mAuthProgressDialog.dismiss();

		mSettingsManager.setServerIsLoggedIn(false);
		checkUiForLogin();
	}

	/**
	 * A failed logout leaves the logged-in flag set, so the logged-in layout stays; for an HTTP
	 * error the body is parsed as an APIResponse only to log its message, and read or parse
	 * failures are caught.
	 */
	private void handleLogoutError(Throwable error) {
		mAuthProgressDialog.dismiss();
		DialogFactory.createGenericErrorDialog(this, "Unable to logout.").show();

		Log.d(TAG, "error : " + error);

		if (error instanceof HttpException) {

			Gson gson = new GsonBuilder().create();

			try {
				String errorBody = ((HttpException) error).response().errorBody().string();
				APIResponse response = gson.fromJson(errorBody, APIResponse.class);
				Log.d(TAG, "failed logout " + response.getMessage());
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "network error");
		}
	}

	/**
	 * Toggles between two layouts: logged in disables the fields and shows logout, download and
	 * upload; logged out shows login, register, forgot-password and the password field. Each view
	 * used here must already have been found in onCreate.
	 */
	private void checkUiForLogin(){
		if (mSettingsManager.getServerIsLoggedIn()) {
			mUsername.setEnabled(false);
			mPassword.setEnabled(false);
			mPassword.setVisibility(View.GONE);
			mLogin.setVisibility(View.GONE);
			mLogout.setVisibility(View.VISIBLE);
			mRegister.setVisibility(View.GONE);
			mForgotPassword.setVisibility(View.GONE);
			mPasswordTextView.setVisibility(View.GONE);
			mDownload.setVisibility(View.VISIBLE);
			mUpload.setVisibility(View.VISIBLE);
		} else {
			mUsername.setEnabled(true);
			mPassword.setEnabled(true);
			mPassword.setVisibility(View.VISIBLE);
			mLogout.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
			mRegister.setVisibility(View.VISIBLE);
			mForgotPassword.setVisibility(View.VISIBLE);
			mPasswordTextView.setVisibility(View.VISIBLE);
			mDownload.setVisibility(View.GONE);
			mUpload.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishes without a transition animation and sets the app status flag; super is
				// called again at the return, and that result decides whether the item counts as
				// handled.
				super.onOptionsItemSelected(item);
				finish();
				overridePendingTransition(0, 0);
				mSettingsManager.setAppStatus(true);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onValidationSucceeded() {
		// Both fields are trimmed, so leading or trailing spaces typed into the password are not
		// sent.
		String username = mUsername.getText().toString().trim();
		String password = mPassword.getText().toString().trim();

		// The credentials are built into the Retrofit client itself; the call runs on the io
		// scheduler and the handlers run on the main thread.
		mSubscriptions.add(NetworkUtil.getRetrofit(username, password).login()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(this::handleResponse, this::handleError));
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Closes the dialog opened by the login click, then marks each invalid field: EditTexts,
		// the AutoCompleteTextView username among them, get an inline error, and any other view
		// gets a long toast.
		mAuthProgressDialog.dismiss();
		DialogFactory.createGenericErrorDialog(this, "Please enter the correct information.").show();

		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(this);

			// Display error messages ;)
			if (view instanceof EditText) {
				((EditText) view).setError(message);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void handleResponse(APIResponse response) {
		mAuthProgressDialog.dismiss();

		// The typed password is cleared; the token saved below is what later requests such as
		// logout use.
		mPassword.setText(null);

		Log.d(TAG, "Save Id: " + response.getMessage());

		mSettingsManager.setServerToken(response.getToken());
		// The customer id comes from the response message; logout sends it later and onCreate
		// shows it in the username field.
		mSettingsManager.setServerCustomerId(response.getMessage());
		mSettingsManager.setServerIsLoggedIn(true);
		checkUiForLogin();

		// The GCM registration service is started only here, after the token, customer id and
		// logged-in flag have been saved.
		startService(new Intent(this, GCMRegistrationIntentService.class));
	}

	private void handleError(Throwable error) {
		mAuthProgressDialog.dismiss();
		DialogFactory.createGenericErrorDialog(this, "Cant connect to server.").show();

		// Any login failure, a network error included, clears the logged-in flag. For an HTTP
		// error the JSON body is parsed as an APIResponse and its message is shown in a second
		// dialog over the generic one; a read or parse failure, or a null parse result, is caught
		// and only printed.
		mSettingsManager.setServerIsLoggedIn(false);

		Log.d(TAG, "error : " + error);

		if (error instanceof HttpException) {

			Gson gson = new GsonBuilder().create();

			try {
				String errorBody = ((HttpException) error).response().errorBody().string();
				APIResponse response = gson.fromJson(errorBody, APIResponse.class);
				DialogFactory.createGenericErrorDialog(this, response.getMessage()).show();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "network error");
		}
	}

	/**
	 * Each call builds a new non-cancelable dialog and replaces the field, so only the newest one
	 * is dismissed by the handlers; since the user cannot close it, every path after it must
	 * dismiss it.
	 */
	private void showAuthDialog(String message){
		mAuthProgressDialog = new ProgressDialog(this);
		mAuthProgressDialog.setTitle("Loading");
		mAuthProgressDialog.setMessage(message);
		mAuthProgressDialog.setCancelable(false);
		mAuthProgressDialog.show();
	}
}
