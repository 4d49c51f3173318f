/*
 * Wraps the app's default shared preferences as a process-wide singleton, with a typed getter and
 * setter for each setting under a fixed key. getInstance must run before any other member, since
 * the first call binds the static preferences object; later calls reuse it and ignore their
 * context. Every setter writes through apply, so the getters see the new value at once while the
 * disk write happens in the background.
 */
package com.talralin.revotrack.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Manager for appliaction preference settings
 *
 */

public class SettingsManager {

	private static SettingsManager mSettingsManager;
	private static SharedPreferences mSharedPreferences;
	

	/**
	 * Singleton pattern
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized SettingsManager getInstance(Context context) {
		// Because the method is synchronized, concurrent first calls still build one instance and
		// bind the preferences once.
		if (mSettingsManager == null) {
			mSettingsManager = new SettingsManager();
			mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
		}
		return mSettingsManager;
	}
	/**
	 * Calls to clear all set settings
	 */
	public void clearSettings(){
		// Removes every key, so each getter then falls back to its default: for example
		// getPassword returns "0000" and getServerToken returns null.
		mSharedPreferences.edit().clear().apply();;
	}

	public boolean getRequirePassword() {
		return mSharedPreferences.getBoolean("require_password", false);
	}

	public void setRequirePassword(boolean requirePassword) {
		mSharedPreferences.edit().putBoolean("require_password", requirePassword).apply();
	}

	public boolean getUserAuthenticated() {
		return mSharedPreferences.getBoolean("user_authenticated", false);
	}

	public void setUserAuthenticated(boolean userAuthenticated) {
		mSharedPreferences.edit().putBoolean("user_authenticated", userAuthenticated).apply();
	}

	public String getPassword() {
		// With no saved password the default "0000" is returned rather than null, so a caller
		// comparing input always gets a string.
		return mSharedPreferences.getString("password", "0000");
	}

	public void setPassword(String password) {
		mSharedPreferences.edit().putString("password", password).apply();
	}

	public void setAppStatus(boolean inApp) {
		mSharedPreferences.edit().putBoolean("IN_APP", inApp).apply();
	}

	public boolean getAppStatus() {
		return mSharedPreferences.getBoolean("IN_APP", false);
	}

	public void setLastSelectedVehicle(int vehicleId){
		mSharedPreferences.edit().putInt("last_vehicle", vehicleId).apply();
	}

	public int getLastSelectedVehicle(){
		// Stores the chosen vehicle's id, -1 for none; 0 when nothing was saved.
		return mSharedPreferences.getInt("last_vehicle", 0);
	}
	public void setNotificationBar(boolean notificationBar){
		mSharedPreferences.edit().putBoolean("notificationbar", notificationBar).apply();;
	}
	public boolean getNotificationBar(){
		return mSharedPreferences.getBoolean("notificationbar", false);
	}
	public void setServerToken(String token){
		mSharedPreferences.edit().putString("token", token).apply();
	}
	public void setServerCustomerId(String email){
		// The customer id is stored under the "email" key, which getServerCustomerId reads with an
		// empty-string default.
		mSharedPreferences.edit().putString("email", email).apply();
	}
	public String getServerToken(){
		// Returns null until a token is set, unlike getServerCustomerId, which returns an empty
		// string.
		return mSharedPreferences.getString("token", null);
	}
	public String getServerCustomerId(){
		return mSharedPreferences.getString("email", "");
	}
	public void setServerIsLoggedIn(boolean state){
		mSharedPreferences.edit().putBoolean("serverIsLogin", state).apply();
	}
	public boolean getServerIsLoggedIn(){
		return mSharedPreferences.getBoolean("serverIsLogin", false);
	}
	public void setGCMRegistrationId(String id){
		mSharedPreferences.edit().putString("gcm_reg_id", id).apply();
	}
	public void setBrainTree(String token){
		mSharedPreferences.edit().putString("braintree", token).apply();
	}
	public String getBrainTree(){
		return mSharedPreferences.getString("braintree", null);
	}

	public String getGCMRegistrationId(){
		return mSharedPreferences.getString("gcm_reg_id", null);
	}
	public void setMute(boolean mute){
		mSharedPreferences.edit().putBoolean("mute", mute).apply();
	}
	public boolean getMute(){
		return mSharedPreferences.getBoolean("mute", false);
	}
}
