/*
 * An Android screen that creates a new vehicle record or edits an existing one; which one it does
 * depends on whether the launching intent carries a "vehicle_id" extra. A single Vehicle object,
 * mVehicle, collects all edits. onClick copies the name and plate text into it on every click, and
 * onActivityResult merges into it the fields from Vehicle copies sent back by the SMS, Bluetooth
 * and proximity screens. The photo handlers set its image string. Only the confirm button, the
 * proximity button and a successful server unregistration write mVehicle through
 * addOrUpdateVehicle, so leaving by back or cancel drops unsaved edits.
 */
package com.talralin.revotrack.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.utility.DialogFactory;
import com.talralin.revotrack.views.communicationSetUp.bluetooth.BluetoothSetProximity;
import com.talralin.revotrack.views.communicationSetUp.bluetooth.BluetoothSetUpActivity;
import com.talralin.revotrack.views.communicationSetUp.sms.SmsSetUpActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleAddUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the vehicle being edited, as passed in the intent; it is null in add mode and is
     * passed unchanged to the database helper and the sub-screens.
     */
    private String mVehicleId;

    private EditText mVehicleName;
    private EditText mNumberPlate;
    private Button mCancelButton;
    private Button mDeleteVehicle;
    private Button mConfirm;

    private Button mSetSms;
    private Button mSetBluetooth;

    private Button mRegisterServer;
    private Button mUnregisterServer;

    private CheckBox mSmsCheckbox;
    private CheckBox mBluetoothCheckbox;

    private Button mSetProximity;

    private ImageView mVehicleImage;
    /**
     * Request codes for startActivityForResult: 0 camera, 1 gallery, 2 SMS, 3 Bluetooth, 4
     * proximity. onActivityResult routes results by these values, so they must stay distinct.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private int REQUEST_SET_SMS = 2;
    private int REQUEST_SET_BLUETOOTH = 3;
    private static final int REQUEST_SET_PROXIMTIY = 4;

    VehicleDBHelper mVehicleDBHelper;
    private static final String TAG = VehicleAddUpdateActivity.class.getSimpleName() ;
    private SettingsManager mSettingsManager;

    /**
     * Working copy of the vehicle; it stays this empty Vehicle in add mode and is replaced by the
     * stored record in onCreate in edit mode.
     */
    Vehicle mVehicle = new Vehicle();

    /**
     * Back does not close the screen directly; "yes" finishes without saving, so any edits held
     * only in mVehicle are lost.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
        builder.setTitle("Discard all changes ?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VehicleAddUpdateActivity.this.finish();
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Add New Server Vehicle");

        mSettingsManager = SettingsManager.getInstance(this);

        mVehicleName = findViewById(R.id.vehicleNameText);
        mNumberPlate = findViewById(R.id.numberPlateText);
        mSetBluetooth = findViewById(R.id.setBluetoothButton);
        mSetSms = findViewById(R.id.setSmsButton);
        mDeleteVehicle = findViewById(R.id.deleteVehicleButton);
        mCancelButton = findViewById(R.id.cancelButton);
        mConfirm = findViewById(R.id.confirmAddVehicleButton);
        mVehicleImage = findViewById(R.id.vehicleImageView);

        mSmsCheckbox = findViewById(R.id.smsCheckbox);
        mBluetoothCheckbox = findViewById(R.id. bluetoothCheckbox);
        mSetProximity = findViewById(R.id.setProximityButton);

        mRegisterServer = findViewById(R.id.registerServerButton);
        mUnregisterServer = findViewById(R.id.unRegisterServerButton);

        mSetBluetooth.setOnClickListener(this);
        mSetSms.setOnClickListener(this);
        mDeleteVehicle.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mVehicleImage.setOnClickListener(this);
        mSetProximity.setOnClickListener(this);

        mRegisterServer.setOnClickListener(this);
        mUnregisterServer.setOnClickListener(this);

        mVehicleDBHelper = VehicleDBHelper.getInstance(this);

        Intent intent = getIntent();
        // A non-null "vehicle_id" selects edit mode, in which the caller also supplies the "title"
        // extra read below.
        mVehicleId = intent.getStringExtra("vehicle_id");

        // Both server buttons start hidden; at most one of them is shown below, and only in edit
        // mode.
        mRegisterServer.setVisibility(View.GONE);
        mUnregisterServer.setVisibility(View.GONE);

        if(mVehicleId != null){
            setTitle(intent.getStringExtra("title"));
            // The stored record replaces the empty default, and the checkboxes and fields below
            // are filled from it.
            mVehicle = mVehicleDBHelper.getVehicleDetails(mVehicleId);

            if(mVehicle.isSimcardAvailable()){
                mSmsCheckbox.setChecked(true);
            }else{
                mSmsCheckbox.setChecked(false);
            }

            // The Bluetooth checkbox follows whether a MAC address is stored, and proximity can
            // only be set once one is.
            if(mVehicle.getBleMacAddress() == null){
                mBluetoothCheckbox.setChecked(false);
                mSetProximity.setVisibility(View.GONE);
            }else{
                mBluetoothCheckbox.setChecked(true);
            }

            // Show button if logged in to the server and SMS is set up
            if(mSettingsManager.getServerIsLoggedIn() && mVehicle.isSimcardAvailable()){
                // A stored server vehicle id means the vehicle is already registered, so
                // unregister is offered; otherwise register is offered.
                if(mVehicle.getServerVehicleId() != null ){
                    mUnregisterServer.setVisibility(View.VISIBLE);
                }else{
                    mRegisterServer.setVisibility(View.VISIBLE);
                }
            }

            // Picasso loads the stored image string asynchronously, shows noimage while loading or
            // on error, and center-crops it to 300x200.
            Picasso.with(getApplicationContext()).load(mVehicle.vehicleImage)
                    .placeholder(R.drawable.noimage)
                    .error(R.drawable.noimage)
                    .resize(300,200)
                    .centerCrop()
                    .into(mVehicleImage);
            mNumberPlate.setText(mVehicle.numberPlate);
            mVehicleName.setText(mVehicle.vehicleName);
        }else{
            // A new vehicle has no saved record to delete or to set proximity for.
            mDeleteVehicle.setVisibility(View.GONE);
            mSetProximity.setVisibility(View.GONE);
        }

        // Puts the cursor after the last character of the name, which in edit mode is the loaded
        // name.
        mVehicleName.setSelection(mVehicleName.getText().length());

    }

    /**
     * Copying both text fields into mVehicle before the switch lets every branch (saving, or
     * wrapping the vehicle for a sub-screen) see the current text. Each branch, including the
     * default, calls setAppStatus(true).
     */
    @Override
    public void onClick(View view) {
        mVehicle.vehicleName = mVehicleName.getText().toString();
        mVehicle.numberPlate = mNumberPlate.getText().toString();

        switch (view.getId()){
            case R.id.cancelButton:
                mSettingsManager.setAppStatus(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
                builder.setTitle("Are you sure ?");

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VehicleAddUpdateActivity.this.finish();
                    }
                });

                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
                break;

            case R.id.confirmAddVehicleButton:
                mSettingsManager.setAppStatus(true);
                // The check uses isEmpty without trimming, so text made only of spaces is
                // accepted.
                if(mVehicle.vehicleName.isEmpty() || mVehicle.numberPlate.isEmpty()){
                    AlertDialog.Builder emptyFieldsBuilder = new AlertDialog.Builder(this,
                            R.style.AODBlackAlertDialogStyle);
                    emptyFieldsBuilder.setMessage("Please enter vehicle name and number plate.")
                            .setTitle(R.string.set_sms_title)
                            .setPositiveButton(android.R.string.ok, null);
                    emptyFieldsBuilder.show();
                }else{
                    Log.e(TAG,"ServerVehicleResponse General Data: IMAGE="+mVehicle.vehicleImage+" NAME="+mVehicle.vehicleName+" ID="+mVehicleId);
                    Log.e(TAG,"ServerVehicleResponse SMS Data: SIM="+mVehicle.simcard);
                    Log.e(TAG,"ServerVehicleResponse BLE Data: NAME="+mVehicle.bleDeviceName+" MAC="+mVehicle.bleMacAddress+" RSSI="+mVehicle.bleRSSI +" PROXIMITY="+mVehicle.bleProximity+"POCKET="+mVehicle.bleMargin);
                    // The helper receives mVehicleId, which is null in add mode.
                    mVehicleDBHelper.addOrUpdateVehicle(mVehicle, mVehicleId);

                    // CLEAR_TOP brings back a list screen already in the task and removes the
                    // screens above it; that screen then requeries in onResume, so the saved
                    // change shows.
                    startActivity(new Intent(this, VehicleListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
                break;

            case R.id.setSmsButton:
                mSettingsManager.setAppStatus(true);
                Intent intent = new Intent(this, SmsSetUpActivity.class);
                intent.putExtra("vehicle_id", mVehicleId);
                // Parceler wraps the current vehicle so the SMS screen starts from its fields; its
                // answer arrives under REQUEST_SET_SMS.
                intent.putExtra("vehicle_data", Parcels.wrap(mVehicle));
                startActivityForResult( intent, REQUEST_SET_SMS);
                break;

            case R.id.setBluetoothButton:
                mSettingsManager.setAppStatus(true);
                // The Bluetooth screen gets no vehicle data; its result sets all six BLE fields in
                // onActivityResult.
                startActivityForResult(new Intent(this, BluetoothSetUpActivity.class), REQUEST_SET_BLUETOOTH);
                break;

            case R.id.deleteVehicleButton:
                mSettingsManager.setAppStatus(true);
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
                deleteBuilder.setTitle("Are you sure ?");

                deleteBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete button is hidden in add mode, so mVehicleId is non-null here.
                        // The last selected vehicle is reset to 0 when the deleted one was selected.
                        mVehicleDBHelper.delete(mVehicleId);
                        if (mVehicleId.equals(String.valueOf(mSettingsManager.getLastSelectedVehicle())))
                            mSettingsManager.setLastSelectedVehicle(0);
                        // This path does not call finish(); CLEAR_TOP removes this screen when the
                        // list screen is below it in the task.
                        Intent vehicleListView = new Intent(VehicleAddUpdateActivity.this, VehicleListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(vehicleListView);
                        dialog.dismiss();
                    }
                });

                deleteBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                deleteBuilder.show();
                break;

            case R.id.vehicleImageView:
                mSettingsManager.setAppStatus(true);
                // Offers camera or gallery; the chosen image arrives in onActivityResult.
                selectImage();
                break;

            // Set the proximity distance
            case R.id.setProximityButton:
                mSettingsManager.setAppStatus(true);
                // The current fields are saved first, then the proximity screen receives the same
                // data.
                mVehicleDBHelper.addOrUpdateVehicle(mVehicle, mVehicleId);
                Intent intentProximity = new Intent(this, BluetoothSetProximity.class);
                intentProximity.putExtra("vehicle_id", mVehicleId);
                intentProximity.putExtra("vehicle_data", Parcels.wrap(mVehicle));
                // The result of this screen updates only proximity, RSSI and margin.
                startActivityForResult( intentProximity, REQUEST_SET_PROXIMTIY);
                break;

            // Register vehicle to server
            case R.id.registerServerButton:
                mSettingsManager.setAppStatus(true);
                Intent intentRegisterServer = new Intent(this, VehicleRegisterActivity.class);
                intentRegisterServer.putExtra("vehicle_id", mVehicleId);
                intentRegisterServer.putExtra("vehicle_data", Parcels.wrap(mVehicle));
                // Started without a request code, so this screen is not told how registration
                // went.
                startActivity(intentRegisterServer);
                break;

            // Remove vehicle from server
            case R.id.unRegisterServerButton:
                mSettingsManager.setAppStatus(true);
                unRegisterVehicle();
                break;

            default:
                mSettingsManager.setAppStatus(true);
                break;
        }
    }

    /**
     * Sends removeVehicle with the stored token, customer id and the vehicle's server id. enqueue
     * runs the call in the background, and Retrofit on Android delivers callbacks on the main
     * thread, so the dialogs can be shown from them.
     */
    private void unRegisterVehicle() {
        NetworkUtil.getRetrofit(mSettingsManager.getServerToken())
                   .removeVehicle(mSettingsManager.getServerCustomerId(), mVehicle.getServerVehicleId())
                   .enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, final Response<APIResponse> response) {
                    int code = response.code();
                    final APIResponse respData = response.body();
                    Log.d(TAG, "Resp Code: "+ code);

                    // Only HTTP 200 counts as success. Clearing the server id and saving it
                    // locally makes the next visit offer register instead of unregister.
                    if(code == 200){
                        mVehicle.setServerVehicleId(null);
                        mVehicleDBHelper.addOrUpdateVehicle(mVehicle, mVehicleId);
                        // Pressing OK on the server's message closes this screen.
                        DialogFactory.createSimpleOkListenerDialog(VehicleAddUpdateActivity.this, "Vehicle Info", respData.getMessage(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VehicleAddUpdateActivity.this.finish();
                                }
                            }).show();
                    }else{
                        // Any other status leaves the local record unchanged.
                        DialogFactory.createGenericErrorDialog(VehicleAddUpdateActivity.this, "Failed. Please try again").show();
                    }
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    // Called when no response arrives at all, for example on a network error.
                    DialogFactory.createGenericErrorDialog(VehicleAddUpdateActivity.this, "Failed. Unable to remove vehicle.").show();
                }
            });
    }

    /**
     * The focused view's window token is needed to close the keyboard, so nothing happens when no
     * view has focus.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested first so that the keyboard opens for this view.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Results other than RESULT_OK are ignored, so canceling a sub-screen keeps mVehicle as it
     * was. Each branch reads a Vehicle from its own extra key, which must match the key the
     * sub-screen writes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG ,"get on activity request code = " + requestCode);
        if(resultCode == RESULT_OK) {
            if(requestCode==SELECT_FILE) {
                Log.d(TAG ,"Select File");
                onSelectFromGalleryResult(data);
            }else if(requestCode==REQUEST_CAMERA){
                Log.d(TAG ,"Camera");
                onCaptureImageResult(data);
            }else if(requestCode==REQUEST_SET_SMS){
                Parcelable wrapped = data.getParcelableExtra("sms_data_return");
                Vehicle tmpVehicle = Parcels.unwrap(wrapped);

                // Only the SIM number and SMS password are taken from the returned copy; every
                // other field of mVehicle is kept.
                mVehicle.setSimcard(tmpVehicle.simcard);
                mVehicle.setSmsPassword(tmpVehicle.smsPassword);

                // A null or empty SIM number unchecks the box; any other value checks it.
                if(mVehicle.getSimcard() == null || mVehicle.getSimcard().equals("")){
                    mSmsCheckbox.setChecked(false);
                }else{
                    mSmsCheckbox.setChecked(true);
                }
            } else if(requestCode==REQUEST_SET_BLUETOOTH){

                Log.d(TAG, "request bluetooth");

                Parcelable wrapped = data.getParcelableExtra("bluetooth_data_return");

                Vehicle tmpVehicle = Parcels.unwrap(wrapped);

                Log.d(TAG, "device name:" + tmpVehicle.bleDeviceName);
                // All six BLE fields are taken from the returned copy, replacing whatever pairing
                // mVehicle held before.
                mVehicle.setBleDeviceName(tmpVehicle.bleDeviceName);
                mVehicle.setBleMacAddress(tmpVehicle.bleMacAddress);
                mVehicle.setBlePassword(tmpVehicle.blePassword);
                mVehicle.setBleRSSI(tmpVehicle.bleRSSI);
                mVehicle.setBleMargin(tmpVehicle.bleMargin);
                mVehicle.setBleProximity(tmpVehicle.bleProximity);

                // Here the checkbox follows the device name, while onCreate uses the MAC address.
                if(mVehicle.getBleDeviceName() == null){
                    mBluetoothCheckbox.setChecked(false);
                }else{
                    mBluetoothCheckbox.setChecked(true);
                }

            }else if(requestCode==REQUEST_SET_PROXIMTIY){
                Log.d(TAG, "request proximity");
                Parcelable wrapped = data.getParcelableExtra("set_proximity_data_return");
                Vehicle tmpVehicle = Parcels.unwrap(wrapped);
                // These three tuning values are only held in memory until one of the saving
                // actions writes mVehicle.
                mVehicle.setBleProximity(tmpVehicle.bleProximity);
                mVehicle.setBleRSSI(tmpVehicle.bleRSSI);
                mVehicle.setBleMargin(tmpVehicle.bleMargin);

            }
        }

    }

    /**
     * The chosen option is found by comparing its label text, so the labels in items must match
     * the strings tested below.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AODBlackAlertDialogStyle);
        builder.setTitle("Select Car Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (items[item].equals("Choose from Library")) {
                    // ACTION_PICK on external images, shown through a chooser; the picked image's
                    // URI comes back under SELECT_FILE.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra. It is
     * written as a JPEG at quality 100 to the external storage root, named from the edited car's
     * id, or in add mode from the id the new car will get. For example, id 7 gives "vehicle7.jpg".
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String vehicleId = mVehicleId != null ? mVehicleId : String.valueOf(mVehicleDBHelper.getNextId());
        File destination = new File(Environment.getExternalStorageDirectory(),
                "vehicle"+vehicleId+".jpg");

        // The path is set only once the file is written. Write errors are only printed.
        // Any older file with this name is removed so the new photo fully replaces it.
        if (destination.exists()){
            destination.delete();
        }

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            mVehicle.vehicleImage = "file://"+destination.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // NO_CACHE skips Picasso's memory cache, so a photo rewritten at the same path is not
        // shown stale from it.
        Picasso.with(getApplicationContext()).load(destination)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.addvehicle)
                .error(R.drawable.noimage)
                .resize(300,200).centerCrop()
                .into(mVehicleImage);
    }

    /**
     * Stores the gallery URI string as given, without copying the image. fit() sizes the image to
     * the ImageView's measured size instead of a fixed 300x200.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();

        Picasso.with(getApplicationContext()).load(selectedImageUri)
                .placeholder(R.drawable.addvehicle)
                .error(R.drawable.noimage)
                .fit()
                .centerCrop()
                .into(mVehicleImage);

        mVehicle.vehicleImage = selectedImageUri.toString();

        Log.d(TAG, "URL : " + mVehicle.vehicleImage);
   }
}
