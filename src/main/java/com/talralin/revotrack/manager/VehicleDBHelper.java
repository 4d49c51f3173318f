/*
 * Stores vehicles and SMS log entries in a local SQLite database reached through one shared
 * helper. getInstance builds that helper once with the application context and refreshes the
 * static SettingsManager on every call; onUpgrade needs it to reset the selected vehicle. Writes
 * run inside a transaction that is committed only when the expected row count comes back, and any
 * exception is logged and swallowed. Reads turn cursor rows into Vehicle objects by column name.
 * Several reads, delete and deleteOldLogs close the shared database afterwards, and the next
 * getReadableDatabase or getWritableDatabase call reopens it.
 */
package com.talralin.revotrack.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talralin.revotrack.data.SMSLog;
import com.talralin.revotrack.data.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehicleDBHelper extends SQLiteOpenHelper {
	private static final String TAG = VehicleDBHelper.class.getSimpleName();
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, and onUpgrade drops
	 * every stored vehicle and log.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "revotrack.db";

	public static final String VEHICLE_TABLE = "vehicles";
	public static final String SMS_LOG_TABLE = "smsLog";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_VEHICLE_NAME = "vehicleName";
	public static final String COLUMN_NUMBER_PLATE = "numberPlate";
	public static final String COLUMN_SIMCARD = "simcard";
	public static final String COLUMN_SMSPASSWORD = "smsPassword";

	public static final String COLUMN_VEHICLEIMAGE = "vehicleImage";
	public static final String COLUMN_BLE_DEVICE_NAME = "bleDeviceName";
	public static final String COLUMN_BLE_MAC_ADDRESS = "bleMacAddress";
	public static final String COLUMN_BLE_PASSWORD = "blePassword";
	public static final String COLUMN_BLE_RSSI = "bleRSSI";
	public static final String COLUMN_BLE_PROXIMITY = "bleProximity";
	/**
	 * The constant name and the stored column name differ; Vehicle.bleMargin is written to and
	 * read from this column.
	 */
	public static final String COLUMN_BLE_MARGIN = "blePocketRSSI";
	public static final String COLUMN_SERVER_VEHICLE_ID = "serverVehicleId";

	public static final String COLUMN_RECEIVE_DATE_TIME = "receiveDateTime";
	public static final String COLUMN_COMMAND = "command";
	public static final String COLUMN_BATTERY = "battery";
	public static final String COLUMN_SPEED = "speed";
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LON = "lon";
	public static final String COLUMN_KEY_ON = "keyOn";

	/**
	 * Only getInstance assigns sInstance, so every caller shares one helper and one database
	 * connection.
	 */
	private static VehicleDBHelper sInstance;
	/**
	 * Static and overwritten on each getInstance call; onUpgrade reads it, and getInstance always
	 * sets it before it returns the helper.
	 */
	private static SettingsManager mSettingsManager;

	/**
	 * Synchronized so that two threads making the first call at the same time still create a
	 * single helper.
	 */
	public static synchronized VehicleDBHelper getInstance(Context context) {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (sInstance == null) {
			sInstance = new VehicleDBHelper(context.getApplicationContext());
		}
		// Runs on every call, not only the first, so the settings object follows the most recent
		// context passed in.
		mSettingsManager = SettingsManager.getInstance(context);
		return sInstance;
	}

	/**
	 * Private, so getInstance is the only way to get a helper; the version passed here decides
	 * whether onCreate or onUpgrade runs when the file is first opened.
	 */
	private VehicleDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Android API
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, and builds both tables from the
		// schema strings at the end of the class.
		db.execSQL(CREATE_VEHICLE_TABLE);
		db.execSQL(CREATE_SMS_LOG_TABLE);

	}

	/**
	 * Android API change when database version changed
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
	 *      int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading keeps no data: both tables are dropped and then rebuilt empty by onCreate
		// below.
		db.execSQL("DROP TABLE IF EXISTS " + VEHICLE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SMS_LOG_TABLE);
		// After the drop no vehicle id exists any more, so the stored selection is reset to 0.
		mSettingsManager.setLastSelectedVehicle(0);
		onCreate(db);
	}

	/**
	 * Passing a null id makes the call an insert.
	 */
	public void addOrUpdateVehicle(Vehicle vehicle) {
		addOrUpdateVehicle(vehicle, null);
	}

	/**
	 * A null vehicleId inserts a new row, and any other value updates the row whose id equals it.
	 * For example, an id of "7" with no matching row updates 0 rows, the commit is skipped, and
	 * endTransaction rolls back.
	 */
	public void addOrUpdateVehicle(Vehicle vehicle, String vehicleId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_VEHICLE_NAME, vehicle.vehicleName);
			values.put(COLUMN_NUMBER_PLATE, vehicle.numberPlate);
			values.put(COLUMN_SIMCARD, vehicle.simcard);
			values.put(COLUMN_SMSPASSWORD, vehicle.smsPassword);
			values.put(COLUMN_VEHICLEIMAGE, vehicle.vehicleImage);
			// The server id is always written, either as its value or as an explicit NULL, so an
			// update clears an earlier server id. getAllServerVehicles and removeServerVehicles
			// select rows by whether this column is NULL.
			if (vehicle.serverVehicleId != null) {
				values.put(COLUMN_SERVER_VEHICLE_ID, vehicle.serverVehicleId);
			}

			if (vehicle.serverVehicleId == null) {
				values.putNull(COLUMN_SERVER_VEHICLE_ID);
			}

			// BLE columns are written only when both name and MAC are set; otherwise an update
			// keeps the stored BLE values and an insert leaves them NULL.
			if (vehicle.bleDeviceName != null && vehicle.bleMacAddress != null) {
				values.put(COLUMN_BLE_DEVICE_NAME, vehicle.bleDeviceName);
				values.put(COLUMN_BLE_MAC_ADDRESS, vehicle.bleMacAddress);
				values.put(COLUMN_BLE_PASSWORD, vehicle.blePassword);
				values.put(COLUMN_BLE_RSSI, vehicle.bleRSSI);
				values.put(COLUMN_BLE_MARGIN, vehicle.bleMargin);
				values.put(COLUMN_BLE_PROXIMITY, vehicle.bleProximity);
			}

			if (vehicleId != null) {
				int rows = db.update(VEHICLE_TABLE, values, COLUMN_ID + "= ?",
						new String[] { vehicleId });
				if (rows == 1) {
					Log.d(TAG, "Updating Vehicle Success");
					db.setTransactionSuccessful();
				}
			} else {
				Log.d(TAG, "Add New Vehicle Success");
				db.insertOrThrow(VEHICLE_TABLE, null, values);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while trying to add vehicle to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Only update or insert
	 * 
	 * @param vehicle
	 */
	public void syncAddorUpdateVehicle(Vehicle vehicle) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_VEHICLE_NAME, vehicle.vehicleName);
			values.put(COLUMN_NUMBER_PLATE, vehicle.numberPlate);

			values.put(COLUMN_SIMCARD, vehicle.simcard);
			values.put(COLUMN_SMSPASSWORD, vehicle.smsPassword);

			values.put(COLUMN_VEHICLEIMAGE, vehicle.vehicleImage);
			values.put(COLUMN_SERVER_VEHICLE_ID, vehicle.serverVehicleId);

			values.put(COLUMN_BLE_DEVICE_NAME, vehicle.bleDeviceName);
			values.put(COLUMN_BLE_MAC_ADDRESS, vehicle.bleMacAddress);
			values.put(COLUMN_BLE_PASSWORD, vehicle.blePassword);
			values.put(COLUMN_BLE_RSSI, vehicle.bleRSSI);
			values.put(COLUMN_BLE_PROXIMITY, vehicle.bleProximity);
			values.put(COLUMN_BLE_MARGIN, vehicle.bleMargin);

			int rows = db.update(VEHICLE_TABLE, values, COLUMN_SERVER_VEHICLE_ID
					+ " = ?",
					new String[] { String.valueOf(vehicle.getServerVehicleId()) });
			if (rows == 0) {
				Log.d(TAG, "Server vehicle dont exist. Adding to db.");
				db.insertOrThrow(VEHICLE_TABLE, null, values);
				db.setTransactionSuccessful();
			} else {
				Log.d(TAG, "Sync success");
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while trying to add vehicle to database");
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * The column name goes straight into ContentValues, so it must name a column of the vehicles
	 * table or the update throws and is only logged.
	 */
	public void updateSingleColumn(String vehicleId, String column,
			Integer value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();

			values.put(column, value);

			int rows = db.update(VEHICLE_TABLE, values, COLUMN_ID + "= ?",
					new String[] { vehicleId });
			// A commit happens only when exactly one row changed; an unknown vehicleId changes 0
			// rows and the update is rolled back.
			if (rows == 1) {
				Log.d(TAG, "Updating success : " + column + " with value ="
						+ value);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.d(TAG, "Error while trying to add vehicle to database");
		} finally {
			db.endTransaction();
		}
	}

	public void updateSingleColumn(String vehicleId, String column,
			String value) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();

			values.put(column, value);

			int rows = db.update(VEHICLE_TABLE, values, COLUMN_ID + "= ?",
					new String[] { vehicleId });
			if (rows == 1) {
				Log.d(TAG, "Updating success : " + column + " with value ="
						+ value);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.d(TAG, "Error while trying to add vehicle to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * ContentValues stores a boolean as 1 or 0, which the detail readers turn back into true
	 * through getInt() > 0.
	 */
	public void updateSingleColumn(String vehicleId, String column,
			boolean value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();

			values.put(column, value);

			int rows = db.update(VEHICLE_TABLE, values, COLUMN_ID + "= ?",
					new String[] { vehicleId });
			if (rows == 1) {
				Log.d(TAG, "Updating Success");
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.d(TAG, "Updating success : " + column + " with value ="
					+ value);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * receiveDateTime is filled by the column default; id is assigned by the INTEGER PRIMARY KEY.
	 */
	public void addSMSLog(SMSLog log) {
		SQLiteDatabase db = this.getWritableDatabase();
		// It's a good idea to wrap our insert in a transaction. This helps with
		// performance and ensures consistency of the database.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();

			// receiveDateTime is left out so its CURRENT_TIMESTAMP default stamps the row in UTC.
			// deleteOldLogs relies on that format.
			values.put(COLUMN_SIMCARD, log.simcard);
			values.put(COLUMN_COMMAND, log.command);
			values.put(COLUMN_BATTERY, log.battery);
			values.put(COLUMN_SPEED, log.speed);
			values.put(COLUMN_LAT, log.lat);
			values.put(COLUMN_LON, log.lon);
			values.put(COLUMN_KEY_ON, log.keyOn);

			Log.d(TAG, "Add New SMS Log Success");
			db.insertOrThrow(SMS_LOG_TABLE, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error while trying to add sms log to database");
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Returns the id the next stored vehicle gets: the largest existing id plus one. MAX gives a
	 * single row, NULL on an empty table, and getInt reads NULL as 0.
	 */
	public int getNextId() {
		int nextId = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cu = db.rawQuery("SELECT MAX(id) AS max_id FROM "
				+ VEHICLE_TABLE, null);
		if (cu.moveToFirst()) {
			do {
				// MAX returns exactly one row, so this runs once; with ids 1, 2 and 5 stored, the
				// result is 6.
				nextId = cu.getInt(0) + 1;
			} while (cu.moveToNext());
		}
		cu.close();
		return nextId;
	}

	/**
	 * Returns a cursor with only id and vehicleName, already moved to the first row; the caller
	 * owns it and must close it. On an empty table moveToFirst finds no row and the cursor has a
	 * count of 0.
	 */
	public Cursor readData() {

		String[] allColumns = new String[] { COLUMN_ID, COLUMN_VEHICLE_NAME };

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query(VEHICLE_TABLE, allColumns, null,
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public boolean delete(String vehicleId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns true when at least one row was removed; an unknown id returns false.
		boolean deleted = (db.delete(VEHICLE_TABLE, COLUMN_ID + " = ?",
				new String[] { String.valueOf(vehicleId) }) > 0);
		db.close();
		return deleted;
	}

	/**
	 * Never returns null: when no row matches, the Vehicle is returned with its default field
	 * values. Because id is the primary key, the loop body runs at most once.
	 */
	public Vehicle getVehicleDetails(String vehicleId) {
		Vehicle vehicle = new Vehicle();

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// The query adds an _id alias of id beside all columns; fields are looked up by name,
			// so column order does not matter.
			Cursor cu = db.rawQuery("SELECT id _id,* FROM " + VEHICLE_TABLE
					+ " WHERE " + COLUMN_ID + "= ?",
					new String[] { String.valueOf(vehicleId) });
			try {
				if (cu.moveToFirst()) {
					do {
						vehicle.numberPlate = cu.getString(cu
								.getColumnIndex(COLUMN_NUMBER_PLATE));
						vehicle.vehicleName = cu.getString(cu
								.getColumnIndex(COLUMN_VEHICLE_NAME));
						vehicle.simcard = cu.getString(cu
								.getColumnIndex(COLUMN_SIMCARD));
						vehicle.smsPassword = cu.getString(cu
								.getColumnIndex(COLUMN_SMSPASSWORD));
						vehicle.vehicleImage = cu.getString(cu
								.getColumnIndex(COLUMN_VEHICLEIMAGE));
						vehicle.bleDeviceName = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_DEVICE_NAME));
						vehicle.bleMacAddress = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_MAC_ADDRESS));
						vehicle.blePassword = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_PASSWORD));
						// getInt reads a NULL column as 0, so a vehicle saved without BLE data
						// comes back with RSSI and margin 0 and proximity false.
						vehicle.bleRSSI = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_RSSI));
						vehicle.bleMargin = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_MARGIN));
						vehicle.bleProximity = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_PROXIMITY)) > 0;
						vehicle.serverVehicleId = cu.getString(cu
								.getColumnIndex(COLUMN_SERVER_VEHICLE_ID));
					} while (cu.moveToNext());
				}
			} finally
			{
				try
				{
					cu.close();
				} catch (Exception ignore)
				{
				}
			}
		} finally
		{
			try
			{
				db.close();
			} catch (Exception ignore)
			{
			}
		}

		return vehicle;
	}

	/**
	 * Same mapping as getVehicleDetails, but keyed on server id, which is not unique; when several
	 * rows match, the last row read overwrites the earlier ones.
	 */
	public Vehicle getVehicleDetailsByServerId(String serverVehicleId) {

		Vehicle vehicle = new Vehicle();

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor cu = db.rawQuery("SELECT * FROM " + VEHICLE_TABLE
					+ " WHERE " + COLUMN_SERVER_VEHICLE_ID + "= ?",
					new String[] { String.valueOf(serverVehicleId) });
			try {
				if (cu.moveToFirst()) {
					do {
						vehicle.numberPlate = cu.getString(cu
								.getColumnIndex(COLUMN_NUMBER_PLATE));
						vehicle.vehicleName = cu.getString(cu
								.getColumnIndex(COLUMN_VEHICLE_NAME));
						vehicle.simcard = cu.getString(cu
								.getColumnIndex(COLUMN_SIMCARD));
						vehicle.smsPassword = cu.getString(cu
								.getColumnIndex(COLUMN_SMSPASSWORD));
						vehicle.vehicleImage = cu.getString(cu
								.getColumnIndex(COLUMN_VEHICLEIMAGE));
						vehicle.bleDeviceName = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_DEVICE_NAME));
						vehicle.bleMacAddress = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_MAC_ADDRESS));
						vehicle.blePassword = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_PASSWORD));
						vehicle.bleRSSI = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_RSSI));
						vehicle.bleMargin = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_MARGIN));
						vehicle.bleProximity = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_PROXIMITY)) > 0;
						vehicle.serverVehicleId = cu.getString(cu
								.getColumnIndex(COLUMN_SERVER_VEHICLE_ID));
					} while (cu.moveToNext());
				}
			} finally
			{
				try
				{
					cu.close();
				} catch (Exception ignore)
				{
				}
			}
		} finally
		{
			try
			{
				db.close();
			} catch (Exception ignore)
			{
			}
		}

		return vehicle;
	}

	/**
	 * Builds one new Vehicle per row that has a server id; locally created vehicles are left out,
	 * and the local id column is not copied.
	 */
	public List<Vehicle> getAllServerVehicles() {
		List<Vehicle> vehicleList = new ArrayList<Vehicle>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cu = db.rawQuery("SELECT * FROM " + VEHICLE_TABLE
					+ " WHERE " + COLUMN_SERVER_VEHICLE_ID + " IS NOT NULL", null);

			try {
				if (cu.moveToFirst()) {
					do {
						Vehicle vehicle = new Vehicle();
						vehicle.numberPlate = cu.getString(cu
								.getColumnIndex(COLUMN_NUMBER_PLATE));
						vehicle.vehicleName = cu.getString(cu
								.getColumnIndex(COLUMN_VEHICLE_NAME));
						vehicle.simcard = cu.getString(cu
								.getColumnIndex(COLUMN_SIMCARD));
						vehicle.smsPassword = cu.getString(cu
								.getColumnIndex(COLUMN_SMSPASSWORD));
						vehicle.vehicleImage = cu.getString(cu
								.getColumnIndex(COLUMN_VEHICLEIMAGE));
						vehicle.bleDeviceName = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_DEVICE_NAME));
						vehicle.bleMacAddress = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_MAC_ADDRESS));
						vehicle.blePassword = cu.getString(cu
								.getColumnIndex(COLUMN_BLE_PASSWORD));
						vehicle.bleRSSI = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_RSSI));
						vehicle.bleMargin = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_MARGIN));
						vehicle.bleProximity = cu.getInt(cu
								.getColumnIndex(COLUMN_BLE_PROXIMITY)) > 0;
						vehicle.serverVehicleId = cu.getString(cu
								.getColumnIndex(COLUMN_SERVER_VEHICLE_ID));

						vehicleList.add(vehicle);
					} while (cu.moveToNext());
				}
			} finally
			{
				try
				{
					cu.close();
				} catch (Exception ignore)
				{
				}
			}
		} finally
		{
			try
			{
				db.close();
			} catch (Exception ignore)
			{
			}
		}

		return vehicleList;
	}

	/**
	 * Returns the simcard of every vehicle, with no ORDER BY; NULL simcards come back as null
	 * entries and duplicates are kept.
	 */
	public List<String> getAllVehicleSimcardNumber() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cu = db.rawQuery("SELECT simcard FROM " + VEHICLE_TABLE, null);
			try {
				if (cu.moveToFirst()) {
					do {
						list.add(cu.getString(0));
					} while (cu.moveToNext());
				}
			} finally
			{
				try
				{
					cu.close();
				} catch (Exception ignore)
				{
				}
			}
		} finally
		{
			try
			{
				db.close();
			} catch (Exception ignore)
			{
			}
		}

		return list;
	}

	public void deleteOldLogs() {
		Log.d(TAG, "Check and delete logs");
		SQLiteDatabase db = this.getWritableDatabase();
		// Compares the stored text against datetime(), which uses the same UTC text format;
		// because of <=, a row exactly 60 days old is deleted too.
		db.execSQL("DELETE FROM " + SMS_LOG_TABLE + " WHERE "
				+ COLUMN_RECEIVE_DATE_TIME + " <= datetime('now','-60 day')");
		db.close();
	}

	/**
	 * Deletes every vehicle that came from the server and keeps local ones; returns the number of
	 * rows removed. Unlike delete, it leaves the database open.
	 */
	public int removeServerVehicles() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(VEHICLE_TABLE, COLUMN_SERVER_VEHICLE_ID + " IS NOT NULL ", null);
	}

	/**
	 * Because id is an INTEGER PRIMARY KEY, it aliases the rowid, so inserts that leave id out get
	 * the next rowid automatically.
	 */
	public static final String CREATE_VEHICLE_TABLE = "CREATE TABLE "
			+ VEHICLE_TABLE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_VEHICLE_NAME + " TEXT, " + COLUMN_NUMBER_PLATE
			+ " TEXT, " + COLUMN_VEHICLEIMAGE + " TEXT, "
			+ COLUMN_BLE_DEVICE_NAME + " TEXT, " + COLUMN_BLE_MAC_ADDRESS
			+ " TEXT, " + COLUMN_BLE_PASSWORD + " TEXT, " + COLUMN_BLE_RSSI
			+ " INTEGER, " + COLUMN_BLE_PROXIMITY + " BOOLEAN, " + COLUMN_BLE_MARGIN
			+ " INTEGER, " + COLUMN_SERVER_VEHICLE_ID + " TEXT, "
			+ COLUMN_SIMCARD + " TEXT," + COLUMN_SMSPASSWORD + " TEXT" + " )";

	/**
	 * Every data column except id and receiveDateTime has TEXT affinity, so numbers put into them
	 * are stored as text.
	 */
	public static final String CREATE_SMS_LOG_TABLE = "CREATE TABLE "
			+ SMS_LOG_TABLE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_RECEIVE_DATE_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
			+ COLUMN_SIMCARD + " TEXT, " + COLUMN_COMMAND + " TEXT, "
			+ COLUMN_BATTERY + " TEXT, " + COLUMN_SPEED + " TEXT," + COLUMN_LAT
			+ " TEXT," + COLUMN_LON + " TEXT," + COLUMN_KEY_ON + " TEXT)";
}
