/*
 * Synchronises the customer's vehicles between the server and the local vehicle database.
 * initSyncDownload fetches the list on an IO thread. On the main thread, handleSyncResponse then
 * writes each entry flagged for sync into the database, or handleSyncError shows or logs the
 * failure. Either handler then unsubscribes the shared subscription. initSyncUpload sends each
 * locally stored server vehicle back as a separate asynchronous update call, and because all state
 * is static and refreshed by getInstance, that call should come before each sync.
 */
package com.talralin.revotrack.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.rest.model.ServerVehicleResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Controller for handling sync request to server
 * 
 * 
 */
public class SyncManager {
	// Tag for logging
	private static final String TAG = "MainActivity";
	private static CompositeSubscription mSubscriptions;
	private static SyncManager mSyncManager;
	private static Context mContext;
	private static VehicleDBHelper mVehicleDBHelper;
	private static SettingsManager mSettingsManager;

	public static synchronized SyncManager getInstance(Context context) {
		mContext = context;
		// A fresh CompositeSubscription is needed on each call because both handlers unsubscribe
		// it, and an unsubscribed composite would cancel any download added to it later.
		mSubscriptions = new CompositeSubscription();
		mSettingsManager = SettingsManager.getInstance(mContext);
		mVehicleDBHelper = VehicleDBHelper.getInstance(mContext);
		if (mSyncManager == null) {
			mSyncManager = new SyncManager();
		}
		return mSyncManager;
	}

	/**
	 * Starts download of the customer's vehicles from server
	 */

	public void initSyncDownload() {
		// When not logged in, no request is made and the user sees nothing; only a debug log is
		// written.
		if (mSettingsManager.getServerIsLoggedIn()){
			// subscribeOn runs the request on an IO thread and observeOn delivers the result to
			// the main thread, where the handlers can show Toasts.
			mSubscriptions.add(NetworkUtil.getRetrofit(mSettingsManager.getServerToken()).listVehicles(mSettingsManager.getServerCustomerId())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(this::handleSyncResponse, this::handleSyncError));
		}else{
			Log.d(TAG, "Server not logged in. Skip sync");
		}
	}
	
	/**
	 * Handler function to process the resonse from server
	 * 
	 * @param response
	 */
	private void handleSyncResponse(List<ServerVehicleResponse> response) {
		for (int i= 0; i< response.size(); i++){
			ServerVehicleResponse data = response.get(i);
			// Entries whose sync flag is false are skipped; the rest are copied field by field and
			// added or updated locally.
			if (data.getSync()) {
				Vehicle vehicleItem = new Vehicle();
				vehicleItem.setNumberPlate(data.getNumberPlate());
				vehicleItem.setServerVehicleId(data.getServerVehicleId());
				vehicleItem.setSimcard(data.getSimNumber());
				vehicleItem.setSmsPassword(data.getSimPassword());
				// The local name is the plate plus a suffix, so plate "ABC123" becomes "ABC123
				// Online".
				vehicleItem.setVehicleName(data.getNumberPlate() + " Online");
				vehicleItem.setBleDeviceName(data.getBleDeviceName());
				vehicleItem.setBleMacAddress(data.getBleMacAddress());
				vehicleItem.setBlePassword(data.getBlePassword());
				vehicleItem.setBleRSSI(data.getBleRSSI());
				vehicleItem.setBleProximity(data.isBleProximity());
				vehicleItem.setBleMargin(data.getBleMargin());
				Log.d(TAG, "Sync data : " + vehicleItem.toString());
				mVehicleDBHelper.syncAddorUpdateVehicle(vehicleItem);
			}
		}
		// Inform user that response is processed
		Toast.makeText(mContext, "Sync Success", Toast.LENGTH_SHORT).show();
		// Unsubscribing here ends the composite after a single download.
		mSubscriptions.unsubscribe();
	}

	/**
	 * Handler function to handle error response from server
	 * 
	 * @param error
	 */
	private void handleSyncError(Throwable error) {
		// Only HTTP error responses carry a server body to read; other failures, such as network
		// errors, are only logged.
		if (error instanceof HttpException) {

			Gson gson = new GsonBuilder().create();

			try {

				// A body that can't be read or isn't an APIResponse shows no Toast.
				String errorBody = ((HttpException) error).response().errorBody().string();
				APIResponse response = gson.fromJson(errorBody, APIResponse.class);
                Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT)
                        .show();
			} catch (IOException | RuntimeException e) {
				// handle failure to read or parse error
				e.printStackTrace();
			}

		} else {
			Log.e(TAG, "error : " + error);
		}
		mSubscriptions.unsubscribe();
	}

	/**
	 * Starts upload of locally stored server vehicles
	 */
	
	public void initSyncUpload() {
		// An empty list sends no requests and shows no Toast.
		List<Vehicle> vehicles = mVehicleDBHelper.getAllServerVehicles();
		for (int i= 0; i< vehicles.size(); i++){
			Vehicle item = vehicles.get(i);
			// Each vehicle gets its own enqueued call, so several updates may be in flight at once
			// and each reports its own Toast.
			NetworkUtil.getRetrofit(mSettingsManager.getServerToken()).updateVehicle(mSettingsManager.getServerCustomerId(),
					item.getServerVehicleId(),
					item.getNumberPlate(),
					item.getSimcard(),
					item.getSmsPassword(),
					item.getBleDeviceName(),
					item.getBleMacAddress(),
					item.getBlePassword(),
					item.getBleMargin(),
					item.getBleRSSI(),
					item.isBleProximity()).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    // A response with a non-2xx status counts as a failure even though the call
                    // itself completed.
                    Toast.makeText(mContext, response.isSuccessful() ? "Update Success" : "Update Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    Toast.makeText(mContext, "Update Fail", Toast.LENGTH_SHORT).show();
                }
            });;
		}
	}
}
